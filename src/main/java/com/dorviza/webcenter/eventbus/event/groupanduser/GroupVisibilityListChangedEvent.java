package com.dorviza.webcenter.eventbus.event.groupanduser;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class GroupVisibilityListChangedEvent extends GroupUserSharedEvent {

	private static final long serialVersionUID = 1;

	//in this case the given "user" is the PM user in the visibility list
	public GroupVisibilityListChangedEvent(AppContext context, Operator operator, Group group, User user) {
		super(context, operator, user, group, "00001_0000000072");
	}

}
