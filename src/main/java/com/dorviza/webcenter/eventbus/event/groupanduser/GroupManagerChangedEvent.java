/*
 * Shared parent of the manager-added and manager-removed events. Both pass through this
 * constructor and so carry the same fixed event ID, which leaves the concrete class as the only
 * thing that tells them apart.
 */
package com.dorviza.webcenter.eventbus.event.groupanduser;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class GroupManagerChangedEvent extends GroupUserSharedEvent {

	private static final long serialVersionUID = 1;

	public GroupManagerChangedEvent(AppContext context, Operator operator, User user, Group group) {
		//the user is the one whose manager status changes
		super(context, operator, user, group, "00001_0000000074");
	}

}
