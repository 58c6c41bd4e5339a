package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event representing the following: A global ACAD MFG documents saved search is
 * deleted
 */
public class GlobalACADMFGDocumentsSavedSearchDeletedEvent extends SavedSearchEvent {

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
    public GlobalACADMFGDocumentsSavedSearchDeletedEvent(AppContext caller, Operator executedBy, SavedSearch savedSearch, HistoryVersionComment historyVersionComment) {
        // Uses the literal shared by all deleted events here. The source saved search name is
        // always null, since a deletion has none.
        super(caller, executedBy, "00001_0000000094", historyVersionComment, savedSearch,null);
    }

    /**
     * Routes to the watcher's MFG deleted handler; any other method named here would send the
     * event to the wrong handler.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onGlobalACADMFGDocumentsSavedSearchDeletedEvent(this);
    }
}
