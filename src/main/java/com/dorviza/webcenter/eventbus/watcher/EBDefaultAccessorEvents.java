package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.filestore.AccessorChangedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorCreatedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorDeletedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorMigrationAddedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorMigrationStateChangedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorMigrationsClearedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.OldAccessorMigrationsCleanedUpEvent;
import com.dorviza.webcenter.eventbus.event.filestore.ViewCacheClearedEvent;

/**
 * Every accessor callback has a no-op default, so an implementer overrides only the events it
 * reacts to. A method added to EBAllAccessorEvents without a default here makes every implementer
 * of this interface stop compiling.
 */
public interface EBDefaultAccessorEvents extends EBAllAccessorEvents{

    @Override
    default void onAccessorChangedEvent(AccessorChangedEvent accessorChangedEvent) {
        //Do nothing
    }

    @Override
    default void onAccessorCreatedEvent(AccessorCreatedEvent accessorCreatedEvent) {
        //Do nothing
    }

    @Override
    default void onAccessorDeletedEvent(AccessorDeletedEvent accessorDeletedEvent) {
        //Do nothing
    }

    @Override
    default void onAccessorSetupChangedEvent(AccessorSetupChangedEvent accessorSetupChangedEvent) {
        //Do nothing
    }

    @Override
    default void onAccessorMigrationAddedEvent(AccessorMigrationAddedEvent accessorMigrationAddedEvent) {
        //Do nothing
    }

    @Override
    default void onAccessorMigrationStateChangedEvent(AccessorMigrationStateChangedEvent accessorMigrationStateChangedEvent) {
        //Do nothing
    }

    @Override
    default void onAccessorMigrationsClearedEvent(AccessorMigrationsClearedEvent accessorMigrationsClearedEvent) {
        //Do nothing
    }

    /**
     * The method name drops the "Old" that the event type carries. An override must still take
     * OldAccessorMigrationsCleanedUpEvent.
     */
    @Override
    default void onAccessorMigrationsCleanedUpEvent(OldAccessorMigrationsCleanedUpEvent oldAccessorMigrationsCleanedUpEvent) {
        //Do nothing
    }

    @Override
    default void onViewCacheClearedEvent(ViewCacheClearedEvent viewCacheClearedEvent) {
        //Do nothing
    }
}
