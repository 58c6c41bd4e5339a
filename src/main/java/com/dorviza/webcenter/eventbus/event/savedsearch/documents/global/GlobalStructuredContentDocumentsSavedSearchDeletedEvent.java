/*
 * Announces the deletion of a global structured content documents saved search and routes it to
 * the matching watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event describing a global structured content documents saved search deletion.
 *
 */

public class GlobalStructuredContentDocumentsSavedSearchDeletedEvent extends SavedSearchEvent {

    /**
     * Fixed at 1L, and changing it breaks deserialization of instances written with the earlier
     * value.
     */
    private static final long serialVersionUID = 1L;
    
    public GlobalStructuredContentDocumentsSavedSearchDeletedEvent(AppContext appContext, 
                                                   Operator operator, 
                                                   SavedSearch savedSearch, 
                                                   HistoryVersionComment historyVersionComment) {
        // Null fills the source name slot, because a deletion has no source search, unlike the
        // created event's sourceSavedSearchName.
        super(appContext, operator, "00001_0000000094", 
              historyVersionComment, savedSearch, null);
    }
    
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onGlobalStructuredContentDocumentsSavedSearchDeletedEvent(this);
    }

}
