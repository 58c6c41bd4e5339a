/*
 * Signals that a discussion thread was started, passing a fixed event ID and the new thread up to
 * DiscussionEvent.
 */
package com.dorviza.webcenter.eventbus.event.discussion;

import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class DiscussionThreadStartedEvent extends DiscussionEvent {

	private static final long serialVersionUID = 1L;

	public DiscussionThreadStartedEvent(AppContext appCtx, Operator operator, String projectID, DiscussionThread thread) {
		super(appCtx, operator, projectID, "00001_0000000054", thread);
	}

	/**
	 * Routing is decided here by the concrete class, so each watcher sees this event only through
	 * onDiscussionThreadStartedEvent.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDiscussionThreadStartedEvent(this);
	}

}
