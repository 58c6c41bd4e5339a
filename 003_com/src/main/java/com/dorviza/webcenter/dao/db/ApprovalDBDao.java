/*
 * Reads approval data for a document version: its approvers, its approval stages, its matching
 * approval rule and its submitted user approvals. Every method keys the lookup on
 * docVersion.getObjectID(), so docVersion must not be null, and runs the call inside
 * WebCenterRemoteException.wrap. This class does not extend ADBDao; it injects its own AppContext.
 * It holds one instance of each of three DB helpers, shared by every caller of the singleton.
 */
package com.dorviza.webcenter.dao.db;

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

import java.util.List;
import java.util.Optional;

@Singleton
public class ApprovalDBDao {

    @Inject
    private AppContext ctx;

    private final DocVersionApprovalInfoDB approvalInfoDB = new DocVersionApprovalInfoDB();
    private final ComplexApprovalRuleDB approvalRuleDB = new ComplexApprovalRuleDB();
    private final PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();

    public List<ComplexStageApprover> loadApprovers(DocVersion docVersion) {
        return WebCenterRemoteException.wrap(() -> approvalInfoDB.loadDocVersionApprovers(ctx, null, docVersion.getObjectID(), true));
    }

    public List<DocVersionApprovalInfo> loadApprovalStages(DocVersion docVersion) {
        return WebCenterRemoteException.wrap(() -> approvalInfoDB.loadApprovalStages(ctx, docVersion.getObjectID(), true));
    }

    public Optional<ComplexApprovalRule> loadApprovalRule(DocVersion docVersion) {
        // Only the document version ID is passed to the rule lookup, and the three IDs before it
        // are null. A null result becomes an empty Optional, so callers never receive null here.
        return WebCenterRemoteException.wrap(() -> {
            ComplexApprovalRule result = approvalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, null, docVersion.getObjectID());
            return Optional.ofNullable(result);
        });
    }

    public List<PageListUserApproval> getSubmittedApprovals(DocVersion docVersion) {
        return WebCenterRemoteException.wrap(() -> pageListUserApprovalDB.loadApprovalStatuses(ctx, docVersion.getObjectID(), null, -1, true));
    }
}
