/*
 * Announces the creation of a global page list documents saved search together with the name of
 * its source search. It forwards to SavedSearchEvent with a fixed code literal that every created
 * event in this package shares. It overrides the extra dependency hook to return true and
 * dispatches itself to the page list creation callback of the watcher.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event describing a global page list documents saved search creation.
 *
 */

public class GlobalPageListDocumentsSavedSearchCreatedEvent extends SavedSearchEvent {

    private static final long serialVersionUID = 1L;
    
    public GlobalPageListDocumentsSavedSearchCreatedEvent(AppContext appContext, 
                                                   Operator operator, 
                                                   SavedSearch savedSearch, 
                                                   HistoryVersionComment historyVersionComment, 
                                                   String sourceSavedSearchName) {
        super(appContext, operator, "00001_0000000093", 
              historyVersionComment, savedSearch, sourceSavedSearchName);
    }
    
    /**
     * The hook yields true every time, so any outcome the base class draws from it is fixed for
     * page list creations.
     */
    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }
    
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onGlobalPageListDocumentsSavedSearchCreatedEvent(this);
    }
    
}
