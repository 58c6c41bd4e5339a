package com.dorviza.webcenter.eventbus.event.groupanduser;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

//when a PM user is added to the visibility list of a group, this kind of object is thrown
public class GroupVisibilityPMAddedEvent extends GroupVisibilityListChangedEvent {

	private static final long serialVersionUID = 1;

	public GroupVisibilityPMAddedEvent(AppContext context, Operator operator, Group group, User user) {
		super(context, operator, group, user);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents flow) {
		flow.onGroupVisibilityPMAddedEvent(this);
	}
}
