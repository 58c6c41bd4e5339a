package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event representing the following: A global all documents saved search is
 * deleted
 */
public class GlobalAllDocumentsSavedSearchDeletedEvent extends SavedSearchEvent {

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
    public GlobalAllDocumentsSavedSearchDeletedEvent(AppContext caller, Operator executedBy, SavedSearch savedSearch, HistoryVersionComment historyVersionComment) {
        // Same literal as every deleted event in this package. A deletion has no source saved
        // search name, so the argument is always null.
        super(caller, executedBy, "00001_0000000094", historyVersionComment, savedSearch,null);
    }

    /**
     * Calls the watcher's handler for all documents deletions; naming another watcher method would
     * misroute the event.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onGlobalAllDocumentsSavedSearchDeletedEvent(this);
    }
}
