/*
 * Event for a change to whether a delegator receives emails. It is a plain UserEvent, not a
 * DelegationSetupChangedEvent, yet it passes the same event code as the delegation events. The new
 * setting rides along as a boolean, and watchers receive the event through
 * onDelegatorReceivesMailsEvent.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>DelegatorReceivesMailsEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired when email delivery setting of a delegator is changed.
 * 
 */
public class DelegatorReceivesMailsEvent extends UserEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * The value supplied by the caller at construction, read back through isReceivingEmails(). It
	 * holds only the setting after the change; no previous value is kept.
	 */
	@Mandatory
	private boolean isReceivingEmails;

	// ----------------------------------------------------------------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------------------------------------------------------------
	public DelegatorReceivesMailsEvent(AppContext appCtx, Operator operator, User delegator, boolean isReceivingEmails) {
		// The delegator is stored as the event's user, so getUser() returns the delegator.
		super(appCtx, operator, "00001_0000000053", delegator);
		this.isReceivingEmails = isReceivingEmails;
	}

	
	/**
	 * The watcher callback, not the shared code, distinguishes this event from the delegation
	 * setup events.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDelegatorReceivesMailsEvent(this);
	}

	
	// --- Getters/Setters ---
	public boolean isReceivingEmails() {
		return isReceivingEmails;
	}
}
