/*
 * Supplies empty defaults for three menu handlers from EBAllMenuEvents, so a class implementing it
 * writes only the menu handlers it needs and the others silently drop their event.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.menu.MenuChangedEvent;
import com.dorviza.webcenter.eventbus.event.menu.MenuCreatedEvent;
import com.dorviza.webcenter.eventbus.event.menu.MenuDeletedEvent;

public interface EBDefaultMenuEvents extends EBAllMenuEvents {

    @Override
    default void onMenuChangedEvent(final MenuChangedEvent e) {
        // noop
    }

    @Override
    default void onMenuCreatedEvent(final MenuCreatedEvent e) {
        // noop
    }

    @Override
    default void onMenuDeletedEvent(final MenuDeletedEvent e) {
        // noop
    }
}
