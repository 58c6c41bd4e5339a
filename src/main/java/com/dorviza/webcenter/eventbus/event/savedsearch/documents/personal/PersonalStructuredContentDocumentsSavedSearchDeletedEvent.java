/*
 * Marks the deletion of a saved search. The event has no source search name and routes itself to
 * the watcher handler for its type.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalStructuredContentDocumentsSavedSearchDeletedEvent extends SavedSearchEvent {

	/**
	 * Stays at 1 to keep the serialized form of this class compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null takes the place of the source search name, which deletion does not supply. The fixed
	 * code matches the other Deleted events, so only the class identifies the document kind.
	 */
	public PersonalStructuredContentDocumentsSavedSearchDeletedEvent(AppContext context, Operator operator, SavedSearch savedSearch, HistoryVersionComment hvc) {
		super(context, operator, "00001_0000000200", hvc, savedSearch, null);
	}

	/**
	 * Dispatch is by concrete class: the event calls the single watcher method named for it.
	 */
	@Override	
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onPersonalStructuredContentDocumentsSavedSearchDeletedEvent(this);
	}
}
