/*
 * Holds one approval stage's position, definition and approval info, and sorts the approvals
 * matched to it by owner. IndexApproval calls add for each matching approval, which appends it to
 * a flat list and to a per-owner IndexApprovalOwnerData. The owners are kept in first-seen order.
 */
package com.dorviza.wcrsdk.v1.helper;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IndexStageData {
	
	public final int index;
	public final ComplexApprovalStage stage;
	public final List<PageListUserApproval> submittedApprovals = new ArrayList<>();
	public final DocVersionApprovalInfo stageAppInfo;
	public final Map<EntityReference, IndexApprovalOwnerData> approvalByOwner = new LinkedHashMap<>();

	public IndexStageData(int index, ComplexApprovalStage stage, DocVersionApprovalInfo stageAppInfo) {
		this.index = index;
		this.stage = stage;
		this.stageAppInfo = stageAppInfo;
	}

	public void add(PageListUserApproval approval) {
		submittedApprovals.add(approval);
		EntityReference ownerReference;
		// When the group ID passes IdGenerator.isIDFormat, the owner is a GROUP reference built
		// from the group ID alone; otherwise it is a USER reference that also carries the user ID.
		if(IdGenerator.isIDFormat(approval.getGroupID())) {
			ownerReference = new EntityReference(approval.getGroupID(), EntityType.GROUP, approval.getGroupID());
		} else {
			ownerReference = new EntityReference(approval.getGroupID(), EntityType.USER, approval.getUserID());
		}
		// Owner data is created on the first approval for a key, where sameness follows
		// EntityReference's equality.
		this.approvalByOwner.computeIfAbsent(ownerReference, IndexApprovalOwnerData::new).add(approval);
	}

}
