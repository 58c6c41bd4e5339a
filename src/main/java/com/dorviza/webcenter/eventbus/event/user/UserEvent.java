/*
 * Abstract root of the user events. It passes context, operator and event code to EBEvent and
 * keeps the user the event concerns. Subclasses fix the code and, when concrete, the watcher
 * callback.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>UserEvent</b><br>
 * =================================================================================================================<br>
 *
 * Abstract base event for events concerning a user.
 * 
 */
public abstract class UserEvent extends EBEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Final, so it is set once in the constructor and read through getUser().
     */
    @Mandatory
    private final User user;


    /**
     * The parameter is named newUser because the before-and-after subclasses pass the post-change
     * user here; getUser() returns it.
     */
    protected UserEvent(AppContext appCtx, Operator operator, String eventId, User newUser) {
        super(appCtx, operator, eventId);
        this.user = newUser;
    }

    
    public User getUser(){
        return this.user;
    }
}
