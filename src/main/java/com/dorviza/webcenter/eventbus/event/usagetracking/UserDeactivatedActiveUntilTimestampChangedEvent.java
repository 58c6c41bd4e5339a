/*
 * A UserDeactivatedEvent raised when a user's active-until timestamp changes. It inherits the
 * deactivation event ID, category and label, so its tracking data reads "User deactivated". It is
 * dispatched to a watcher method of its own.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public class UserDeactivatedActiveUntilTimestampChangedEvent extends UserDeactivatedEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Event fired when the active until timestamp of a user changes
     */
    public UserDeactivatedActiveUntilTimestampChangedEvent(AppContext context, Operator operator, User user) {
        super(context, operator, user);
    }

    /**
     * Sends the event to onUserActiveUntilTimestampChangedEvent instead of onUserDeactivatedEvent.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onUserActiveUntilTimestampChangedEvent(this);
    }
}
