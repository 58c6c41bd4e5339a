package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event representing the following: A global ACAD 3D documents saved search is
 * created
 */
public class GlobalACAD3DDocumentsSavedSearchCreatedEvent extends SavedSearchEvent {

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
    public GlobalACAD3DDocumentsSavedSearchCreatedEvent(AppContext caller, Operator executedBy, SavedSearch savedSearch, HistoryVersionComment historyVersionComment, String sourceSavedSearchName) {
        // Every created event in this package passes this same literal. The source saved search
        // name is handed on as given; the deleted events pass null in the same position.
        super(caller, executedBy, "00001_0000000093", historyVersionComment, savedSearch,sourceSavedSearchName);
    }

    /**
     * Always answers true, whatever the saved search holds, so this hook never makes the extra
     * dependency check fail for this event.
     */
    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onGlobalACAD3DDocumentsSavedSearchCreatedEvent(this);
    }
}
