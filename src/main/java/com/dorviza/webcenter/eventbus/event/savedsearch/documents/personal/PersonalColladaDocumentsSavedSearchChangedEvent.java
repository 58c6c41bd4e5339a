/*
 * Bundles the SavedSearch before and after a change, with Operator, audit comment and source
 * search name, into a change event that is routed to one watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalColladaDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * The code string is identical to the other changed events here, so a watcher must rely on the
	 * dispatch below to distinguish them.
	 */
	public PersonalColladaDocumentsSavedSearchChangedEvent(AppContext appContext, Operator operator, SavedSearch oldSavedSearch, SavedSearch newSavedSearch, HistoryVersionComment historyVersionComment, String sourceSavedSearchName) {
        super(appContext, operator, "00001_0000000198", historyVersionComment, oldSavedSearch, newSavedSearch, sourceSavedSearchName);
    }
    
	/**
	 * Double dispatch: the watcher receives this event through its own dedicated handler.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onPersonalColladaDocumentsSavedSearchChangedEvent(this);
	}
}
