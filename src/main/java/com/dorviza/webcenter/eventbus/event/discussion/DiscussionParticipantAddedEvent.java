/*
 * Announces participants joining a discussion thread. It hands the object id, the thread and a
 * fixed type id to DiscussionEvent. It keeps two participant lists, those added and those present
 * before the change. Watchers receive it through their participant-added handler.
 */
package com.dorviza.webcenter.eventbus.event.discussion;

import com.dorviza.webcenter.discussions.DiscussionParticipant;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class DiscussionParticipantAddedEvent extends DiscussionEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Both lists carry the Mandatory annotation and are stored by reference as passed in, so later
     * changes by the caller show through the getters.
     */
    @Mandatory
    List<DiscussionParticipant> addedParticipants;

    @Mandatory
    List<DiscussionParticipant> oldParticipants;

    public DiscussionParticipantAddedEvent(AppContext appContext, Operator operator, String objectID, DiscussionThread discussionThread, List<DiscussionParticipant> addedParticipants,
            List<DiscussionParticipant> oldParticipants) {
        super(appContext, operator, objectID, "00001_0000000055", discussionThread);
        this.addedParticipants = addedParticipants;
        this.oldParticipants = oldParticipants;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDiscussionParticipantAddedEvent(this);
    }

    public List<DiscussionParticipant> getAddedParticipants() {
        return addedParticipants;
    }

    public List<DiscussionParticipant> getOldParticipants() {
        return oldParticipants;
    }

}
