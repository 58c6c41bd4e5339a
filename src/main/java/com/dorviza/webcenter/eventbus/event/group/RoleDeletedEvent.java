/*
 * Deletion event for a role, built by GroupEventFactory when group.isRole() is true. It keeps
 * GroupDeletedEvent's key and false import flag and changes only the watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class RoleDeletedEvent extends GroupDeletedEvent {

	private static final long serialVersionUID = 1L;

	public RoleDeletedEvent(AppContext ctx, Operator operator, Group group) {
		super(ctx, operator, group);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
		// Replaces onGroupDeletedEvent; the parent callback is not invoked.
		eventBusWatcherAllEvents.onRoleDeletedEvent(this);
	}
}
