/*
 * Event raised when a global projects saved search is deleted. Its constructor takes only the
 * search and a comment, with no source saved search name. A watcher receives it through the
 * deletion callback.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.project.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class GlobalProjectsSavedSearchDeletedEvent extends SavedSearchEvent {
	private static final long serialVersionUID = 1L;

	public GlobalProjectsSavedSearchDeletedEvent(AppContext appContext, Operator triggeredByOperator, SavedSearch savedSearch, HistoryVersionComment changeComment) {
		// Null fills the superclass's source-name slot because this constructor accepts no source
		// name.
		super(appContext, triggeredByOperator, "00001_0000000094", changeComment, savedSearch, null);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onGlobalProjectsSavedSearchDeletedEvent(this);
	}
}
