/*
 * Carries a change to a global structured content documents saved search, with both old and new
 * saved search, through the event bus. The constructor passes its arguments on to
 * SavedSearchChangedEvent with a fixed code literal. invokeMatchingEventWatcherMethod routes the
 * finished event to the structured content change callback of the watcher.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event describing a change done to a global structured content documents saved search.
 *
 */

public class GlobalStructuredContentDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent {

    private static final long serialVersionUID = 1L;
    
    public GlobalStructuredContentDocumentsSavedSearchChangedEvent(AppContext appContext, 
                                                 Operator operator, 
                                                 SavedSearch oldSavedSearch, 
                                                 SavedSearch newSavedSearch, 
                                                 HistoryVersionComment historyVersionComment, 
                                                 String sourceSavedSearchName) {
        // The argument order differs from this constructor's own: the code literal and the history
        // comment come before the old and new searches, so reordering here would mix up those
        // values.
        super(appContext, operator, 
              "00001_0000000092", historyVersionComment, 
              oldSavedSearch, newSavedSearch, sourceSavedSearchName);
    }
    
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onGlobalStructuredContentDocumentsSavedSearchChangedEvent(this);
    }
    
}
