/*
 * Declares one void callback per group, role and membership event. Each takes its event as the
 * only parameter, and no two methods share a parameter type. Events come from two packages: group,
 * for the groups and roles themselves, and groupanduser, for memberships, managers and visibility
 * PM additions and removals.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.group.GroupConvertedToRoleEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupCreatedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupFlexibleAdminRightChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupVisibilityChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleCreatedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleViewerWorkspaceChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleVisibilityChangedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerRemovedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberAdded;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberRemoved;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupVisibilityPMAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupVisibilityPMRemovedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.RoleVisibilityPMAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.RoleVisibilityPMRemovedEvent;

/**
 * Package-private, so only types in com.dorviza.webcenter.eventbus.watcher can implement or name this
 * interface, unlike its public siblings. As with the other interfaces, an implementer must define
 * every method.
 */
interface EBAllGroupEvents {

  /**
   * Group and role methods come in pairs for creation, visibility, name, visibility PM and
   * deletion, so a change that applies to both kinds needs edits in both methods.
   */
  void onGroupCreatedEvent(GroupCreatedEvent event);

  void onRoleCreatedEvent(RoleCreatedEvent event);

  void onGroupVisibilityChangedEvent(GroupVisibilityChangedEvent event);

  void onRoleVisibilityChangedEvent(RoleVisibilityChangedEvent event);

  void onGroupNameChangedEvent(GroupNameChangedEvent event);

  void onRoleNameChangedEvent(RoleNameChangedEvent event);

  void onGroupVisibilityPMAddedEvent(GroupVisibilityPMAddedEvent event);

  void onRoleVisibilityPMAddedEvent(RoleVisibilityPMAddedEvent event);

  void onGroupVisibilityPMRemovedEvent(GroupVisibilityPMRemovedEvent event);

  void onRoleVisibilityPMRemovedEvent(RoleVisibilityPMRemovedEvent event);

  /**
   * The parameter types GroupUserMemberAdded and GroupUserMemberRemoved lack the Event suffix that
   * these method names add.
   */
  void onGroupUserMemberAddedEvent(GroupUserMemberAdded event);

  void onGroupUserMemberRemovedEvent(GroupUserMemberRemoved event);

  /**
   * Converting a group to a role is one event class of its own, separate from the group deleted
   * and role created methods.
   */
  void onGroupConvertedToRoleEvent(GroupConvertedToRoleEvent event);

  void onGroupManagerAddedEvent(GroupManagerAddedEvent event);

  void onGroupManagerRemovedEvent(GroupManagerRemovedEvent event);

  void onGroupDeletedEvent(GroupDeletedEvent event);

  void onRoleDeletedEvent(RoleDeletedEvent event);

  /**
   * Viewer workspace changes exist only for roles; groups have no matching method.
   */
  void onRoleViewerWorkspaceChangedEvent(RoleViewerWorkspaceChangedEvent event);

  /**
   * This method name drops the Event suffix that its parameter type carries.
   */
  void onGroupFlexibleAdminRightChanged(GroupFlexibleAdminRightChangedEvent event);
}
