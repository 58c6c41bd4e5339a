package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.dashboard.DashboardChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardChangedEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardCopiedEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardCreatedEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardDeletedEvent;

/**
 * All dashboard callbacks have empty defaults. Copy and import each have their own callback, so
 * overriding onDashboardCreatedEvent alone leaves those as no-ops.
 */
public interface EBDefaultDashboardEvents extends EBAllDashboardEvents {

    @Override
    default void onDashboardChangedEvent(DashboardChangedEvent dashboardChanged) {

    }

    @Override
    default void onDashboardCreatedEvent(DashboardCreatedEvent dashboardCreated) {

    }
    @Override
    default void onDashboardCopiedEvent(DashboardCopiedEvent dashboardCopied) {

    }

    @Override
    default void onDashboardDeletedEvent(DashboardDeletedEvent dashboardDeletedEvent) { }

    @Override
    default void onDashboardChangedByImportEvent(DashboardChangedByImportEvent dashboardChangedByImportEvent) { }

    @Override
    default void onDashboardCreatedByImportEvent(DashboardCreatedByImportEvent dashboardCreatedByImportEvent) { }
}
