/*
 * Event for a change in group visibility, carrying the old and new group through
 * GroupInfoChangedEvent. GroupEventFactory creates it for non-role groups and
 * RoleVisibilityChangedEvent for roles, the latter only redirecting watcher dispatch.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class GroupVisibilityChangedEvent extends GroupInfoChangedEvent {

	private static final long serialVersionUID = 1L;

	public GroupVisibilityChangedEvent(AppContext ctx, Operator operator, Group oldGroup, Group newGroup, boolean importAction) {
		super(ctx, operator, oldGroup, newGroup, importAction);
	}

	public GroupVisibilityChangedEvent(AppContext ctx, Operator operator, Group oldGroup, Group newGroup) {
		// Goes through the four-argument parent constructor, which sets the import flag to false.
		super(ctx, operator, oldGroup, newGroup);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
		eventBusWatcherAllEvents.onGroupVisibilityChangedEvent(this);
	}
}
