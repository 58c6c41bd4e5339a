/*
 * Event raised when a personal tasks-and-approvals saved search changes, with old and new versions
 * and a source saved search name stored by the superclass. invokeMatchingEventWatcherMethod
 * directs it to the watcher callback for this class, so handlers receive the concrete type.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.tasksandapprovals.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalTasksAndApprovalsSavedSearchChangedEvent extends SavedSearchChangedEvent {
	private static final long serialVersionUID = 1L;

	public PersonalTasksAndApprovalsSavedSearchChangedEvent(AppContext appContext, Operator triggeredByOperator, SavedSearch oldSavedSearch,
			SavedSearch newSavedSearch, HistoryVersionComment changeComment, String sourceSavedSearchName) {
		// Supplies its own fixed code string; everything else reaches the superclass exactly as
		// the caller passed it.
		super(appContext, triggeredByOperator, "00001_0000000198", changeComment, oldSavedSearch, newSavedSearch, sourceSavedSearchName);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onPersonalTasksAndApprovalsSavedSearchChangedEvent(this);
	}
}
