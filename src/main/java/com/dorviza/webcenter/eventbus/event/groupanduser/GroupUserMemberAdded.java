/*
 * Records that a user joined a group. The user is stored by the shared parent, and the group goes
 * on to the base group event as the event's group.
 */
package com.dorviza.webcenter.eventbus.event.groupanduser;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public class GroupUserMemberAdded extends GroupUserSharedEvent {

	private static final long serialVersionUID = 1;

	public GroupUserMemberAdded(AppContext context, Operator operator, User user, Group newGroup) {
		super(context, operator, user, newGroup, "00001_0000000070");
	}

	/**
	 * Hands itself to the watcher's member-added handler, which is the event's only behaviour
	 * beyond its constructor.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents flow) {
		flow.onGroupUserMemberAddedEvent(this);
	}

}
