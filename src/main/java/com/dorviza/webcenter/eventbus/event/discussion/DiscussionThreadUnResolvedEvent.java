/*
 * Counterpart of the resolved event for a thread marked unresolved: it forwards the object id, the
 * thread and its own type id to DiscussionEvent, keeps no extra state, and dispatches to the
 * watcher's thread-unresolved handler.
 */
package com.dorviza.webcenter.eventbus.event.discussion;

import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class DiscussionThreadUnResolvedEvent extends DiscussionEvent {

    private static final long serialVersionUID = 1L;

    public DiscussionThreadUnResolvedEvent(AppContext appContext, Operator operator, String objectID, DiscussionThread discussionThread) {
        super(appContext, operator, objectID, "00001_0000000214", discussionThread);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDiscussionThreadUnResolvedEvent(this);
    }
}
