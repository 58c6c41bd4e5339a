/*
 * Supplies empty defaults for six named configuration handlers from EBAllNamedConfigurationEvents,
 * so an implementing class overrides only the handlers it needs and the rest drop their event. The
 * bodies keep no state, so neither call order nor a null argument has any effect.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationChangedEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationCreatedEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationDeletedEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationUnchangedByImportEvent;

public interface EBDefaultNamedConfigurationEvents extends EBAllNamedConfigurationEvents {

    @Override
    default void onNamedConfigurationChangedEvent(final NamedConfigurationChangedEvent e) {
        // noop
    }

    @Override
    default void onNamedConfigurationCreatedEvent(final NamedConfigurationCreatedEvent e) {
        // noop
    }

    @Override
    default void onNamedConfigurationDeletedEvent(final NamedConfigurationDeletedEvent e) {
        // noop
    }

    /**
     * Creation and change by import have handlers separate from the plain ones, so overriding one
     * handler of a pair leaves the other empty.
     */
    @Override
    default void onNamedConfigurationCreatedByImportEvent(final NamedConfigurationCreatedByImportEvent e) {
        // noop
    }

    @Override
    default void onNamedConfigurationChangedByImportEvent(final NamedConfigurationChangedByImportEvent e) {
        // noop
    }

    /**
     * An import that leaves a configuration unchanged also has its own handler, and it does
     * nothing unless it is overridden.
     */
    @Override
    default void onNamedConfigurationUnchangedByImportEvent(final NamedConfigurationUnchangedByImportEvent e) {
        // noop
    }

}
