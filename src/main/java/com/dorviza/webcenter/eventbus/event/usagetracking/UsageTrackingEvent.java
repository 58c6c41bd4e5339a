/*
 * Gives UsageTrackingUtil the category, label, event ID and operator it writes into tracking JSON.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.notification.Operator;

public interface UsageTrackingEvent {
    String getCategory();
    String getEventLabel();
    String getEventId();
    Operator getOperator();
}
