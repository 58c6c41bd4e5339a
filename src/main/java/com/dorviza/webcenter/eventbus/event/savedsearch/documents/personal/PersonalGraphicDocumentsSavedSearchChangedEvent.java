/*
 * Bundles an old and a new SavedSearch, the acting Operator, an audit comment and a source search
 * name into a change event that is routed to one watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalGraphicDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Passes the same fixed code string as each sibling changed event, so only the class tells
	 * them apart.
	 */
	public PersonalGraphicDocumentsSavedSearchChangedEvent(AppContext appContext, Operator operator, SavedSearch oldSavedSearch, SavedSearch newSavedSearch, HistoryVersionComment historyVersionComment, String sourceSavedSearchName) {
        super(appContext, operator, "00001_0000000198", historyVersionComment, oldSavedSearch, newSavedSearch, sourceSavedSearchName);
    }
    
	/**
	 * Double dispatch: calls the watcher handler written for exactly this event type.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onPersonalGraphicDocumentsSavedSearchChangedEvent(this);
	}
}
