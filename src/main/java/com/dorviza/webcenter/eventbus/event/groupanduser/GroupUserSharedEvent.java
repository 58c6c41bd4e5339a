/*
 * Base for events that involve both a group and one user. The group, operator and event ID go to
 * the group event parent, while the user is kept here and exposed both as an object and as its ID.
 */
package com.dorviza.webcenter.eventbus.event.groupanduser;

import com.dorviza.webcenter.eventbus.event.GroupEvent;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class GroupUserSharedEvent extends GroupEvent {

	private static final long serialVersionUID = 1;

	@Mandatory
	private User user;

	public GroupUserSharedEvent(AppContext context, Operator operator, User user, Group newGroup, String eventID) {
		super(context, operator, newGroup, eventID, false);

		this.user = user;
	}

	public User getUser() {
		return user;
	}

	/**
	 * Answers with the stored user's object ID, so the event's user ID is that of the affected
	 * user.
	 */
	@Override
	public String getUserID() {
		return user.getObjectID();
	}

}
