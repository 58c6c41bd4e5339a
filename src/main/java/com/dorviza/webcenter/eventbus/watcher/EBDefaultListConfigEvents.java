/*
 * Supplies no-op defaults for five list configuration handlers from EBAllListConfigEvents, so an
 * implementer overrides only the handlers it needs. The bodies ignore their event and keep no
 * state, so a null event passes through silently.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigChangedEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigCreatedEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigDeletedEvent;

public interface EBDefaultListConfigEvents extends EBAllListConfigEvents {

    @Override
    default void onListConfigCreatedEvent(final ListConfigCreatedEvent e) {
        // noop
    }

    @Override
    default void onListConfigChangedEvent(final ListConfigChangedEvent e) {
        // noop
    }

    @Override
    default void onListConfigDeletedEvent(final ListConfigDeletedEvent e) {
        // noop
    }

    /**
     * Creation and change by import have handlers of their own, so overriding only the plain
     * handlers leaves these two empty.
     */
    @Override
    default void onListConfigCreatedByImportEvent(final ListConfigCreatedByImportEvent e) {
        // noop
    }

    @Override
    default void onListConfigChangedByImportEvent(final ListConfigChangedByImportEvent e) {
        // noop
    }
}
