/*
 * Event for a location whose details changed. LocationEvent keeps the new location, which is what
 * getTargetObjectID reports. The old location and an optional company are kept here, and
 * getNewLocation and getOldLocation give both sides for comparison. Watchers receive it through
 * onLocationInfoChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.location;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.util.AppContext;

public class LocationInfoChangedEvent extends LocationEvent {
    private static final long serialVersionUID = 1;

    /**
     * The location as it was before the change
     */
    @Mandatory
    private final Location oldLocation;

    /**
     * Optional parent Company object.
     */
    @Optional
    private final Company company;

    public LocationInfoChangedEvent(AppContext appContext, Operator operator, HistoryVersionComment versionComment,
                            Location oldLocation, Location newLocation, Company company) {
        // The old location comes before the new one in the argument list, and only newLocation
        // goes to the base class. Swapping the two arguments would make the old location the
        // event's target.
        super(appContext, operator, "00001_0000000114", versionComment, newLocation);
        this.oldLocation = oldLocation;
        this.company = company;
    }

    public Location getNewLocation() {
        return getLocation();
    }

    public Location getOldLocation() {
        return oldLocation;
    }

    /**
     * A null company gives an empty Optional, so watchers never see null here.
     */
    public java.util.Optional<Company> getCompany() {
        return java.util.Optional.ofNullable(company);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onLocationInfoChangedEvent(this);
    }
}
