package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event representing the following: A global ACAD design documents saved search
 * is created
 */
public class GlobalACADDesignDocumentsSavedSearchCreatedEvent extends SavedSearchEvent {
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
    public GlobalACADDesignDocumentsSavedSearchCreatedEvent(AppContext caller, Operator executedBy, SavedSearch savedSearch, HistoryVersionComment historyVersionComment, String sourceSavedSearchName) {
        // The same literal is passed by every created event in this package. The source saved
        // search name is forwarded as is; the deleted events put null in this position.
        super(caller, executedBy, "00001_0000000093", historyVersionComment, savedSearch,sourceSavedSearchName);
    }

    /**
     * Always true, regardless of the saved search, so creating a design documents saved search
     * never fails this extra dependency check.
     */
    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onGlobalACADDesignDocumentsSavedSearchCreatedEvent(this);
    }
}
