/*
 * A usage-tracking event for a user login, with the fixed category Login and the label Log in.
 * UsageTrackingUtil.getLoginUsageTrackingData turns it into JSON and adds the count of logged-in
 * users on top.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class LoginEvent extends EBEvent implements UsageTrackingEvent {

    private static final long serialVersionUID = 1L;

    public LoginEvent(AppContext context, Operator operator) {
        super(context, operator, "00001_0000000000");
    }

    /**
     * Routes the event to onLoginEvent on the given watcher.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onLoginEvent(this);
    }

    @Override
    public String getCategory() {
        return "Login";
    }

    @Override
    public String getEventLabel() {
        return "Log in";
    }
}
