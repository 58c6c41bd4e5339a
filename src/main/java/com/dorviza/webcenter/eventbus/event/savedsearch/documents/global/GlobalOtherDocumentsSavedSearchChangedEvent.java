/*
 * Carries a change to a global other documents saved search through the event bus, holding both
 * the old and the new saved search. The constructor hands every argument to
 * SavedSearchChangedEvent together with a fixed code literal, and a watcher later receives the
 * event through invokeMatchingEventWatcherMethod.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/*
 * Global Other Documents Saved Search Events
 */

/**
 * Event describing a change done to a global other documents saved search.
 *
 */

public class GlobalOtherDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent {

    private static final long serialVersionUID = 1L;
    
    public GlobalOtherDocumentsSavedSearchChangedEvent(AppContext appContext, 
                                                 Operator operator, 
                                                 SavedSearch oldSavedSearch, 
                                                 SavedSearch newSavedSearch, 
                                                 HistoryVersionComment historyVersionComment, 
                                                 String sourceSavedSearchName) {
        // The code literal is the same one the page list, structured content and text content
        // changed events pass, so the document kind is told apart only by the runtime class and
        // the watcher callback it picks.
        super(appContext, operator, 
              "00001_0000000092", historyVersionComment, 
              oldSavedSearch, newSavedSearch, sourceSavedSearchName);
    }
    
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onGlobalOtherDocumentsSavedSearchChangedEvent(this);
    }
    
}
