/*
 * Supplies no-op defaults for five My Work section handlers declared by EBAllMyWorkSectionEvents,
 * so an implementer overrides only those it reacts to. Each body ignores its event and holds no
 * state.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.myworksection.MyWorkSectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.myworksection.MyWorkSectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.myworksection.MyWorkSectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.myworksection.MyWorkSectionRolesAddedEvent;
import com.dorviza.webcenter.eventbus.event.myworksection.MyWorkSectionRolesRemovedEvent;

public interface EBDefaultMyWorkSectionEvents extends EBAllMyWorkSectionEvents {

    @Override
    default void onMyWorkSectionChangedEvent(final MyWorkSectionChangedEvent e) {
        // noop
    }

    @Override
    default void onMyWorkSectionCreatedEvent(final MyWorkSectionCreatedEvent e) {
        // noop
    }

    @Override
    default void onMyWorkSectionDeletedEvent(final MyWorkSectionDeletedEvent e) {
        // noop
    }

    /**
     * Role additions and removals have their own event types and handlers, so a listener that
     * tracks roles must override both of them.
     */
    @Override
    default void onMyWorkSectionRolesAddedEvent(final MyWorkSectionRolesAddedEvent e) {
        // noop
    }

    @Override
    default void onMyWorkSectionRolesRemovedEvent(final MyWorkSectionRolesRemovedEvent e) {
        // noop
    }
}
