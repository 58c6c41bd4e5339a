package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event representing the following: A global Cape documents saved search is
 * deleted
 */
public class GlobalCapeDocumentsSavedSearchDeletedEvent extends SavedSearchEvent {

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
    public GlobalCapeDocumentsSavedSearchDeletedEvent(AppContext caller, Operator executedBy, SavedSearch savedSearch, HistoryVersionComment historyVersionComment) {
        // Every deleted event here passes this same literal. A deletion carries no source saved
        // search name, so null is always passed.
        super(caller, executedBy, "00001_0000000094", historyVersionComment, savedSearch,null);
    }

    /**
     * Routes to the watcher's Cape deleted handler; any other method named here would send the
     * event to the wrong handler.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onGlobalCapeDocumentsSavedSearchDeletedEvent(this);
    }
}
