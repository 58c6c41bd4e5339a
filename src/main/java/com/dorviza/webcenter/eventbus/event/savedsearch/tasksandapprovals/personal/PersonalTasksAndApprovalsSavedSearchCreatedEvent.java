/*
 * Event raised when a personal tasks-and-approvals saved search is created. It carries the search,
 * an audit comment and the source saved search name. The dependency-check hook answers true, and
 * watchers get the event through their personal tasks-and-approvals creation callback.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.tasksandapprovals.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalTasksAndApprovalsSavedSearchCreatedEvent extends SavedSearchEvent {

	/**
	 * Fixed at 1L; a different value stops previously serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1L;

	public PersonalTasksAndApprovalsSavedSearchCreatedEvent(AppContext appContext, Operator triggeredByOperator, SavedSearch savedSearch,
			HistoryVersionComment changeComment, String sourceSavedSearchName) {
		super(appContext, triggeredByOperator, "00001_0000000199", changeComment, savedSearch, sourceSavedSearchName);
	}

	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onPersonalTasksAndApprovalsSavedSearchCreatedEvent(this);
	}
}
