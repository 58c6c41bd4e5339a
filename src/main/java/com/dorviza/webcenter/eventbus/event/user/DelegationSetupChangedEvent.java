/*
 * Shared base of the three delegation events. It fixes one event code for all of them and stores
 * the delegate and the delegation involved next to the delegator kept by UserEvent. Subclasses
 * supply only their watcher callback and, for edits, the old delegation.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.delegation.Delegation;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>DelegationSetupChangedEvent</b><br>
 * =================================================================================================================<br>
 *
 * Abstract event used for notifying when the delegation setup of a user changes.
 * For event with 00001_0000000053
 * 
 */
public abstract class DelegationSetupChangedEvent extends UserEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * The other party of the delegation; the delegator is the user held by UserEvent.
	 */
	@Mandatory
	private User delegate;
	/**
	 * Holds the new delegation for additions and edits, and the removed one for removals.
	 */
	@Mandatory
	private Delegation changedDelegation;
	

	// ----------------------------------------------------------------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------------------------------------------------------------
	protected DelegationSetupChangedEvent(AppContext appCtx, Operator operator, User user, User delegate, Delegation changedDelegation) {
		// Every subclass shares this code, so listeners that need to tell them apart must use the
		// callback or the concrete type.
		super(appCtx, operator, "00001_0000000053", user);
		this.delegate = delegate;
		this.changedDelegation = changedDelegation;
	}
	

	public User getDelegate() {
		return delegate;
	}
	
	public Delegation getChangedDelegation() {
		return changedDelegation;
	}
}
