package com.dorviza.webcenter.eventbus.event.dashboardscript;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * <p>
 * Event that is posted when a dashboardScript is created
 * </p>
 */
public class DashboardScriptCreatedEvent extends DashboardScriptEvent {
    private static final long serialVersionUID = 1L;

    /**
     * <p>
     *
     *
     * @param appContext
     * @param operator
     *            causing the dashboardScript to be created
     * @param comment
     *            with data for the dashboardScript creation
     * @param dashboardScript
     *            The dashboardScript that is created
     *            </p>
     */
    public DashboardScriptCreatedEvent(AppContext appContext, Operator operator, HistoryVersionComment comment, DashboardScript dashboardScript) {
        // This defaults to a non-import creation, so isImport() returns false.
        this(appContext, operator, comment, dashboardScript, false);
    }

    /**
     * <p>
     * This constructor specifies whether the event was issued during a WebCenter Manager import.
     * </p>
     *
     * @param appContext
     * @param operator
     *            causing the dashboardScript to be created
     * @param comment
     *            with data for the dashboardScript creation
     * @param dashboardScript
     *            The dashboardScript that is created
     * @param doImportCleanup
     *            true if the event is issued during a WCM import into this server
     */
    public DashboardScriptCreatedEvent(AppContext appContext, Operator operator, HistoryVersionComment comment, DashboardScript dashboardScript,
                                       boolean doImportCleanup) {
        // The parent stores the import flag as isImport. The created script supplies the target
        // object ID.
        super(appContext, operator, "00001_0000000250", comment, dashboardScript, doImportCleanup);
    }

    @Override
    protected boolean performExtraDependencyChecks() {
        return true;// For the creation of dashboardScript any dependencies must be checked without exceptions.
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDashboardScriptCreatedEvent(this);
    }
}
