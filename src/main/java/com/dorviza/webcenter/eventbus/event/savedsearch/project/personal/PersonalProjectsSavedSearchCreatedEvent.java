/*
 * Event raised when a personal projects saved search is created. It carries the search, a comment
 * and the source saved search name. It reports true from the dependency-check hook and reaches
 * listeners through their personal-project creation callback.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.project.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalProjectsSavedSearchCreatedEvent extends SavedSearchEvent {

	/**
	 * Serialization version pinned at 1L; altering it breaks reading older serialized copies.
	 */
	private static final long serialVersionUID = 1L;

	public PersonalProjectsSavedSearchCreatedEvent(AppContext appContext, Operator triggeredByOperator, SavedSearch savedSearch, HistoryVersionComment changeComment,
			String sourceSavedSearchName) {
		super(appContext, triggeredByOperator, "00001_0000000199", changeComment, savedSearch, sourceSavedSearchName);
	}

	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onPersonalProjectsSavedSearchCreatedEvent(this);
	}
}
