/*
 * Records that an operator added one accessor migration. The other migration events carry a
 * collection and report no target. This one instead extends SystemEvent directly with a single
 * AccessorMigration, whose object ID becomes the event target. Watchers receive it through
 * onAccessorMigrationAddedEvent and read the migration back with getMigration.
 */
package com.dorviza.webcenter.eventbus.event.filestore;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.filestore.AccessorMigration;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class AccessorMigrationAddedEvent extends SystemEvent {
  
  private static final long serialVersionUID = 1L;
  
  @Mandatory
  AccessorMigration accessorMigration;
  
  
  /**
   * AccessorMigrationAdded event that was done by an {@link Operator}.
   */
  public AccessorMigrationAddedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment,
      AccessorMigration accessorMigration) {
    super(context, operator, "00001_0000000189", versionComment);
    this.accessorMigration = accessorMigration;

  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onAccessorMigrationAddedEvent(this);
  }

  @Override
  public String getTargetObjectID() {
    // Throws a NullPointerException if the event was built without a migration.
    return accessorMigration.getObjectID();
  }
  
  public AccessorMigration getMigration() {
    return accessorMigration;
  }
}
