/*
 * A user event that is also a usage-tracking event for a deactivated user. It passes a fixed event
 * ID and the user to UserEvent and reports the category User and the label User deactivated. The
 * active-until subclass reuses all of this and overrides only the watcher dispatch.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.eventbus.event.user.UserEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public class UserDeactivatedEvent extends UserEvent implements UsageTrackingEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Event when a user is deactivated
     */
    public UserDeactivatedEvent(AppContext context, Operator operator, User user) {
        // This event ID is inherited unchanged by UserDeactivatedActiveUntilTimestampChangedEvent.
        super(context, operator, "00001_0000000021", user);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onUserDeactivatedEvent(this);
    }

    @Override
    public String getCategory() {
        return "User";
    }

    @Override
    public String getEventLabel() {
        return "User deactivated";
    }
}
