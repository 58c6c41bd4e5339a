package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event representing the following: A global Cape documents saved search is
 * created
 */
public class GlobalCapeDocumentsSavedSearchCreatedEvent extends SavedSearchEvent {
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
    public GlobalCapeDocumentsSavedSearchCreatedEvent(AppContext caller, Operator executedBy, SavedSearch savedSearch, HistoryVersionComment historyVersionComment, String sourceSavedSearchName) {
        // This literal is shared by every created event in this package. The source saved search
        // name is forwarded as given; the deleted events pass null in that slot.
        super(caller, executedBy, "00001_0000000093", historyVersionComment, savedSearch,sourceSavedSearchName);
    }

    /**
     * Unconditionally true, so nothing in the Cape saved search can make this extra dependency
     * check fail.
     */
    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onGlobalCapeDocumentsSavedSearchCreatedEvent(this);
    }
}
