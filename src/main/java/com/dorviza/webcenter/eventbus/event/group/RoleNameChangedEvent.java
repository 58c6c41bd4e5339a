/*
 * Rename event for a role, produced by GroupEventFactory when the new group is a role. It shares
 * GroupNameChangedEvent's key and false import flag.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class RoleNameChangedEvent extends GroupNameChangedEvent {

	private static final long serialVersionUID = 1L;

	public RoleNameChangedEvent(AppContext ctx, Operator operator, Group oldGroup, Group newGroup) {
		super(ctx, operator, oldGroup, newGroup);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
		// Routes to onRoleNameChangedEvent only, without calling the parent's
		// onGroupNameChangedEvent.
		eventBusWatcherAllEvents.onRoleNameChangedEvent(this);
	}
}
