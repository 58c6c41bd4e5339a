package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event representing the following: A global ACAD MFG documents saved search is
 * created
 */
public class GlobalACADMFGDocumentsSavedSearchCreatedEvent extends SavedSearchEvent {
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
    public GlobalACADMFGDocumentsSavedSearchCreatedEvent(AppContext caller, Operator executedBy, SavedSearch savedSearch, HistoryVersionComment historyVersionComment, String sourceSavedSearchName) {
        // Every created event in this package shares this literal. The source saved search name is
        // forwarded unchanged; the deleted events pass null in the same slot.
        super(caller, executedBy, "00001_0000000093", historyVersionComment, savedSearch,sourceSavedSearchName);
    }

    /**
     * Unconditionally true, so the MFG saved search's contents can never make this extra
     * dependency check fail.
     */
    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onGlobalACADMFGDocumentsSavedSearchCreatedEvent(this);
    }
}
