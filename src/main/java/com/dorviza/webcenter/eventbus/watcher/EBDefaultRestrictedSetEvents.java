/*
 * Supplies empty defaults for six restricted set handlers from EBAllRestrictedSetEvents, so an
 * implementer overrides only what it reacts to and the other events are dropped. Each body ignores
 * its argument and keeps no state.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetChangedEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetCreatedEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetDeletedEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetForceDeletedEvent;

public interface EBDefaultRestrictedSetEvents extends EBAllRestrictedSetEvents {

    @Override
    default void onRestrictedSetCreatedEvent(final RestrictedSetCreatedEvent e) {
        // noop
    }

    @Override
    default void onRestrictedSetChangedEvent(final RestrictedSetChangedEvent e) {
        // noop
    }

    @Override
    default void onRestrictedSetDeletedEvent(final RestrictedSetDeletedEvent e) {
        // noop
    }

    /**
     * Forced deletion is its own event type, so a listener that overrides only
     * onRestrictedSetDeletedEvent does nothing here.
     */
    @Override
    default void onRestrictedSetForceDeletedEvent(final RestrictedSetForceDeletedEvent e) {
        // noop
    }

    /**
     * Change and creation by import also have handlers separate from the plain ones.
     */
    @Override
    default void onRestrictedSetChangedByImportEvent(final RestrictedSetChangedByImportEvent e) {
        // noop
    }

    @Override
    default void onRestrictedSetCreatedByImportEvent(final RestrictedSetCreatedByImportEvent e) {
        // noop
    }

}
