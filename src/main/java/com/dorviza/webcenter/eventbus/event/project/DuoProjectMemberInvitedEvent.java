/*
 * Abstract project event listing who was invited to a project. It holds invited users and groups,
 * and separately the users and groups in project roles as member views. The constructor sets only
 * the project ID and event identifier. Each of the four collections arrives through its own setter
 * and stays null until then, and the setters store the caller's collection by reference.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;

public abstract class DuoProjectMemberInvitedEvent extends ProjectEvent {

   /**
    * All four collections carry the annotation group name Members, and each starts out explicitly
    * null.
    */
   @Mandatory(groupName = "Members")
   private Collection<User> invitedUsers = null;
   @Mandatory(groupName = "Members")
   private Collection<Group> invitedGroups = null;
   @Mandatory(groupName = "Members")
   private Collection<ProjectUserMemberView> invitedUsersInRoles = null;
   @Mandatory(groupName = "Members")
   private Collection<ProjectGroupMemberView> invitedGroupsInRoles = null;

   /**
    * Subclasses pass their own event identifier through to ProjectEvent.
    */
   public DuoProjectMemberInvitedEvent(final AppContext appContext, final Operator operator, final String projectId,
         final String eventId) {
      super(appContext, operator, projectId, eventId);
   }

   public Collection<User> getInvitedUsers() {
      return invitedUsers;
   }

   public void setInvitedUsers(final Collection<User> invitedUsers) {
      this.invitedUsers = invitedUsers;
   }

   public Collection<Group> getInvitedGroups() {
      return invitedGroups;
   }

   public void setInvitedGroups(final Collection<Group> invitedGroups) {
      this.invitedGroups = invitedGroups;
   }

   public Collection<ProjectUserMemberView> getInvitedUsersInRoles() {
      return invitedUsersInRoles;
   }

   /**
    * The role-based setters take differently named parameters, projectUsers and projectGroups, but
    * assign the fields directly like the other setters.
    */
   public void setInvitedUsersInRoles(final Collection<ProjectUserMemberView> projectUsers) {
      invitedUsersInRoles = projectUsers;
   }

   public Collection<ProjectGroupMemberView> getInvitedGroupsInRoles() {
      return invitedGroupsInRoles;
   }

   public void setInvitedGroupsInRoles(final Collection<ProjectGroupMemberView> projectGroups) {
      invitedGroupsInRoles = projectGroups;
   }
}
