/*
 * Role counterpart of the group visibility removal event. It reuses the parent's constructor chain
 * and event ID, so only the class and its watcher method distinguish a role removal from a group
 * removal.
 */
package com.dorviza.webcenter.eventbus.event.groupanduser;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public class RoleVisibilityPMRemovedEvent extends GroupVisibilityPMRemovedEvent {

	private static final long serialVersionUID = 1;

	public RoleVisibilityPMRemovedEvent(AppContext context, Operator operator, Group group, User user) {
		super(context, operator, group, user);
	}

	/**
	 * Overrides the parent's dispatch; without it, role removals would reach the group handler.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents flow) {
		flow.onRoleVisibilityPMRemovedEvent(this);
	}
}
