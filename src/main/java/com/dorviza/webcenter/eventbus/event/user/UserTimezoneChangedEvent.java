/*
 * Event announcing a change of a user's timezone, carrying both the old and the new User; a
 * watcher that receives it is routed to its onTimezoneChangedEvent handler.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public class UserTimezoneChangedEvent extends DuoUserEvent
{
    private static final long serialVersionUID = 1L;

    public UserTimezoneChangedEvent(final AppContext context,
                              final Operator operator,
                              User oldUser,
                              User newUser)
    {
        // The event ID is fixed here, so callers supply only context, operator and the two user
        // states.
        super(context, operator, "00001_0000000262", oldUser, newUser);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher)
    {
        watcher.onTimezoneChangedEvent(this);
    }
}
