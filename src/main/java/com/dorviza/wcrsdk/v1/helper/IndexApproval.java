/*
 * Groups an approval rule's stages with the approvals submitted against them. The constructor
 * builds one IndexStageData per stage the rule returns, keyed by its 1-based position. It then
 * hands each submitted approval to the stage whose index equals its stage counter, so the maps are
 * complete once construction ends.
 */
package com.dorviza.wcrsdk.v1.helper;

import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.PageListUserApproval;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class IndexApproval {
	
	public final ComplexApprovalRule approvalRule;
	public final List<DocVersionApprovalInfo> approvalStages;
	public final Map<String, DocVersionApprovalInfo> infoByStageID;
	public final List<PageListUserApproval> submittedApprovals;
	public final Map<Integer, IndexStageData> stageByIndex = new LinkedHashMap<>();

	public IndexApproval(ComplexApprovalRule approvalRule, List<DocVersionApprovalInfo> approvalStages, List<PageListUserApproval> submittedApprovals) {
		this.approvalRule = approvalRule;
		this.approvalStages = approvalStages;
		this.submittedApprovals =submittedApprovals;
		// Stage IDs must be unique in approvalStages, because Collectors.toMap throws
		// IllegalStateException on a duplicate key.
		this.infoByStageID = approvalStages.stream().collect(Collectors.toMap(i -> i.getStageID(), i -> i));
		// Positions run from 1 to nrStages(); a position for which getStageAtCounter returns null
		// gets no entry.
		for(int stageCounter = 0; stageCounter < approvalRule.nrStages(); stageCounter++) {
			ComplexApprovalStage stage = approvalRule.getStageAtCounter(stageCounter + 1);
			if(stage != null) {
				IndexStageData stageData = new IndexStageData(stageCounter + 1, stage, infoByStageID.get(stage.getObjectID()));
				stageByIndex.put(stageData.index, stageData);
			}
		}
		for(PageListUserApproval approval : submittedApprovals) {
			IndexStageData stageData = stageByIndex.get(approval.getStageCounter());
			// An approval whose stage counter has no entry joins no stage but stays in
			// submittedApprovals.
			if(stageData == null) continue;
			stageData.add(approval);
		}
	}
}
