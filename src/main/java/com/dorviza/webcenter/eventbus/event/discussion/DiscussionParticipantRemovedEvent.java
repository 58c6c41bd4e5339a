/*
 * Announces participants leaving a discussion thread. It passes the object id, the thread and a
 * fixed type id to DiscussionEvent. It keeps the removed participants and the list as it stood
 * before removal. Watchers receive it through their participant-removed handler.
 */
package com.dorviza.webcenter.eventbus.event.discussion;

import com.dorviza.webcenter.discussions.DiscussionParticipant;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class DiscussionParticipantRemovedEvent extends DiscussionEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    List<DiscussionParticipant> removedParticipants;

    @Mandatory
    List<DiscussionParticipant> oldParticipants;

    public DiscussionParticipantRemovedEvent(AppContext appContext, Operator operator, String objectID, DiscussionThread discussionThread,
            List<DiscussionParticipant> removedParticipants, List<DiscussionParticipant> oldParticipants) {
        // Uses the same type id as DiscussionParticipantAddedEvent, so the two kinds are told
        // apart only by their class and by the watcher method each calls, not by the id.
        super(appContext, operator, objectID, "00001_0000000055", discussionThread);
        this.removedParticipants = removedParticipants;
        this.oldParticipants = oldParticipants;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDiscussionParticipantRemovedEvent(this);
    }

    public List<DiscussionParticipant> getRemovedParticipants() {
        return removedParticipants;
    }

    public List<DiscussionParticipant> getOldParticipants() {
        return oldParticipants;
    }

}
