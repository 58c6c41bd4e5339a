/*
 * Event for a group rename, carrying the old and new group through GroupInfoChangedEvent. It has
 * no import-flag constructor, so it is never marked as an import.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class GroupNameChangedEvent extends GroupInfoChangedEvent {

	private static final long serialVersionUID = 1L;

	public GroupNameChangedEvent(AppContext ctx, Operator operator, Group oldGroup, Group newGroup) {
		super(ctx, operator, oldGroup, newGroup);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
		// RoleNameChangedEvent overrides this to reach onRoleNameChangedEvent instead.
		eventBusWatcherAllEvents.onGroupNameChangedEvent(this);
	}
}
