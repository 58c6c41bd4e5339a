/*
 * Describes the members just invited to a project: plain users, plain groups, and users and groups
 * in roles. The constructor sets only the event basics. The four collections are attached
 * afterwards through setters, and watchers read them back through matching getters before the
 * event reaches onProjectMemberInvitedEvent. Any collection left unset stays null.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;

/**
 * The collections are stored as given, not copied.<br/>
 * <b>Do NOT change these lists AFTER the event has been sent,
 * because then we risk a ConcurrentModificationException !</b>
 **/
public class ProjectMemberInvitedEvent extends ProjectEvent {

  private static final long serialVersionUID = 1L;

  /**
   * All four collections share the groupName "Members". Each starts as null and is set only by its
   * own setter, so a watcher can see a mix of filled and null collections.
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
   * No members are taken here. Callers attach whichever of the four collections apply through the
   * setters before delivery.
   */
  public ProjectMemberInvitedEvent(AppContext appContext, Operator operator, String projectId) {
    super(appContext, operator, projectId, "00001_0000000011");
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onProjectMemberInvitedEvent(this);
  }

  /**
   * Returns the exact collection given to setInvitedUsers, or null if it was never called.
   */
  public Collection<User> getInvitedUsers() {
    return this.invitedUsers;
  }

  public void setInvitedUsers(Collection<User> invitedUsers) {
    this.invitedUsers = invitedUsers;
  }

  public Collection<Group> getInvitedGroups() {
    return this.invitedGroups;
  }

  public void setInvitedGroups(Collection<Group> invitedGroups) {
    this.invitedGroups = invitedGroups;
  }

  /**
   * Holds role-based user memberships, kept apart from the plain users in invitedUsers.
   */
  public Collection<ProjectUserMemberView> getInvitedUsersInRoles() {
    return invitedUsersInRoles;
  }

  public void setInvitedUsersInRoles(Collection<ProjectUserMemberView> invitedUsersInRoles) {
    this.invitedUsersInRoles = invitedUsersInRoles;
  }

  public Collection<ProjectGroupMemberView> getInvitedGroupsInRoles() {
    return invitedGroupsInRoles;
  }

  /**
   * Stores the reference without a copy, like the other three setters.
   */
  public void setInvitedGroupsInRoles(Collection<ProjectGroupMemberView> invitedGroupsInRoles) {
    this.invitedGroupsInRoles = invitedGroupsInRoles;
  }
}
