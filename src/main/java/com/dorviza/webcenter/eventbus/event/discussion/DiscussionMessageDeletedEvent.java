/*
 * Signals that a message was deleted from a discussion thread, with a fixed event ID and the
 * thread it belonged to.
 */
package com.dorviza.webcenter.eventbus.event.discussion;

import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class DiscussionMessageDeletedEvent extends DiscussionEvent {

	private static final long serialVersionUID = 1L;

	public DiscussionMessageDeletedEvent(AppContext appCtx, Operator operator, String projectID, DiscussionThread thread) {
		super(appCtx, operator, projectID, "00001_0000000059", thread);

	}

	/**
	 * The event selects onDiscussionMessageDeletedEvent itself, so adding a new watcher method
	 * never requires a cast on the watcher side.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDiscussionMessageDeletedEvent(this);
	}

}
