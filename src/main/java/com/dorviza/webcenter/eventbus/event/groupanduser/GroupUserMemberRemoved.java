/*
 * Records that a user left a group. It differs from the member-added event only in its fixed event
 * ID and the watcher method it calls.
 */
package com.dorviza.webcenter.eventbus.event.groupanduser;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public class GroupUserMemberRemoved extends GroupUserSharedEvent {

	private static final long serialVersionUID = 1;

	public GroupUserMemberRemoved(AppContext context, Operator operator, User user, Group newGroup) {
		super(context, operator, user, newGroup, "00001_0000000071");
	}

	/**
	 * Watchers receive this through their member-removed handler; changing this call changes which
	 * handler runs for removals.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents flow) {
		flow.onGroupUserMemberRemovedEvent(this);
	}

}
