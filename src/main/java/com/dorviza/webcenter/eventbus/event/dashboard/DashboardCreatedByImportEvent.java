package com.dorviza.webcenter.eventbus.event.dashboard;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event that is posted when a dashboard is created through import
 */
public class DashboardCreatedByImportEvent extends DashboardEvent {
    private static final long serialVersionUID = 1L;

    /**
     * 
     * @param appContext
     * @param operator
     *            causing the dashboard to be created
     * @param dashboard
     *            The dashboard that is created
     * @param migrationChangeComment
     *            containing the data for the MigrationChangeLog Entry
     */
    public DashboardCreatedByImportEvent(AppContext appContext, Operator operator, Dashboard dashboard, MigrationChangeComment migrationChangeComment) {
        // The constructor takes the dashboard before the comment, while the super call takes them
        // the other way round. The event ID is shared with DashboardCreatedEvent and
        // DashboardCopiedEvent.
        super(appContext, operator, "00001_0000000121", migrationChangeComment, dashboard);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDashboardCreatedByImportEvent(this);
    }
}
