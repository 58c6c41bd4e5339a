package com.dorviza.webcenter.eventbus.event.dashboardscript;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * <p>
 * Event that is posted when a dashboardScript is deleted.
 * </p>
 */
public class DashboardScriptDeletedEvent extends DashboardScriptEvent {
    private static final long serialVersionUID = 1L;

    /**
     * <p>
     *
     * @param appContext
     * @param operator
     *            causing the dashboardScript to be deleted
     * @param comment
     *            with data of the deleted dashboardScript
     * @param dashboardScript
     *            dashboardScript being deleted
     *            </p>
     */
    public DashboardScriptDeletedEvent(AppContext appContext, Operator operator, HistoryVersionComment comment, DashboardScript dashboardScript) {
        // isImport() always returns false for this event, because no constructor accepts the flag.
        super(appContext, operator, "00001_0000000251", comment, dashboardScript, false);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDashboardScriptDeletedEvent(this);
    }
}
