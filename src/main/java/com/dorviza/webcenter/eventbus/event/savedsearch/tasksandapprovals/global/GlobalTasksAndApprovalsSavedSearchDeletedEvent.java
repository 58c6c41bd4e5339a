/*
 * Event raised when a global tasks-and-approvals saved search is deleted. Only the search and a
 * change comment come in, with no source saved search name. Watchers are reached through the
 * matching deletion callback.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.tasksandapprovals.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class GlobalTasksAndApprovalsSavedSearchDeletedEvent extends SavedSearchEvent {
	private static final long serialVersionUID = 1L;

	public GlobalTasksAndApprovalsSavedSearchDeletedEvent(AppContext appContext, Operator triggeredByOperator, SavedSearch savedSearch,
			HistoryVersionComment changeComment) {
		// Null occupies the superclass's source-name argument because this constructor takes no
		// such name.
		super(appContext, triggeredByOperator, "00001_0000000094", changeComment, savedSearch, null);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onGlobalTasksAndApprovalsSavedSearchDeletedEvent(this);
	}
}
