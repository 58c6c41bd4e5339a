/*
 * Event raised with an integer age when the cleanup tool starts. It passes a fixed identifier
 * string and the given version comment to SystemEvent, reports no target object ID, and dispatches
 * itself to the watcher's onCleanupToolStartedEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class CleanupToolStartedEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private final int age;

	public CleanupToolStartedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, int age) {
		// This is the same identifier string that CleanupToolStoppedEvent passes, so both cleanup
		// events share it.
		super(context, operator, "00001_0000000168", versionComment);
		this.age = age;
	}

	public int getAge() {
		return age;
	}

	@Override
	public String getTargetObjectID() {
		return null;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onCleanupToolStartedEvent(this);
	}
}
