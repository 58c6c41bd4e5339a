/*
 * Holds the location an event is about and reports that location's object ID as the event's
 * target. The operator, event ID and version comment are left to SystemEvent. Subclasses add
 * further state, such as the old location or the merged source locations.
 */
package com.dorviza.webcenter.eventbus.event.location;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Subclasses of this class represent events that have as the main target object a Location.
 */
public abstract class LocationEvent extends SystemEvent {
    private static final long serialVersionUID = 1;

    @Mandatory
    private final Location location;

    public LocationEvent(AppContext appContext, Operator operator, String eventID, HistoryVersionComment versionComment,
                         Location location) {
        super(appContext, operator, eventID, versionComment);
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public String getTargetObjectID() {
        return location.getObjectID();
    }
}
