package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event representing the following: A global ACAD canvas documents saved search
 * is deleted
 */
public class GlobalACADCanvasDocumentsSavedSearchDeletedEvent extends SavedSearchEvent {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param caller                caller app context
     * @param executedBy            operator executing the action
     * @param savedSearch           instance of saved search
     * @param historyVersionComment history version comment
     */
    public GlobalACADCanvasDocumentsSavedSearchDeletedEvent(AppContext caller, Operator executedBy, SavedSearch savedSearch, HistoryVersionComment historyVersionComment) {
        // Uses the same literal as every deleted event here. The last argument is always null
        // because a deleted saved search has no source saved search name.
        super(caller, executedBy, "00001_0000000094", historyVersionComment, savedSearch,null);
    }

    /**
     * Calls the watcher method named for this class. If this call is copied into a new event type
     * unchanged, that event would reach the canvas handler.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onGlobalACADCanvasDocumentsSavedSearchDeletedEvent(this);
    }
}
