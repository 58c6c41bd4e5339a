/*
 * Announces the deletion of a global page list documents saved search and hands it to the matching
 * watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event describing a global page list documents saved search deletion.
 *
 */

public class GlobalPageListDocumentsSavedSearchDeletedEvent extends SavedSearchEvent {

    private static final long serialVersionUID = 1L;
    
    public GlobalPageListDocumentsSavedSearchDeletedEvent(AppContext appContext, 
                                                   Operator operator, 
                                                   SavedSearch savedSearch, 
                                                   HistoryVersionComment historyVersionComment) {
        // The source name slot is null for deletions, while the changed and created page list
        // events pass the caller's sourceSavedSearchName here.
        super(appContext, operator, "00001_0000000094", 
              historyVersionComment, savedSearch, null);
    }
    
    /**
     * Overridden in each class so the watcher receives this event through its page list deletion
     * method, not a shared one.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onGlobalPageListDocumentsSavedSearchDeletedEvent(this);
    }

}
