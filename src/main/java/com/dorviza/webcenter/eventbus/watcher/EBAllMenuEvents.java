/*
 * Declares three menu event callbacks, one per event type, all abstract, so implementers handle
 * created, changed and deleted menus in separate methods.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.menu.MenuChangedEvent;
import com.dorviza.webcenter.eventbus.event.menu.MenuCreatedEvent;
import com.dorviza.webcenter.eventbus.event.menu.MenuDeletedEvent;

public interface EBAllMenuEvents {
    void onMenuChangedEvent(MenuChangedEvent event);

    void onMenuCreatedEvent(MenuCreatedEvent event);

    void onMenuDeletedEvent(MenuDeletedEvent event);
}
