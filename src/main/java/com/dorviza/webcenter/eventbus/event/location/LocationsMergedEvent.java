/*
 * Event for merging several locations into one. LocationEvent keeps the merge target, which is the
 * event's target object, and the source locations are kept here as a list. Watchers receive it
 * through onLocationsMergedEvent.
 */
package com.dorviza.webcenter.eventbus.event.location;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class LocationsMergedEvent extends LocationEvent {
    private static final long serialVersionUID = 1;

    /**
     * List of locations that are being merged into this location
     */
    @Mandatory
    private final List<Location> sourceLocations;

    public LocationsMergedEvent(AppContext appContext, Operator operator, HistoryVersionComment versionComment,
                                 Location location, List<Location> sourceLocations) {
        super(appContext, operator, "00001_0000000115", versionComment, location);
        // The list reference is stored as passed, so later changes the caller makes to that list
        // show through getSourceLocations.
        this.sourceLocations = sourceLocations;
    }

    public List<Location> getSourceLocations() {
        // Returns the stored list itself, not a copy.
        return sourceLocations;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onLocationsMergedEvent(this);
    }
}
