package com.dorviza.webcenter.eventbus.event.dashboard;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event that is posted when a dashboard is copied
 */
public class DashboardCopiedEvent extends DuoDashboardEvent {
    private static final long serialVersionUID = 1L;

    /**
     * @param appContext
     * @param operator
     *            causing the dashboard to be copied
     * @param comment
     *            with information about the copied dashboard
     * @param toCopyDashboard
     *            The dashboard that is being copied and where newDashboard is based on
     * @param newDashboard
     *            The newly copied dashboard.
     */
    public DashboardCopiedEvent(AppContext appContext, Operator operator, HistoryVersionComment comment, Dashboard toCopyDashboard, Dashboard newDashboard) {
        // The source is stored as the old dashboard and the copy as the new one. As a result,
        // getTargetObjectID returns the copy's ID, not the source's.
        super(appContext, operator, "00001_0000000121", comment, toCopyDashboard, newDashboard);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDashboardCopiedEvent(this);
    }
}
