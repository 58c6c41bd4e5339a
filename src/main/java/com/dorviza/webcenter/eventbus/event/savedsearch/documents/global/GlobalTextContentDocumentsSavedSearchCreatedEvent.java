/*
 * Announces the creation of a global text content documents saved search and the name of its
 * source search. The constructor forwards to SavedSearchEvent with the fixed code literal shared
 * by every created event here. It overrides the extra dependency hook to return true and
 * dispatches itself to the text content creation callback of the watcher.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event describing a global text content documents saved search creation.
 *
 */

public class GlobalTextContentDocumentsSavedSearchCreatedEvent extends SavedSearchEvent {

    private static final long serialVersionUID = 1L;
    
    public GlobalTextContentDocumentsSavedSearchCreatedEvent(AppContext appContext, 
                                                 Operator operator, 
                                                 SavedSearch savedSearch, 
                                                 HistoryVersionComment historyVersionComment, 
                                                 String sourceSavedSearchName) {
        // The source name is passed through unchanged, null included if the caller gives null.
        super(appContext, operator, 
              "00001_0000000093", historyVersionComment, 
              savedSearch, sourceSavedSearchName);
    }
    
    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }
    
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onGlobalTextContentDocumentsSavedSearchCreatedEvent(this);
    }

}
