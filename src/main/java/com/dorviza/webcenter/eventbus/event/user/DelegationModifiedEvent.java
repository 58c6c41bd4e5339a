/*
 * Delegation event for an edited delegation that carries both versions. The new version reaches
 * the parent as the changed delegation, while the old one is kept here. Watchers receive the event
 * via onDelegationModifiedEvent and can compare getOldDelegation() with getChangedDelegation().
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.delegation.Delegation;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>DelegationModifiedEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired when delegation for a delegator is changed.
 * 
 */
public class DelegationModifiedEvent extends DelegationSetupChangedEvent {
	private static final long serialVersionUID = 1L;
	
	/**
	 * State before the edit. The field is final, so it is set once in the constructor and never
	 * replaced.
	 */
	@Mandatory
	private final Delegation oldDelegation;
	
	// ----------------------------------------------------------------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------------------------------------------------------------	
	public DelegationModifiedEvent(AppContext appCtx, Operator operator, User user, User delegate, Delegation oldDelegation, Delegation newDelegation) {
		// The parent call must come first in Java. The new delegation becomes
		// getChangedDelegation(), not the old one, so swapping the two arguments would invert the
		// comparison.
		super(appCtx, operator, user, delegate, newDelegation);
		this.oldDelegation = oldDelegation;
	}
	
	
	/**
	 * Routes to the modification callback, the only delegation callback that also gets the old
	 * state.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDelegationModifiedEvent(this);
	}
	
	
	// --- Getters/Setters ---
	public Delegation getOldDelegation() {
		return oldDelegation;
	}
}
