/*
 * A usage-tracking event for a finished OBGE preview. It shares its category string with
 * ConversionCompletedEvent, so only getEventLabel separates the two once UsageTrackingUtil has
 * built the JSON.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class OBGEPreviewCompletedEvent extends EBEvent implements UsageTrackingEvent {

    private static final long serialVersionUID = 1L;

    public OBGEPreviewCompletedEvent(final AppContext context, final Operator operator) {
        super(context, operator, "00001_0000000000");
    }

    /**
     * Routes the event to onOBGEPreviewCompletedEvent on the watcher.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onOBGEPreviewCompletedEvent(this);
    }

    @Override
    public String getCategory() {
        return "Cloud Convert Service";
    }

    @Override
    public String getEventLabel() {
        return "OBGE Preview completed";
    }
}
