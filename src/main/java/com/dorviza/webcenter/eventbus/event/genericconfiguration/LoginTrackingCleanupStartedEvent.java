/*
 * Wraps a LoginTrackingCleanupRequest in a SystemEvent so the cleanup it describes can travel over
 * the event bus. The constructor stores the request, and the watcher reached through
 * onLoginTrackingCleanupStartedEvent reads it back with getRequest. No target object ID is given.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.logintracking.LoginTrackingCleanupRequest;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event that can be triggered to start a Login Tracking Cleanup described by the given request.
 */
public class LoginTrackingCleanupStartedEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;
	@Mandatory
	private final LoginTrackingCleanupRequest request;

	public LoginTrackingCleanupStartedEvent(AppContext context, Operator operator, LoginTrackingCleanupRequest request, HistoryVersionComment versionComment) {
		// The request comes before the version comment in this parameter list, unlike the other
		// constructors in this package.
		super(context, operator, "00001_0000000261", versionComment);
		this.request = request;
	}

	public LoginTrackingCleanupRequest getRequest() {
		return request;
	}

	@Override
	public String getTargetObjectID() {
		return null;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onLoginTrackingCleanupStartedEvent(this);
	}
}
