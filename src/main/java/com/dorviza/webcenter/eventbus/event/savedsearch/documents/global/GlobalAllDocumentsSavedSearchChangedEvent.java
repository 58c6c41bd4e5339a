package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event representing the following:
 * A global all documents saved search is changed
 */
public class GlobalAllDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param caller                caller app context
     * @param executedBy            operator executing the action
     * @param oldSavedSearch        previous version
     * @param newSavedSearch        current version
     * @param historyVersionComment history version comment
     * @param sourceSavedSearchName name of the source saved search
     */
    public GlobalAllDocumentsSavedSearchChangedEvent(AppContext caller, Operator executedBy, SavedSearch oldSavedSearch, SavedSearch newSavedSearch, HistoryVersionComment historyVersionComment, String sourceSavedSearchName) {
        // The changed events for every document kind in this package pass this same literal, so
        // only this class marks an all documents change. Old version goes before new.
        super(caller, executedBy, "00001_0000000092", historyVersionComment, oldSavedSearch, newSavedSearch,sourceSavedSearchName);
    }

    /**
     * Dispatches to the watcher method named for this class, so the handler gets the concrete type
     * without casting.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onGlobalAllDocumentsSavedSearchChangedEvent(this);
    }
}
