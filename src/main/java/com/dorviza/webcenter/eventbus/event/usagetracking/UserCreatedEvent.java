/*
 * A user event that is also a usage-tracking event for a newly created user. It passes a fixed
 * event ID and the user to UserEvent and reports the category User and the label User created. The
 * SSO variant inherits all of this and changes only the dispatch.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.eventbus.event.user.UserEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public class UserCreatedEvent extends UserEvent implements UsageTrackingEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Event when a user is created
     */
    public UserCreatedEvent(AppContext context, Operator operator, User user) {
        // The fixed event ID is also what setCommonEventProperties uses to look up the derived
        // category and name.
        super(context, operator, "00001_0000000016", user);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onUserCreatedEvent(this);
    }

    @Override
    public String getCategory() {
        return "User";
    }

    @Override
    public String getEventLabel() {
        return "User created";
    }
}
