/*
 * Declares one contract with a void callback for each of nine accessor event types, and each
 * callback takes only its event object. None of the methods has a default body. A concrete
 * implementor must therefore define all nine, and adding a method here forces every implementor to
 * change.
 */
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

public interface EBAllAccessorEvents {
    void onAccessorChangedEvent(AccessorChangedEvent event);

    void onAccessorCreatedEvent(AccessorCreatedEvent event);

    void onAccessorDeletedEvent(AccessorDeletedEvent event);

    void onAccessorSetupChangedEvent(AccessorSetupChangedEvent event);

    void onAccessorMigrationAddedEvent(AccessorMigrationAddedEvent event);

    void onAccessorMigrationStateChangedEvent(AccessorMigrationStateChangedEvent event);

    void onAccessorMigrationsClearedEvent(AccessorMigrationsClearedEvent event);

    /**
     * The method name drops the Old prefix of its parameter type
     * OldAccessorMigrationsCleanedUpEvent, so a search by method name will not match the event
     * class name.
     */
    void onAccessorMigrationsCleanedUpEvent(OldAccessorMigrationsCleanedUpEvent event);

    void onViewCacheClearedEvent(ViewCacheClearedEvent event);

}
