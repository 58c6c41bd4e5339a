/*
 * Event raised when a personal projects saved search changes, holding old and new versions plus a
 * source saved search name in the superclass. invokeMatchingEventWatcherMethod sends it to the
 * watcher callback that matches this class, so each listener gets the concrete type.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.project.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalProjectsSavedSearchChangedEvent extends SavedSearchChangedEvent {
	private static final long serialVersionUID = 1L;

	public PersonalProjectsSavedSearchChangedEvent(AppContext appContext, Operator triggeredByOperator, SavedSearch oldSavedSearch,
			SavedSearch newSavedSearch, HistoryVersionComment changeComment, String sourceSavedSearchName) {
		// This constructor passes its own fixed string code; every other argument goes up to the
		// superclass as given.
		super(appContext, triggeredByOperator, "00001_0000000198", changeComment, oldSavedSearch, newSavedSearch, sourceSavedSearchName);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onPersonalProjectsSavedSearchChangedEvent(this);

	}
}
