/*
 * Supplies no-op defaults for five global project status handlers from EBAllProjectStatusEvents,
 * so an implementer overrides only the handlers it needs and the rest drop their event. No state
 * is kept, so the order of calls does not matter.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusCreatedEvent;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusDeletedEvent;

public interface EBDefaultProjectStatusEvents extends EBAllProjectStatusEvents {

    @Override
    default void onGlobalProjectStatusChangedEvent(final GlobalProjectStatusChangedEvent e) {
        // noop
    }

    /**
     * Changes and creations by import have handlers apart from the plain ones, so overriding
     * onGlobalProjectStatusChangedEvent alone leaves this one empty.
     */
    @Override
    default void onGlobalProjectStatusChangedByImportEvent(final GlobalProjectStatusChangedByImportEvent e) {
        // noop
    }

    @Override
    default void onGlobalProjectStatusCreatedEvent(final GlobalProjectStatusCreatedEvent e) {
        // noop
    }

    @Override
    default void onGlobalProjectStatusCreatedByImportEvent(final GlobalProjectStatusCreatedByImportEvent e) {
        // noop
    }

    @Override
    default void onGlobalProjectStatusDeletedEvent(final GlobalProjectStatusDeletedEvent e) {
        // noop
    }
}
