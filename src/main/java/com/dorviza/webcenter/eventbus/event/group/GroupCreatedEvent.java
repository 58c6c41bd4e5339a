/*
 * Event for a newly created group, carrying context, operator, the group and an import flag up to
 * GroupEvent. RoleCreatedEvent extends it, and GroupEventFactory picks between the two by
 * group.isRole().
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.event.GroupEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class GroupCreatedEvent extends GroupEvent {

	private static final long serialVersionUID = 1L;

	public GroupCreatedEvent(AppContext ctx, Operator operator, Group group, boolean importAction) {
		super(ctx, operator, group, "00001_0000000068", importAction);
	}

	public GroupCreatedEvent(AppContext ctx, Operator operator, Group group) {
		// Defaults the import flag to false.
		this(ctx, operator, group, false);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
		// Subclasses such as RoleCreatedEvent override this so that a role creation reaches
		// onRoleCreatedEvent instead of this callback.
		eventBusWatcherAllEvents.onGroupCreatedEvent(this);
	}
}
