/*
 * Bundles four location event callbacks, one event type each; every implementer must provide all
 * four bodies.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.location.LocationCreatedEvent;
import com.dorviza.webcenter.eventbus.event.location.LocationDeletedEvent;
import com.dorviza.webcenter.eventbus.event.location.LocationInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.location.LocationsMergedEvent;

public interface EBAllLocationEvents {
    void onLocationInfoChangedEvent(LocationInfoChangedEvent event);

    /**
     * Merges have their own callback and type, separate from the create and delete callbacks
     * below.
     */
    void onLocationsMergedEvent(LocationsMergedEvent event);

    void onLocationCreatedEvent(LocationCreatedEvent event);

    void onLocationDeletedEvent(LocationDeletedEvent event);
}
