package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event representing the following:
 * A global Cape documents saved search is changed
 */
public class GlobalCapeDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent {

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
    public GlobalCapeDocumentsSavedSearchChangedEvent(AppContext caller, Operator executedBy, SavedSearch oldSavedSearch, SavedSearch newSavedSearch, HistoryVersionComment historyVersionComment, String sourceSavedSearchName) {
        // Every changed event in this package passes this identical literal, so a Cape change is
        // told apart only by its event class. Old version first, then new.
        super(caller, executedBy, "00001_0000000092", historyVersionComment, oldSavedSearch, newSavedSearch,sourceSavedSearchName);
    }

    /**
     * Picks the watcher method for this exact class, so the handler receives the Cape changed
     * event as its concrete type.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onGlobalCapeDocumentsSavedSearchChangedEvent(this);
    }
}
