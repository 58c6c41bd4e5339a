package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event representing the following: A global ACAD canvas documents saved search
 * is created
 */
public class GlobalACADCanvasDocumentsSavedSearchCreatedEvent extends SavedSearchEvent {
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
     * @param sourceSavedSearchName name of the source saved search
     */
    public GlobalACADCanvasDocumentsSavedSearchCreatedEvent(AppContext caller, Operator executedBy, SavedSearch savedSearch, HistoryVersionComment historyVersionComment, String sourceSavedSearchName) {
        // Shares this literal with every other created event in this package. The source saved
        // search name goes through unchanged; the deleted events pass null in that slot.
        super(caller, executedBy, "00001_0000000093", historyVersionComment, savedSearch,sourceSavedSearchName);
    }

    /**
     * Returns true unconditionally, so nothing about the canvas saved search can make this check
     * fail when the event is created.
     */
    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onGlobalACADCanvasDocumentsSavedSearchCreatedEvent(this);
    }
}
