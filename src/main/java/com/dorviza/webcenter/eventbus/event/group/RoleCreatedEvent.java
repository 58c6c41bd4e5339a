/*
 * Creation event for a group that is a role. It reuses GroupCreatedEvent's data and key and
 * differs only in which watcher callback it triggers.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class RoleCreatedEvent extends GroupCreatedEvent {

	private static final long serialVersionUID = 1L;

	public RoleCreatedEvent(AppContext ctx, Operator operator, Group group, boolean isImport) {
		super(ctx, operator, group, isImport);
	}

	public RoleCreatedEvent(AppContext ctx, Operator operator, Group group) {
		// Delegates to the three-argument parent constructor, so the import flag is false.
		super(ctx, operator, group);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
		// Does not call super, so watchers receive onRoleCreatedEvent and not onGroupCreatedEvent
		// for the same event.
		eventBusWatcherAllEvents.onRoleCreatedEvent(this);
	}
}
