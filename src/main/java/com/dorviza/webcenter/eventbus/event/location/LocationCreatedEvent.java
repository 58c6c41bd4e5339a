/*
 * Event for a newly created location, built with a fresh HistoryVersionComment so callers supply
 * only the context, operator and location. Watchers receive it through onLocationCreatedEvent.
 */
package com.dorviza.webcenter.eventbus.event.location;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.util.AppContext;

public class LocationCreatedEvent extends LocationEvent {
    private static final long serialVersionUID = 1;

    public LocationCreatedEvent(AppContext appContext, Operator operator, Location location) {
        super(appContext, operator, "00001_0000000116", new HistoryVersionComment(), location);
    }

    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onLocationCreatedEvent(this);
    }
}
