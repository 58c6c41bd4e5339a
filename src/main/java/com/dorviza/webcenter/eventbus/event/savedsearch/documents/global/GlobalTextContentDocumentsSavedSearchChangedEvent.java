/*
 * Carries a change to a global text content documents saved search, with old and new versions,
 * through the event bus. The constructor forwards everything to SavedSearchChangedEvent with a
 * fixed code literal. invokeMatchingEventWatcherMethod then gives the event to the text content
 * change callback of the watcher.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event describing a change done to a global text content documents saved search.
 *
 */

public class GlobalTextContentDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent {

    private static final long serialVersionUID = 1L;
    
    public GlobalTextContentDocumentsSavedSearchChangedEvent(AppContext appContext, 
                                                 Operator operator, 
                                                 SavedSearch oldSavedSearch, 
                                                 SavedSearch newSavedSearch, 
                                                 HistoryVersionComment historyVersionComment, 
                                                 String sourceSavedSearchName) {
        super(appContext, operator, 
              "00001_0000000092", historyVersionComment, 
              oldSavedSearch, newSavedSearch, sourceSavedSearchName);
    }
    
    /**
     * Passing this to the watcher's text content callback is what separates this event from the
     * other changed events, since all four pass the same code literal to super.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onGlobalTextContentDocumentsSavedSearchChangedEvent(this);
    }
    
}
