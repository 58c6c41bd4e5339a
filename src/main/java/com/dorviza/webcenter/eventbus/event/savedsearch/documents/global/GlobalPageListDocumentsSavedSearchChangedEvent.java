/*
 * Carries a change to a global page list documents saved search, with its old and new versions,
 * through the event bus. The constructor forwards all arguments to SavedSearchChangedEvent with a
 * fixed code literal. invokeMatchingEventWatcherMethod then hands the event to the watcher
 * callback named for page list changes.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event describing a change done to a global page list documents saved search.
 *
 */

public class GlobalPageListDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent {

    /**
     * Kept at 1L, because changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    public GlobalPageListDocumentsSavedSearchChangedEvent(AppContext appContext, 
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
     * The code literal passed to super is shared with the other changed events, so this call is
     * the only place a watcher learns that a page list search changed.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onGlobalPageListDocumentsSavedSearchChangedEvent(this);
    }
    
}
