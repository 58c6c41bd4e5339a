/*
 * Announces that project history offloading has started and carries a single cutoff value in epoch
 * milliseconds. Watchers receive it through onProjectHistoryOffloadingStartedEvent and read the
 * cutoff with getCutoffInEpochMilli. No target object ID is given.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectHistoryOffloadingStartedEvent extends SystemEvent {

	private static final long serialVersionUID = -3459899500187549834L;
	/**
	 * Stored as given: the constructor applies no range check, so zero or a negative value is kept
	 * unchanged.
	 */
	private final long cutoffInEpochMilli;
	
	public ProjectHistoryOffloadingStartedEvent(AppContext appContext, Operator operator, HistoryVersionComment versionComment, long cutoffInEpochMilli) {
		super(appContext, operator, "00001_0000000266", versionComment);
		
		this.cutoffInEpochMilli = cutoffInEpochMilli;
	}

	@Override
	public String getTargetObjectID() {
		return null;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onProjectHistoryOffloadingStartedEvent(this);
	}
	
	public long getCutoffInEpochMilli() {
		return this.cutoffInEpochMilli;
	}
}
