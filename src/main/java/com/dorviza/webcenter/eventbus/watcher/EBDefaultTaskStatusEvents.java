/*
 * Supplies no-op defaults for five global task status handlers from EBAllTaskStatusEvents, so an
 * implementer overrides only those it reacts to. Each body ignores its event and keeps no state.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusCreatedEvent;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusDeletedEvent;

public interface EBDefaultTaskStatusEvents extends EBAllTaskStatusEvents {

    @Override
    default void onGlobalTaskStatusChangedEvent(final GlobalTaskStatusChangedEvent e) {
        // noop
    }

    /**
     * The import variants of change and creation come through their own handlers, so overriding
     * only a plain handler leaves its import counterpart empty.
     */
    @Override
    default void onGlobalTaskStatusChangedByImportEvent(final GlobalTaskStatusChangedByImportEvent e) {
        // noop
    }

    @Override
    default void onGlobalTaskStatusCreatedEvent(final GlobalTaskStatusCreatedEvent e) {
        // noop
    }

    @Override
    default void onGlobalTaskStatusCreatedByImportEvent(final GlobalTaskStatusCreatedByImportEvent e) {
        // noop
    }

    @Override
    default void onGlobalTaskStatusDeletedEvent(final GlobalTaskStatusDeletedEvent e) {
        // noop
    }
}
