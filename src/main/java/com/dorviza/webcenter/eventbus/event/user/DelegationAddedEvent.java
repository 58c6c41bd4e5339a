/*
 * Concrete delegation event for a newly added delegation. The new delegation travels as the
 * changed delegation of DelegationSetupChangedEvent, which also fixes the shared delegation event
 * code. Its only behaviour of its own is routing to the watcher's added-delegation callback.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.delegation.Delegation;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>DelegationAddedEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired when a delegation setup for a delegator is added.
 * 
 */
public class DelegationAddedEvent extends DelegationSetupChangedEvent {
	private static final long serialVersionUID = 1L;

	
	/**
	 * user is the delegator stored by UserEvent; delegate and newDelegation go into the parent's
	 * fields.
	 */
	public DelegationAddedEvent(AppContext appCtx, Operator operator, User user, User delegate, Delegation newDelegation) {
		super(appCtx, operator, user, delegate, newDelegation);
	}

	
	/**
	 * Selects the added-delegation callback; this is what tells it apart from the other delegation
	 * events.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDelegationAddedEvent(this);
	}	
}
