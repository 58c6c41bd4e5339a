/*
 * Records that an operator cleared a collection of accessor migrations. The affected migrations
 * are stored by the AccessorMigrationsEvent base and read with getMigrationsList. The event
 * reports no target object and reaches watchers through onAccessorMigrationsClearedEvent.
 */
package com.dorviza.webcenter.eventbus.event.filestore;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.filestore.AccessorMigration;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;

public class AccessorMigrationsClearedEvent extends AccessorMigrationsEvent {

  private static final long serialVersionUID = 1L;

  public AccessorMigrationsClearedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment,
      Collection<AccessorMigration> migrations) {
    super(context, operator, "00001_0000000190", versionComment, migrations);
  }

  @Override
  public String getTargetObjectID() {
    // Repeats the base class's null target explicitly.
    return null;
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onAccessorMigrationsClearedEvent(this);
  }

}
