/*
 * Marks that a user lost manager status in a group. It shares its event ID with the manager-added
 * event, so handlers separate the two only through the watcher method chosen below.
 */
package com.dorviza.webcenter.eventbus.event.groupanduser;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public class GroupManagerRemovedEvent extends GroupManagerChangedEvent {

	private static final long serialVersionUID = 1;

	public GroupManagerRemovedEvent(AppContext context, Operator operator, User user, Group group) {
		super(context, operator, user, group);
	}

	/**
	 * Routes this event to the watcher's manager-removed handler instead of the added one.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents flow) {
		flow.onGroupManagerRemovedEvent(this);
	}

}
