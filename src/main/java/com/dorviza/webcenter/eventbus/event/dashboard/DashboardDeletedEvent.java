package com.dorviza.webcenter.eventbus.event.dashboard;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event that is posted when a dashboard is deleted.
 */
public class DashboardDeletedEvent extends DashboardEvent {
    private static final long serialVersionUID = 1L;

    /**
     * 
     * @param appContext
     * @param operator
     *            causing the dashboard to be deleted
     * @param comment
     *            with information about the dashboard being deleted
     * @param dashboard
     *            dashboard being deleted
     */
    public DashboardDeletedEvent(AppContext appContext, Operator operator, HistoryVersionComment comment, Dashboard dashboard) {
        // Only the dashboard being deleted is carried, with no old/new pair. Watchers read its ID
        // and data from this event.
        super(appContext, operator, "00001_0000000122", comment, dashboard);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDashboardDeletedEvent(this);
    }

}
