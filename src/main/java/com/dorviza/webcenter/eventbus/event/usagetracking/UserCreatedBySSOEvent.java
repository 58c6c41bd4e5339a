/*
 * A UserCreatedEvent raised for a user created through SSO. It keeps the parent's event ID,
 * category and label, so its tracking data reads "User created". It differs only in sending
 * watchers to onUserCreatedBySSOEvent.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public class UserCreatedBySSOEvent extends UserCreatedEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Event when a user is created based on SSO
     */
    public UserCreatedBySSOEvent(AppContext context, Operator operator, User user) {
        super(context, operator, user);
    }

    /**
     * Overrides the parent's dispatch, so the watcher receives this event through
     * onUserCreatedBySSOEvent, not onUserCreatedEvent.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onUserCreatedBySSOEvent(this);
    }
}
