/*
 * Event announcing a change of a user's type, carrying the user before and after the change;
 * watchers are dispatched to onUserTypeChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public class UserTypeChangedEvent extends DuoUserEvent
{
    private static final long serialVersionUID = 1L;

    public UserTypeChangedEvent(final AppContext context,
                                final Operator operator,
                                final User oldUser,
                                final User user)
    {
        // The old user is passed to DuoUserEvent before the new one, in the same order as this
        // constructor's parameters.
        super(context, operator, "00001_0000000183", oldUser, user);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher)
    {
        watcher.onUserTypeChangedEvent(this);
    }
}
