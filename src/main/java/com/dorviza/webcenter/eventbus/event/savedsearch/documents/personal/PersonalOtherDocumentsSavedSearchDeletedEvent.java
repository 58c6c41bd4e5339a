/*
 * Announces the removal of a saved search. Unlike creation or change, it takes no source search
 * name, and it routes itself to the matching watcher handler.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalOtherDocumentsSavedSearchDeletedEvent extends SavedSearchEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * No source name parameter exists here, so null is passed as the superclass's final argument.
	 * The fixed code is the same one every Deleted event here uses.
	 */
	public PersonalOtherDocumentsSavedSearchDeletedEvent(AppContext context, Operator operator, SavedSearch savedSearch, HistoryVersionComment hvc) {
		super(context, operator, "00001_0000000200", hvc, savedSearch, null);
	}

	/**
	 * The watcher's handler is chosen by this class, not by the code passed to the superclass.
	 */
	@Override	
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onPersonalOtherDocumentsSavedSearchDeletedEvent(this);
	}
}
