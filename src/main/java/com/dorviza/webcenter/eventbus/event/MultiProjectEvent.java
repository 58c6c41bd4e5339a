/*
 * Abstract EBEvent subtype that adds no fields or checks. Unlike ProjectEvent it requires no
 * project ID, and each subclass still supplies the watcher dispatch.
 */
package com.dorviza.webcenter.eventbus.event;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class MultiProjectEvent extends EBEvent {
    private static final long serialVersionUID = 1L;

    public MultiProjectEvent(AppContext context, Operator operator, String eventId) {
        super(context, operator, eventId);
    }
}
