/*
 * Announces the deletion of a global text content documents saved search and routes it to the
 * matching watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event describing a global text content documents saved search deletion.
 *
 */

public class GlobalTextContentDocumentsSavedSearchDeletedEvent extends SavedSearchEvent {

    private static final long serialVersionUID = 1L;
    
    public GlobalTextContentDocumentsSavedSearchDeletedEvent(AppContext appContext, 
                                                   Operator operator, 
                                                   SavedSearch savedSearch, 
                                                   HistoryVersionComment historyVersionComment) {
        // A deletion has no source search, so null goes into the source name slot that the created
        // event fills with sourceSavedSearchName.
        super(appContext, operator, "00001_0000000094", 
              historyVersionComment, savedSearch, null);
    }
    
    /**
     * Selects the text content deletion callback by this class, so the watcher needs no type test
     * on the event.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onGlobalTextContentDocumentsSavedSearchDeletedEvent(this);
    }

}
