package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event representing the following: A global ACAD 3D documents saved search is
 * deleted
 */
public class GlobalACAD3DDocumentsSavedSearchDeletedEvent extends SavedSearchEvent {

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
    public GlobalACAD3DDocumentsSavedSearchDeletedEvent(AppContext caller, Operator executedBy, SavedSearch savedSearch, HistoryVersionComment historyVersionComment) {
        // Every deleted event in this package passes this same literal. A deletion has no source
        // saved search name, so that argument is always null here.
        super(caller, executedBy, "00001_0000000094", historyVersionComment, savedSearch,null);
    }

    /**
     * Routes to the watcher's handler for deleted ACAD 3D saves. Naming any other watcher method
     * would send this event to the wrong handler.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onGlobalACAD3DDocumentsSavedSearchDeletedEvent(this);
    }
}
