/*
 * Signals that a message was added to a discussion thread, using a fixed event ID string and the
 * thread passed in.
 */
package com.dorviza.webcenter.eventbus.event.discussion;

import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class DiscussionMessageAddedEvent extends DiscussionEvent {

	private static final long serialVersionUID = 1L;

	public DiscussionMessageAddedEvent(AppContext appCtx, Operator operator, String projectID, DiscussionThread thread) {
		super(appCtx, operator, projectID, "00001_0000000057", thread);
	}

	/**
	 * Double dispatch: the event picks the watcher callback for its own type, so the watcher
	 * receives it already typed and needs no instanceof checks.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDiscussionMessageAddedEvent(this);
	}

}
