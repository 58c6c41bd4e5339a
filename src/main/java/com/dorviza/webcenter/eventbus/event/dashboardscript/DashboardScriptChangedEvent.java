package com.dorviza.webcenter.eventbus.event.dashboardscript;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * <p>
 * Event that is posted when a dashboardScript is edited.
 * </p>
 *
 */
public class DashboardScriptChangedEvent extends DashboardScriptEvent {
    private static final long serialVersionUID = 1L;

    /**
     * The prior version of the script is kept only here. The new script lives in the parent class,
     * and both are marked mandatory.
     */
    @Mandatory
    private final DashboardScript oldDashboardScript;

    /**
     * <p>
     *
     *
     * @param appContext
     * @param operator
     *            causing the dashboardScript to be edited.
     * @param comment
     *            containing information about the edited dashboardScript
     * @param oldDashboardScript
     *            The dashboardScript as it was prior to editing
     * @param newDashboardScript
     *            The dashboardScript as it is after editing
     *            </p>
     */
    public DashboardScriptChangedEvent(AppContext appContext, Operator operator, HistoryVersionComment comment, DashboardScript oldDashboardScript,
                                       DashboardScript newDashboardScript) {
        // This defaults to a non-import edit. Use the six-argument constructor when the change is
        // issued during a WCM import.
        this(appContext, operator, comment, oldDashboardScript, newDashboardScript, false);
    }

    /**
     * <p>
     * This constructor specifies whether the event was issued during a WebCenter Manager import.
     * </p>
     *
     * @param appContext
     * @param operator
     *            causing the dashboardScript to be edited.
     * @param comment
     *            containing information about the edited dashboardScript
     * @param oldDashboardScript
     *            The dashboardScript as it was prior to editing
     * @param newDashboardScript
     *            The dashboardScript as it is after editing
     * @param doImportCleanup
     *            true if the event is issued during a WCM import into this server
     */
    public DashboardScriptChangedEvent(AppContext appContext, Operator operator, HistoryVersionComment comment, DashboardScript oldDashboardScript,
                                       DashboardScript newDashboardScript, boolean doImportCleanup) {
        // The parent stores doImportCleanup as isImport, which is read back through isImport().
        // The new script becomes the object named by getTargetObjectID.
        super(appContext, operator, "00001_0000000249", comment, newDashboardScript, doImportCleanup);
        this.oldDashboardScript = oldDashboardScript;
    }

    /**
     * <p>
     * Returns the dashboardScript as it looks now, after the edit.
     * </p>
     */
    public DashboardScript getNewDashboardScript() {
        // This returns the parent's field, so it is always the same object as
        // getDashboardScript().
        return getDashboardScript();
    }

    /**
     * <p>
     * Returns the dashboardScript as it looked prior to edit
     * </p>
     */
    public DashboardScript getOldDashboardScript() {
        return oldDashboardScript;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDashboardScriptChangedEvent(this);
    }
}
