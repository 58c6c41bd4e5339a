/*
 * Declares three void callbacks for dashboard-script events, one each for change, creation and
 * deletion. A concrete implementor must define all three because none has a default body.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptChangedEvent;
import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptCreatedEvent;
import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptDeletedEvent;

public interface EBAllDashboardScriptEvents {
    void onDashboardScriptChangedEvent(DashboardScriptChangedEvent event);

    void onDashboardScriptCreatedEvent(DashboardScriptCreatedEvent event);

    void onDashboardScriptDeletedEvent(DashboardScriptDeletedEvent event);

}
