package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>DuoUserEvent</b><br>
 * =================================================================================================================<br>
 *
 * Generic abstract event for user changes that need before => after info.
 * 
 */
public abstract class DuoUserEvent extends UserEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * This is the user state before the change. The state after it is the user held by UserEvent.
	 */
	@Mandatory
	private final User oldUser;

	/**
	 * The old user: current state <br>
	 * The new user: state of the user after the change has been made
	 */
	protected DuoUserEvent(AppContext appCtx, Operator operator, String eventId, User oldUser, User newUser) {
		// newUser goes to the parent, so getUser returns the state after the change and getOldUser
		// the state before it.
		super(appCtx, operator, eventId, newUser);
		this.oldUser = oldUser;
	}
	
	
	// --- Getters/Setters ---
	public User getOldUser() {
		return oldUser;
	}
}
