/*
 * Shared base for events about several accessor migrations at once; it holds the affected
 * collection for the clear and state-change subclasses. Because the event spans a collection, it
 * returns null as its target object ID. Subclasses provide the event ID and the watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.filestore;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.filestore.AccessorMigration;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;

public abstract class AccessorMigrationsEvent extends SystemEvent {
  private static final long serialVersionUID = 1L;

  @Mandatory
  Collection<AccessorMigration> migrationsList;
  
  public AccessorMigrationsEvent(AppContext context, Operator operator, String eventID,
      HistoryVersionComment versionComment, Collection<AccessorMigration> migrationsList ) {
    super(context, operator, eventID, versionComment);
    this.migrationsList = migrationsList;
  }

  @Override
  public String getTargetObjectID() {
    return null;
  }

  public Collection<AccessorMigration> getMigrationsList() {
    // Returns the same collection instance given to the constructor, so changes the caller later
    // makes to it show up here.
    return migrationsList;
  }

}
