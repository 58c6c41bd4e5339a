/*
 * Supplies empty defaults for six specification handlers declared by EBAllSpecificationEvents, so
 * a class implementing it overrides only the handlers it needs and silently drops the rest. The
 * methods share no state.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.specification.SpecificationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationChangedEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationCreatedEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationDeletedEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationForceDeletedEvent;

public interface EBDefaultSpecificationEvents extends EBAllSpecificationEvents {

    @Override
    default void onSpecificationCreatedEvent(final SpecificationCreatedEvent e) {
        // noop
    }

    @Override
    default void onSpecificationChangedEvent(final SpecificationChangedEvent e) {
        // noop
    }

    @Override
    default void onSpecificationDeletedEvent(final SpecificationDeletedEvent e) {
        // noop
    }

    /**
     * Forced deletion has its own handler, so overriding onSpecificationDeletedEvent alone leaves
     * this one empty.
     */
    @Override
    default void onSpecificationForceDeletedEvent(final SpecificationForceDeletedEvent e) {
        // noop
    }

    /**
     * Change and creation by import likewise have handlers separate from the plain ones, so a
     * listener that wants to see both origins must override both handlers of each pair.
     */
    @Override
    default void onSpecificationChangedByImportEvent(final SpecificationChangedByImportEvent e) {
        // noop
    }

    @Override
    default void onSpecificationCreatedByImportEvent(final SpecificationCreatedByImportEvent e) {
        // noop
    }
}
