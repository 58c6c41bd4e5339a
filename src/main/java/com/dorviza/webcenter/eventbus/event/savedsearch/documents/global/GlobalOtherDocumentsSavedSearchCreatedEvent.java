/*
 * Announces the creation of a global other documents saved search on the event bus. The
 * constructor passes the new saved search and the name of its source search to SavedSearchEvent
 * with a fixed code literal. The class then answers the base class's extra dependency hook with
 * true and routes itself to its own watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event describing a global other documents saved search creation.
 *
 */

public class GlobalOtherDocumentsSavedSearchCreatedEvent extends SavedSearchEvent {

    private static final long serialVersionUID = 1L;
    
    public GlobalOtherDocumentsSavedSearchCreatedEvent(AppContext appContext, 
                                                 Operator operator, 
                                                 SavedSearch savedSearch, 
                                                 HistoryVersionComment historyVersionComment, 
                                                 String sourceSavedSearchName) {
        super(appContext, operator, 
              "00001_0000000093", historyVersionComment, 
              savedSearch, sourceSavedSearchName);
    }
    
    /**
     * Returns true without looking at the saved search, whereas the deleted event in this package
     * keeps the inherited hook.
     */
    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }
    
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onGlobalOtherDocumentsSavedSearchCreatedEvent(this);
    }

}
