/*
 * Supplies empty defaults for four location handlers from EBAllLocationEvents, so an implementing
 * class overrides only the events it uses and the others return without effect.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.location.LocationCreatedEvent;
import com.dorviza.webcenter.eventbus.event.location.LocationDeletedEvent;
import com.dorviza.webcenter.eventbus.event.location.LocationInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.location.LocationsMergedEvent;

public interface EBDefaultLocationEvents extends EBAllLocationEvents {

    @Override
    default void onLocationInfoChangedEvent(final LocationInfoChangedEvent e) {
        // noop
    }

    /**
     * A merge has its own event type and handler, so overriding the delete or info-change handlers
     * leaves this one empty.
     */
    @Override
    default void onLocationsMergedEvent(final LocationsMergedEvent e) {
        // noop
    }

    @Override
    default void onLocationCreatedEvent(final LocationCreatedEvent e) {
        // noop
    }

    @Override
    default void onLocationDeletedEvent(final LocationDeletedEvent e) {
        // noop
    }
}
