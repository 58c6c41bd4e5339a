/*
 * Event for a newly created WCR connection. It has no state of its own and gives the context,
 * operator and connection to the created-event base.
 */
package com.dorviza.webcenter.eventbus.event.assetmanagementconn;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This class represents the event that created a new object.
 *
 */
public class WCRConnectionCreatedEvent extends AssetManagementConnectionCreatedEvent {
    /** Unique ID for this class */
    private static final long serialVersionUID = 1L;


    /**
     * Constructor
     *
     */
    public WCRConnectionCreatedEvent(final AppContext context, final Operator operator,
            final DAMConnection damConnection) {
        // A created event takes no version comment.
        super(context, operator, damConnection);
    }


    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher) {
        // Picks the WCR-created watcher callback for this concrete type.
        watcher.onWCRConnectionCreatedEvent(this);
    }
}
