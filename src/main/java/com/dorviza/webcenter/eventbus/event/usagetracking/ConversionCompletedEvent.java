/*
 * A usage-tracking event for a finished conversion, with a fixed category and label.
 * UsageTrackingUtil.getStandardUsageTrackingData writes these into the tracking JSON in place of
 * the values it derives from the event ID.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ConversionCompletedEvent extends EBEvent implements UsageTrackingEvent {

    private static final long serialVersionUID = 1L;

    public ConversionCompletedEvent(final AppContext context, final Operator operator) {
        super(context, operator, "00001_0000000000");
    }

    /**
     * Routes the event to onConversionCompletedEvent on the watcher.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onConversionCompletedEvent(this);
    }

    /**
     * This category is shared with OBGEPreviewCompletedEvent; only the label tells the two apart
     * in the tracking data.
     */
    @Override
    public String getCategory() {
        return "Cloud Convert Service";
    }

    @Override
    public String getEventLabel() {
        return "Conversion completed";
    }
}
