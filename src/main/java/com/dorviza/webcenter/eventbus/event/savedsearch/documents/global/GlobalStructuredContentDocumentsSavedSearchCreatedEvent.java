/*
 * Announces the creation of a global structured content documents saved search and the name of the
 * search it came from. The constructor forwards to SavedSearchEvent with the fixed code literal
 * shared by every created event in this package. The class overrides the extra dependency hook to
 * return true and sends itself to the structured content creation callback of a watcher.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event describing a global structured content documents saved search creation.
 *
 */

public class GlobalStructuredContentDocumentsSavedSearchCreatedEvent extends SavedSearchEvent {

    private static final long serialVersionUID = 1L;
    
    public GlobalStructuredContentDocumentsSavedSearchCreatedEvent(AppContext appContext, 
                                                 Operator operator, 
                                                 SavedSearch savedSearch, 
                                                 HistoryVersionComment historyVersionComment, 
                                                 String sourceSavedSearchName) {
        super(appContext, operator, 
              "00001_0000000093", historyVersionComment, 
              savedSearch, sourceSavedSearchName);
    }
    
    /**
     * Like the other created events in this package, reports true without inspecting the saved
     * search or the context.
     */
    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }
    
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onGlobalStructuredContentDocumentsSavedSearchCreatedEvent(this);
    }

}
