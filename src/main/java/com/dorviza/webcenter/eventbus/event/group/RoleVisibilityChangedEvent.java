/*
 * Visibility-change event for a role, chosen by GroupEventFactory when the new group is a role. It
 * keeps the old and new role and the import flag exactly as GroupVisibilityChangedEvent does and
 * changes only the watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class RoleVisibilityChangedEvent extends GroupVisibilityChangedEvent {

	private static final long serialVersionUID = 1L;

	public RoleVisibilityChangedEvent(AppContext ctx, Operator operator, Group oldRole, Group newRole, boolean importAction) {
		super(ctx, operator, oldRole, newRole, importAction);
	}

	public RoleVisibilityChangedEvent(AppContext ctx, Operator operator, Group oldRole, Group newRole) {
		// The parent's four-argument constructor leaves the import flag false.
		super(ctx, operator, oldRole, newRole);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
		// Replaces the parent's onGroupVisibilityChangedEvent call instead of adding to it.
		eventBusWatcherAllEvents.onRoleVisibilityChangedEvent(this);
	}
}
