/*
 * Signals that a whole discussion thread was deleted, passing a fixed event ID and the thread up
 * to DiscussionEvent.
 */
package com.dorviza.webcenter.eventbus.event.discussion;

import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class DiscussionThreadDeletedEvent extends DiscussionEvent {

	private static final long serialVersionUID = 1L;

	public DiscussionThreadDeletedEvent(AppContext appCtx, Operator operator, String projectID, DiscussionThread thread) {
		super(appCtx, operator, projectID, "00001_0000000056", thread);
	}

	/**
	 * The event calls its own typed callback on the watcher, so the watcher needs no type test to
	 * tell thread deletions from other discussion events.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDiscussionThreadDeletedEvent(this);
	}

}
