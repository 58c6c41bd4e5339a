/*
 * Abstract base for permission-change events about a group member of a project. It adds the
 * affected Group to the old and new permissions that MemberPermissionsChangedEvent holds. Either
 * constructor can build it, and the shorter one supplies default old permissions.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DuoGroupMemberPermissionsChangedEvent extends MemberPermissionsChangedEvent {
   private static final long serialVersionUID = 1L;

   @Mandatory
   private Group group;

   /**
    * Without an old-permissions argument, MemberPermissionsChangedEvent.defaultPermissions is
    * passed as the previous permissions.
    */
   public DuoGroupMemberPermissionsChangedEvent(final AppContext appContext, final Operator operator, final String projectID,
         final Group group, final Permission newPermissions) {
      this(appContext, operator, projectID, group, MemberPermissionsChangedEvent.defaultPermissions, newPermissions);
   }

   public DuoGroupMemberPermissionsChangedEvent(final AppContext appContext, final Operator operator, final String projectId,
         final Group group, final Permission oldPermissions, final Permission newPermissions) {
      // Old and new permissions go to the parent, while the group is stored here by reference.
      super(appContext, operator, projectId, oldPermissions, newPermissions);
      this.group = group;
   }

   public Group getGroup() {
      return group;
   }
}
