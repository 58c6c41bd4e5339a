/*
 * Announces the deletion of a global other documents saved search on the event bus and routes it
 * to the matching watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event describing a global other documents saved search deletion.
 *
 */

public class GlobalOtherDocumentsSavedSearchDeletedEvent extends SavedSearchEvent {

    private static final long serialVersionUID = 1L;
    
    public GlobalOtherDocumentsSavedSearchDeletedEvent(AppContext appContext, 
                                                       Operator operator, 
                                                       SavedSearch savedSearch, 
                                                       HistoryVersionComment historyVersionComment) {
        // A deletion has no source saved search name, so null goes where the created event passes
        // sourceSavedSearchName, and anything reading that value from this event must allow for
        // null.
        super(appContext, operator, 
              "00001_0000000094", historyVersionComment, 
              savedSearch, null);
    }

    /**
     * Calls the deletion callback of the watcher with this event, so the callback chosen depends
     * on the event's class rather than on the caller.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onGlobalOtherDocumentsSavedSearchDeletedEvent(this);
    }

}
