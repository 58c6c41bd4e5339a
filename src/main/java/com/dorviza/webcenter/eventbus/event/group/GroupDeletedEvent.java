/*
 * Event for a deleted group; it passes a fixed key and a false import flag to GroupEvent, and
 * RoleDeletedEvent narrows it for roles.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.event.GroupEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class GroupDeletedEvent extends GroupEvent {

	private static final long serialVersionUID = 1L;

	public GroupDeletedEvent(AppContext ctx, Operator operator, Group group) {
		// Unlike creation, deletion has no import variant, so the flag is always false here.
		super(ctx, operator, group, "00001_0000000075", false);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
		eventBusWatcherAllEvents.onGroupDeletedEvent(this);
	}
}
