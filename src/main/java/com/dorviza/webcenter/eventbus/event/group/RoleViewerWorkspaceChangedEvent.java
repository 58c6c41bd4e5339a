package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Represents all changes in role information, that are not related to user assignment<br>
 * Handles changes for Source/Destination Viewer roles workspaces
 *
 */
public class RoleViewerWorkspaceChangedEvent extends GroupInfoChangedEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Extends GroupInfoChangedEvent directly, so it is neither a visibility nor a name event and
	 * has no group counterpart. The factory builds it without an isRole() check.
	 */
	public RoleViewerWorkspaceChangedEvent(AppContext ctx, Operator operator, Group oldRole, Group newRole, boolean importAction) {
		super(ctx, operator, oldRole, newRole, importAction);
	}

	public RoleViewerWorkspaceChangedEvent(AppContext ctx, Operator operator, Group oldRole, Group newRole) {
		super(ctx, operator, oldRole, newRole);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
		eventBusWatcherAllEvents.onRoleViewerWorkspaceChangedEvent(this);
	}
}
