/*
 * Describes the members removed from a project, with the same four-collection layout as the
 * invitation event: plain users, plain groups, and users and groups in roles. The constructor
 * fixes only the context, operator, project id and code string. Each collection is attached
 * afterwards through its setter, and watchers read it through the matching getter.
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

public class ProjectMemberRemovedEvent extends ProjectEvent {

  private static final long serialVersionUID = 1L;

  /**
   * All four fields share the groupName "Members" and have no initializer, so each defaults to
   * null until its setter runs.
   */
  @Mandatory(groupName = "Members")
  private Collection<User> removedUsers;
  @Mandatory(groupName = "Members")
  private Collection<Group> removedGroups;
  @Mandatory(groupName = "Members")
  private Collection<ProjectUserMemberView> removedUsersInRoles;
  @Mandatory(groupName = "Members")
  private Collection<ProjectGroupMemberView> removedGroupsInRoles;

  /**
   * No removed members are taken here. Setters fill the collections before the event is sent.
   */
  public ProjectMemberRemovedEvent(AppContext appContext, Operator operator, String projectId) {
    super(appContext, operator, projectId, "00001_0000000062");
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onProjectMemberRemovedEvent(this);
  }

  /**
   * Returns the caller's own collection reference, or null if setRemovedUsers was never called.
   */
  public Collection<User> getRemovedUsers() {
    return removedUsers;
  }

  public void setRemovedUsers(Collection<User> removedUsers) {
    this.removedUsers = removedUsers;
  }

  public Collection<Group> getRemovedGroups() {
    return removedGroups;
  }

  public void setRemovedGroups(Collection<Group> removedGroups) {
    this.removedGroups = removedGroups;
  }

  public Collection<ProjectUserMemberView> getRemovedUsersInRoles() {
    return removedUsersInRoles;
  }

  /**
   * Stores the given reference as is. Later changes by the caller show through
   * getRemovedUsersInRoles.
   */
  public void setRemovedUsersInRoles(
      Collection<ProjectUserMemberView> removedUsersInRoles) {
    this.removedUsersInRoles = removedUsersInRoles;
  }

  public Collection<ProjectGroupMemberView> getRemovedGroupsInRoles() {
    return removedGroupsInRoles;
  }

  public void setRemovedGroupsInRoles(Collection<ProjectGroupMemberView> removedGroupsInRoles) {
    this.removedGroupsInRoles = removedGroupsInRoles;
  }
}
