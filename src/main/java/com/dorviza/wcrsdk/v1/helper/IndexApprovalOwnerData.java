/*
 * Collects the approvals one owner submitted within a stage and tracks the one with the latest
 * modification time.
 */
package com.dorviza.wcrsdk.v1.helper;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.src.root.PageListUserApproval;

import java.util.ArrayList;
import java.util.List;

public class IndexApprovalOwnerData {
	
	public final EntityReference owner;
	public final List<PageListUserApproval> submittedApprovals = new ArrayList<>();
	
	private PageListUserApproval last;

	public IndexApprovalOwnerData(EntityReference owner) {
		this.owner = owner;
	}

	public PageListUserApproval getLastApproval() {
		return last;
	}

	public void add(PageListUserApproval approval) {
		submittedApprovals.add(approval);
		// The strict < keeps the earlier-added approval on a tie: timestamps 100, 200, 200 leave
		// the first 200 as last.
		if(last == null || last.getModTimeStamp().getTime() < approval.getModTimeStamp().getTime()) {
			last = approval;
		}
	}
}
