/*
 * Supplies empty defaults for four list handlers from EBAllListEvents, so an implementer can react
 * to some of them and silently drop the rest.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.list.ListChangedEvent;
import com.dorviza.webcenter.eventbus.event.list.ListCreatedEvent;
import com.dorviza.webcenter.eventbus.event.list.ListDataDeletedEvent;
import com.dorviza.webcenter.eventbus.event.list.ListDeletedEvent;

public interface EBDefaultListEvents extends EBAllListEvents {

    @Override
    default void onListCreatedEvent(final ListCreatedEvent e) {
        // noop
    }

    @Override
    default void onListChangedEvent(final ListChangedEvent e) {
        // noop
    }

    /**
     * This body is empty like the others. ListDeletedEvent and ListDataDeletedEvent reach separate
     * handlers, so overriding this one does not cover data deletion.
     */
    @Override
    default void onListDeletedEvent(final ListDeletedEvent e) {
    }

    @Override
    default void onListDataDeletedEvent(final ListDataDeletedEvent e) {
        // noop
    }
}
