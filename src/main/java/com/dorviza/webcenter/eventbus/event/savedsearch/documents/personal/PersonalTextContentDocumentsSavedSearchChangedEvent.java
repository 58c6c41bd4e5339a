/*
 * Holds the before and after versions of an edited saved search, plus an optional source name. It
 * dispatches itself to the watcher handler named for its class.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalTextContentDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent {

	/**
	 * Changing this value would stop previously serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The history comment is moved ahead of the two saved searches for the superclass. The code
	 * string is the same as in the other Changed events here.
	 */
	public PersonalTextContentDocumentsSavedSearchChangedEvent(AppContext context, Operator operator, SavedSearch oldSS, SavedSearch newSS, HistoryVersionComment hvc, String sourceSrdSearchName) {
		super(context, operator, "00001_0000000198", hvc, oldSS, newSS, sourceSrdSearchName);
	}

	/**
	 * The caller passes any watcher, and this call selects the handler for this type and passes
	 * the event.
	 */
	@Override	
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onPersonalTextContentDocumentsSavedSearchChangedEvent(this);
	}
}
