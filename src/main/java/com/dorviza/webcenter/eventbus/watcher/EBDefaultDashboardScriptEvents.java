package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptChangedEvent;
import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptCreatedEvent;
import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptDeletedEvent;

/**
 * The dashboard script callbacks have no-op defaults. Unlike dashboards, this set has no copy or
 * import variants.
 */
public interface EBDefaultDashboardScriptEvents extends EBAllDashboardScriptEvents {

    @Override
    default void onDashboardScriptChangedEvent(DashboardScriptChangedEvent dashboardScriptChanged) {

    }

    @Override
    default void onDashboardScriptCreatedEvent(DashboardScriptCreatedEvent dashboardScriptCreated) {

    }

    @Override
    default void onDashboardScriptDeletedEvent(DashboardScriptDeletedEvent dashboardScriptDeletedEvent) { }
}
