/*
 * Records an operator's state change on a group of accessor migrations, together with the action
 * type behind it. The migrations are kept by the AccessorMigrationsEvent base and exposed through
 * getMigrationsList. The action is kept here and read with getAction. Watchers receive the event
 * through onAccessorMigrationStateChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.filestore;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.filestore.AMigrationAction;
import com.dorviza.webcenter.filestore.AccessorMigration;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;

public class AccessorMigrationStateChangedEvent extends AccessorMigrationsEvent {
  private static final long serialVersionUID = 1L;

  /**
   * The event stores one action for the whole list, not one per migration.
   */
  @Mandatory
  AMigrationAction.ActionType actionType;
  /**
   * AccessorMigrationStateChanged event that was done by an {@link Operator}.
   */
  public AccessorMigrationStateChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment,
      Collection<AccessorMigration> migrationsList, AMigrationAction.ActionType actionType) {
    super(context, operator, "00001_0000000191", versionComment, migrationsList);
    this.actionType = actionType;
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onAccessorMigrationStateChangedEvent(this);
  }

  @Override
  public String getTargetObjectID() {
    // Returns null, as the base class already does; the event spans many migrations and names no
    // single target.
    return null;
  }
  
  public AMigrationAction.ActionType getAction() {
    return actionType;
  }

}
