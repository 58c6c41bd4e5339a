package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event representing the following:
 * A global ACAD 3D documents saved search is changed
 */
public class GlobalACAD3DDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent {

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
    public GlobalACAD3DDocumentsSavedSearchChangedEvent(AppContext caller, Operator executedBy, SavedSearch oldSavedSearch, SavedSearch newSavedSearch, HistoryVersionComment historyVersionComment, String sourceSavedSearchName) {
        // Every changed event in this package passes this same literal, so only the event class
        // tells which document kind changed. The old version goes before the new one.
        super(caller, executedBy, "00001_0000000092", historyVersionComment, oldSavedSearch, newSavedSearch,sourceSavedSearchName);
    }

    /**
     * Sends the event to the watcher method named for this class, so the handler receives the
     * concrete type and not the base event.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onGlobalACAD3DDocumentsSavedSearchChangedEvent(this);
    }
}
