package com.dorviza.webcenter.eventbus.event.dashboard;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event that is posted when a dashboard is created
 */
public class DashboardCreatedEvent extends DashboardEvent {
    private static final long serialVersionUID = 1L;

    /**
     *
     *
     * @param appContext
     * @param operator
     *            causing the dashboard to be created
     * @param dashboard
     *            The dashboard that is created
     */
    public DashboardCreatedEvent(AppContext appContext, Operator operator, Dashboard dashboard) {
        // The history comment is created here with its default constructor, so callers of this
        // event cannot attach history data to a plain creation.
        super(appContext, operator, "00001_0000000121", new HistoryVersionComment(), dashboard);
    }

    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDashboardCreatedEvent(this);
    }
}
