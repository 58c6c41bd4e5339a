/*
 * Signals that a scheduled date or time has been reached for a rule in a project, carrying the
 * rule id and the moment reached.
 */
package com.dorviza.webcenter.ruleengine.event;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.Timestamp;

/**
 * System trigger event. It occurs when a certain date/time is reached.
 */
public class DateTimeReachedEvent extends ProjectEvent {

    private static final long serialVersionUID = 1L;
    private String ruleId;
    private Timestamp time;

    public DateTimeReachedEvent(AppContext context, String projectId, String ruleId, Timestamp time) {
        // Every instance is attributed to the same fixed system operator, since no user raises
        // this event.
        super(context, new Operator("SYSTEM_000000001"), projectId);
        this.ruleId = ruleId;
        this.time = time;
    }

    public String getRuleId() {
        return ruleId;
    }

    public Timestamp getTime() {
        return time;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        // Dispatching to an all-events watcher always throws, so this event cannot be delivered
        // through that path.
        throw new UnsupportedOperationException();
    }
}
