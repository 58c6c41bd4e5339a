/*
 * Reports changed due dates in a folder's approval setup. The rule and the stage list go to
 * ApprovalSetupDueDateChangedEvent, and this class adds only the folder ID.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class FolderApprovalSetupDueDateChangedEvent extends
		ApprovalSetupDueDateChangedEvent {
	private static final long serialVersionUID = 1L;
	@Mandatory
	private String folderID;

	public FolderApprovalSetupDueDateChangedEvent(AppContext ac, Operator op,
			String projectID, ComplexApprovalRule cAppRule,
			List<ComplexApprovalStage> cAppStages, String folderID) {
		// Reuses the folder string; folderID is assigned after super returns.
		super(ac, op, projectID, "00001_0000000061", cAppRule, cAppStages);
		this.folderID = folderID;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(
			EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onFolderApprovalSetupDueDateChangedEvent(this);
	}

	/**
	 * Unlike the document variant, this event keeps no version ID, so it has no getDocVersionId
	 * override.
	 */
	public String getFolderID() {
		return this.folderID;
	}

}
