/*
 * Event for a newly created ECPackshots connection. It has no fields of its own and hands the
 * context, operator and connection to the shared created-event base.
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
public class ECPackshotsConnectionCreatedEvent extends AssetManagementConnectionCreatedEvent {
    /** Unique ID for this class */
    private static final long serialVersionUID = 1L;


    /**
     * Constructor
     *
     */
    public ECPackshotsConnectionCreatedEvent(final AppContext context, final Operator operator,
            final DAMConnection damConnection) {
        // Created events take no version comment, unlike the deleted and changed connection
        // events.
        super(context, operator, damConnection);
    }


    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher) {
        // Passing this gives the watcher the concrete type, so a caller holding only the base
        // event still reaches the ECPackshots-created handler.
        watcher.onECPackshotsConnectionCreatedEvent(this);
    }
}
