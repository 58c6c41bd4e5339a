package com.dorviza.webcenter.eventbus.event.dashboard;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event that is posted when a dashboard is edited.
 *
 */
public class DashboardChangedEvent extends DuoDashboardEvent {
    private static final long serialVersionUID = 1L;

    /**
     *
     *
     * @param appContext
     * @param operator
     *            causing the dashboard to be edited.
     * @param comment
     *            containing information about the edited dashboard
     * @param oldDashboard
     *            The dashboard as it was prior to editing
     * @param newDashboard
     *            The dashboard as it is after editing
     */
    public DashboardChangedEvent(AppContext appContext, Operator operator, HistoryVersionComment comment, Dashboard oldDashboard, Dashboard newDashboard) {
        // The new dashboard becomes the event's main dashboard, so getTargetObjectID reports the
        // edited result rather than the prior state.
        super(appContext, operator, "00001_0000000120", comment, oldDashboard, newDashboard);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        // Import-driven edits use DashboardChangedByImportEvent and a separate callback, so they
        // do not arrive here.
        eventWatcher.onDashboardChangedEvent(this);
    }
}
