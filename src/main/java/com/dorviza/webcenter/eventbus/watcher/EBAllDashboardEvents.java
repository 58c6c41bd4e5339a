/*
 * Declares six void callbacks for dashboard events, one per event type. Creation by copy and the
 * import forms of creation and change each have their own method. An implementor that tracks every
 * new or altered dashboard therefore needs logic in several of them, and it must define all six
 * since none has a default body.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.dashboard.DashboardChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardChangedEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardCopiedEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardCreatedEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardDeletedEvent;

public interface EBAllDashboardEvents {

    void onDashboardChangedEvent(DashboardChangedEvent event);

    void onDashboardCreatedEvent(DashboardCreatedEvent event);

    void onDashboardCopiedEvent(DashboardCopiedEvent event);

    void onDashboardDeletedEvent(DashboardDeletedEvent event);

    void onDashboardChangedByImportEvent(DashboardChangedByImportEvent event);

    void onDashboardCreatedByImportEvent(DashboardCreatedByImportEvent event);
}
