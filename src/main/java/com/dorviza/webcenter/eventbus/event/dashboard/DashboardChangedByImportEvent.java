/*
 * Models an import that changes an existing dashboard and hands the migration comment and both
 * dashboard versions to DuoDashboardEvent; it uses the same event ID as DashboardChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.dashboard;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event that is posted when an existing dashboard is changed through import
 */
public class DashboardChangedByImportEvent extends DuoDashboardEvent {
    private static final long serialVersionUID = 1L;

    public DashboardChangedByImportEvent(AppContext appContext, Operator operator, MigrationChangeComment versionComment, Dashboard oldDashboard, Dashboard newDashboard) {
        // The new dashboard becomes the event's main dashboard, so getTargetObjectID returns its
        // ID.
        super(appContext, operator, "00001_0000000120", versionComment, oldDashboard, newDashboard);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        // Each subclass picks its own watcher callback, so watchers need no type checks.
        eventWatcher.onDashboardChangedByImportEvent(this);
    }

}
