/*
 * Reports that approval setup was removed from a folder. It keeps only the folder ID alongside the
 * project context and routes itself to the watcher's folder-cleared handler.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class FolderApprovalSetupClearedEvent extends ApprovalSetupEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	private String folderID;

	public FolderApprovalSetupClearedEvent(AppContext ac, Operator op,
			String projectID, String folderID) {
		// Uses the same fixed string as the other folder setup events.
		super(ac, op, projectID, "00001_0000000061");
		this.folderID = folderID;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(
			EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onFolderApprovalSetupClearedEvent(this);
	}

	public String getFolderID() {
		return this.folderID;
	}

}
