/*
 * Static factory that builds group-related events, returning the role-specific subclass when the
 * group is a role and the plain group event otherwise. Because each role event extends its group
 * counterpart, callers get one declared return type and need not check the kind themselves; the
 * difference shows only in which watcher callback each event's invokeMatchingEventWatcherMethod
 * calls. Overloads without an import flag delegate with false. The manager and viewer-workspace
 * methods do not consult isRole at all.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerChangedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerRemovedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupVisibilityPMAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupVisibilityPMRemovedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.RoleVisibilityPMAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.RoleVisibilityPMRemovedEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Events related to a group should be created by this factory
 *
 */
public class GroupEventFactory {
	/**
	 * Example: a group whose isRole() is true yields a RoleCreatedEvent, so dispatch reaches
	 * onRoleCreatedEvent rather than onGroupCreatedEvent.
	 */
	public static GroupCreatedEvent createGroupCreatedEvent(AppContext ctx, Operator operator, Group group, boolean importAction) {
		return group.isRole() ? new RoleCreatedEvent(ctx, operator, group, importAction)
				: new GroupCreatedEvent(ctx, operator, group, importAction);
	}

	public static GroupCreatedEvent createGroupCreatedEvent(AppContext ctx, Operator operator, Group group) {
		return createGroupCreatedEvent(ctx, operator, group, false);
	}

	/**
	 * 
	 * createGroupVisibilityChangedEvent: creates an event for group/role
	 * visibility change.
	 * 
	 */
	public static GroupVisibilityChangedEvent createGroupVisibilityChangedEvent(AppContext ctx, Operator operator, Group oldGroup, Group newGroup,
			boolean importAction) {
		// The role check uses newGroup, not oldGroup, so the event kind follows the group's state
		// after the change.
		return newGroup.isRole() ? new RoleVisibilityChangedEvent(ctx, operator, oldGroup, newGroup, importAction)
				: new GroupVisibilityChangedEvent(ctx, operator, oldGroup, newGroup, importAction);
	}

	public static GroupVisibilityChangedEvent createGroupVisibilityChangedEvent(AppContext ctx, Operator operator, Group oldGroup, Group newGroup) {
		return createGroupVisibilityChangedEvent(ctx, operator, oldGroup, newGroup, false);
	}

	public static GroupNameChangedEvent createGroupNameChangedEvent(AppContext ctx, Operator operator, Group oldGroup, Group newGroup) {
		// As with visibility, newGroup decides between RoleNameChangedEvent and
		// GroupNameChangedEvent; name changes take no import flag.
		return newGroup.isRole() ? new RoleNameChangedEvent(ctx, operator, oldGroup, newGroup)
				: new GroupNameChangedEvent(ctx, operator, oldGroup, newGroup);
	}

	public static GroupVisibilityPMAddedEvent createGroupVisibilityPMAddedEvent(AppContext ctx, Operator operator, Group group, User visibilityPM) {
		// The role PM events are returned through the group PM return type, so they must remain
		// subclasses of the group ones for this to compile.
		return group.isRole() ? new RoleVisibilityPMAddedEvent(ctx, operator, group, visibilityPM)
				: new GroupVisibilityPMAddedEvent(ctx, operator, group, visibilityPM);
	}

	public static GroupVisibilityPMRemovedEvent createGroupVisibilityPMRemovedEvent(AppContext ctx, Operator operator, Group group, User visibilityPM) {
		return group.isRole() ? new RoleVisibilityPMRemovedEvent(ctx, operator, group, visibilityPM)
				: new GroupVisibilityPMRemovedEvent(ctx, operator, group, visibilityPM);
	}

	/**
	 * Chooses by the boolean rather than by group kind: true gives an added event, false a removed
	 * one, both typed as GroupManagerChangedEvent.
	 */
	public static GroupManagerChangedEvent createGroupManagerChangedEvent(AppContext ctx, Operator operator, Group group, User groupManager,
			boolean addedToGroupManagers) {
		// These constructors take the manager before the group, the reverse of this method's
		// parameter order.
		return addedToGroupManagers ? new GroupManagerAddedEvent(ctx, operator, groupManager, group)
				: new GroupManagerRemovedEvent(ctx, operator, groupManager, group);
	}

	public static GroupDeletedEvent createGroupDeletedEvent(AppContext ctx, Operator operator, Group group) {
		// The role check is made on the group being deleted.
		return group.isRole() ? new RoleDeletedEvent(ctx, operator, group) : new GroupDeletedEvent(ctx, operator, group);
	}

	public static RoleViewerWorkspaceChangedEvent createRoleViewerWorkspaceChangedEvent(AppContext ctx, Operator operator, Group oldGroup,
			Group newGroup) {
		// No isRole check is made here, and the four-argument constructor leaves the import flag
		// false.
		return new RoleViewerWorkspaceChangedEvent(ctx, operator, oldGroup, newGroup);
	}

	public static RoleViewerWorkspaceChangedEvent createRoleViewerWorkspaceChangedByImportEvent(AppContext ctx, Operator operator, Group oldGroup,
			Group newGroup) {
		// Same event as createRoleViewerWorkspaceChangedEvent, except that the import flag is set
		// to true.
		return new RoleViewerWorkspaceChangedEvent(ctx, operator, oldGroup, newGroup, true);
	}
}
