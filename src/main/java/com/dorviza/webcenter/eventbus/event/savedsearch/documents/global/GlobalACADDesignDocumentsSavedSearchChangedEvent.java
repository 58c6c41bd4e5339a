package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event representing the following:
 * A global ACAD design documents saved search is changed
 */
public class GlobalACADDesignDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent {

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
    public GlobalACADDesignDocumentsSavedSearchChangedEvent(AppContext caller, Operator executedBy, SavedSearch oldSavedSearch, SavedSearch newSavedSearch, HistoryVersionComment historyVersionComment, String sourceSavedSearchName) {
        // All changed events in this package pass this identical literal, so only the event class
        // marks the change as a design documents one. The previous version is passed before the
        // current one.
        super(caller, executedBy, "00001_0000000092", historyVersionComment, oldSavedSearch, newSavedSearch,sourceSavedSearchName);
    }

    /**
     * Dispatches to the watcher method for this exact class, so the watcher handles design changes
     * without any casting or type tests.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onGlobalACADDesignDocumentsSavedSearchChangedEvent(this);
    }
}
