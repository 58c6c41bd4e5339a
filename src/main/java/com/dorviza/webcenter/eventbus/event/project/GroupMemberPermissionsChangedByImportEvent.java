/*
 * Concrete group-member permission change that comes from an import. It reuses the group and
 * permission handling of DuoGroupMemberPermissionsChangedEvent and differs only in the watcher
 * method it dispatches to.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.AppContext;

public class GroupMemberPermissionsChangedByImportEvent extends DuoGroupMemberPermissionsChangedEvent {
   private static final long serialVersionUID = 1L;

   /**
    * With no old permissions given, this chains through the six-argument constructor, using
    * MemberPermissionsChangedEvent.defaultPermissions as the old value.
    */
   public GroupMemberPermissionsChangedByImportEvent(final AppContext appContext, final Operator operator,
                                            final String projectID, final Group group, final Permission newPermissions) {
      this(appContext, operator, projectID, group, MemberPermissionsChangedEvent.defaultPermissions, newPermissions);
   }

   public GroupMemberPermissionsChangedByImportEvent(final AppContext appContext, final Operator operator,
                                            final String projectId, final Group group, final Permission oldPermissions, final Permission newPermissions) {
      super(appContext, operator, projectId, group, oldPermissions, newPermissions);
   }

   /**
    * The bus hands the event a watcher, and the event selects the watcher method for its own type.
    */
   @Override
   public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents eventBusWatcher) {
      eventBusWatcher.onGroupMemberPermissionsChangedByImportEvent(this);
   }

}
