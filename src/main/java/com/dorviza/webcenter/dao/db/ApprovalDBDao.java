/*
 * Reads the approval data of a document version: its approvers, its stages, its rule, the
 * approvals already submitted and the table of approval types. It does not extend ADBDao, so it
 * gets its own AppContext by injection. Each query runs inside WebCenterRemoteException.wrap.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.src.root.ApprovalType;
import com.dorviza.webcenter.src.root.ApprovalTypeListDB;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.PageListUserApprovalDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

@Singleton
public class ApprovalDBDao {

	/**
	 * Injected after construction, so the constructor must not use it; every query method reads
	 * it.
	 */
	@Inject
	private AppContext ctx;

	private final DocVersionApprovalInfoDB approvalInfoDB;

	private final ComplexApprovalRuleDB approvalRuleDB;
	
	private final PageListUserApprovalDB pageListUserApprovalDB;
	

	public ApprovalDBDao() {
		this.approvalInfoDB = new DocVersionApprovalInfoDB();
		this.approvalRuleDB = new ComplexApprovalRuleDB();
		this.pageListUserApprovalDB = new PageListUserApprovalDB();
	}


	public List<ComplexStageApprover> loadApprovers(final DocVersion docVersion) {
		return WebCenterRemoteException.wrap(() -> approvalInfoDB.loadDocVersionApprovers(ctx, null, docVersion.getObjectID(), true));
	}


	public List<DocVersionApprovalInfo> loadApprovalStages(final DocVersion docVersion) {
		return WebCenterRemoteException.wrap(() -> approvalInfoDB.loadApprovalStages(ctx, docVersion.getObjectID(), true));
	}


	public Optional<ComplexApprovalRule> loadApprovalRule(final DocVersion docVersion){
		return WebCenterRemoteException.wrap(() -> {
			// Only the doc version ID is supplied; the project, folder and document IDs are passed
			// as null.
			final ComplexApprovalRule result = approvalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, null, docVersion.getObjectID());
			// A rule that is not found comes back as null and is returned as an empty Optional.
			return Optional.ofNullable(result);
		});
	}


	public List<PageListUserApproval> getSubmittedApprovals(final DocVersion docVersion) {
		return WebCenterRemoteException.wrap(() -> pageListUserApprovalDB.loadApprovalStatuses(ctx, docVersion.getObjectID(), null, -1, true));
	}


	/**
	 * The approval types (the approval_type rows), keyed by their ID.
	 */
	public Map<String, ApprovalType> loadApprovalTypes() {
		return WebCenterRemoteException.wrap(() -> {
			Vector<ApprovalType> types = new Vector<>();
			// A new list reader is created on each call and fills the vector in place.
			new ApprovalTypeListDB().loadList(ctx, types);
			Map<String, ApprovalType> typesById = new HashMap<>();
			// HashMap.put keeps the last entry, so if two types shared an ID the later one in the
			// list would win.
			for (ApprovalType type : types)
				typesById.put(type.getObjectID(), type);
			return typesById;
		});
	}
}
