/*
 * Before-and-after event for a change of a user's function. The old user goes to DuoUserEvent and
 * the new user to UserEvent under a fixed event code. Watchers receive the event through
 * onUserFunctionChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>UserFunctionChangedEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired when user's function is changed
 * 
 */
public class UserFunctionChangedEvent extends DuoUserEvent {

    /**
     * oldUser is the state before the change and newUser the state after; getUser() returns
     * newUser.
     */
    public UserFunctionChangedEvent(AppContext appCtx, Operator operator, User oldUser, User newUser) {
        super(appCtx, operator, "00001_0000000245", oldUser, newUser);
    }

    
    /**
     * Double dispatch to the function-change callback.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onUserFunctionChangedEvent(this);
    }
}
