/*
 * Records a change to the login tracking automated cleanup settings by holding the properties
 * before and after the change. The bus dispatches it through invokeMatchingEventWatcherMethod to
 * the watcher's onLoginTrackingAutomatedCleanupMinimumAgeDaysChangedEvent, where both property
 * objects are available. getTargetObjectID returns null, so no single target object is named.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.logintracking.LoginTrackingAutomatedCleanupProperties;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class LoginTrackingAutomatedCleanupMinimumAgeDaysChangedEvent extends SystemEvent {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both property objects are stored as the references the caller passed; the constructor does
	 * no comparison or check on them.
	 */
	private LoginTrackingAutomatedCleanupProperties oldAutomatedCleanupProperties;
	private LoginTrackingAutomatedCleanupProperties newAutomatedCleanupProperties;

	public LoginTrackingAutomatedCleanupMinimumAgeDaysChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment,
			LoginTrackingAutomatedCleanupProperties oldAutomatedCleanupProperties,
			LoginTrackingAutomatedCleanupProperties newAutomatedCleanupProperties) {
		super(context, operator, "00001_0000000267", versionComment);
		this.oldAutomatedCleanupProperties = oldAutomatedCleanupProperties;
		this.newAutomatedCleanupProperties = newAutomatedCleanupProperties;
	}

	@Override
	public String getTargetObjectID() {
		return null;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onLoginTrackingAutomatedCleanupMinimumAgeDaysChangedEvent(this);		
	}
	
	/**
	 * These accessors drop the usual get prefix, so callers use oldAutomatedCleanupProperties()
	 * and newAutomatedCleanupProperties().
	 */
	public LoginTrackingAutomatedCleanupProperties oldAutomatedCleanupProperties(){
		return this.oldAutomatedCleanupProperties;
	}
	
	public LoginTrackingAutomatedCleanupProperties newAutomatedCleanupProperties(){
		return this.newAutomatedCleanupProperties;
	}

}
