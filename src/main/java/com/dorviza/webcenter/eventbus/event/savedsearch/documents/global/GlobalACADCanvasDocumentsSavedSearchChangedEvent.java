package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event representing the following:
 * A global ACAD canvas documents saved search is changed
 */
public class GlobalACADCanvasDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent {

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
    public GlobalACADCanvasDocumentsSavedSearchChangedEvent(AppContext caller, Operator executedBy, SavedSearch oldSavedSearch, SavedSearch newSavedSearch, HistoryVersionComment historyVersionComment, String sourceSavedSearchName) {
        // This literal is identical to the one used by the 3D, design, MFG, all and Cape changed
        // events. Watchers can only tell a canvas change apart by the event class. Old version
        // comes first.
        super(caller, executedBy, "00001_0000000092", historyVersionComment, oldSavedSearch, newSavedSearch,sourceSavedSearchName);
    }

    /**
     * Double dispatch: the event picks the watcher method for its own type, so the watcher needs
     * no instanceof checks to find the canvas handler.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onGlobalACADCanvasDocumentsSavedSearchChangedEvent(this);
    }
}
