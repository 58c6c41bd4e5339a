/*
 * Delegation event for a removed delegation. It reuses the parent's fields, so the removed
 * delegation is what getChangedDelegation() returns. Only the watcher callback sets it apart from
 * the added and modified variants.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.delegation.Delegation;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>DelegationRemovedEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired when a delegation setup for a delegator is removed.
 * 
 */
public class DelegationRemovedEvent extends DelegationSetupChangedEvent {
	private static final long serialVersionUID = 1L;

	
	/**
	 * removedDelegation fills the parent's changedDelegation slot; no separate field holds it.
	 */
	public DelegationRemovedEvent(AppContext appCtx, Operator operator, User user, User delegate,  Delegation removedDelegation) {
		super(appCtx, operator, user, delegate, removedDelegation);
	}

	
	/**
	 * Dispatches to the removal callback.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDelegationRemovedEvent(this);
	}	
}
