/*
 * Records that a group was converted to a role. It passes context, operator, group and a fixed key
 * to GroupEvent, and when handed a watcher it calls that watcher's dedicated callback with itself.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.event.GroupEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class GroupConvertedToRoleEvent extends GroupEvent {

	private static final long serialVersionUID = 1L;

	public GroupConvertedToRoleEvent(AppContext ctx, Operator operator, Group group) {
		// The import flag is fixed to false, so this event is never marked as coming from an
		// import.
		super(ctx, operator, group, "00001_0000000073", false);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
		eventBusWatcherAllEvents.onGroupConvertedToRoleEvent(this);
	}
}
