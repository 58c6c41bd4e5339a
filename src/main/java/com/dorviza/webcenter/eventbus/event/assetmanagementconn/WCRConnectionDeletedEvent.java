/*
 * Signals that a WCR connection was deleted. It carries the context, operator, a version comment
 * and the removed connection through the deleted-event base and adds no fields.
 */
package com.dorviza.webcenter.eventbus.event.assetmanagementconn;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This class represents the event that deleted an existing object.
 *
 */
public class WCRConnectionDeletedEvent extends AssetManagementConnectionDeletedEvent {
    /** Unique ID for this class */
    private static final long serialVersionUID = 1L;


    /**
     * Constructor
     *
     */
    public WCRConnectionDeletedEvent(final AppContext context, final Operator operator,
            final HistoryVersionComment versionComment, final DAMConnection damConnection) {
        // The constructor does nothing beyond this superclass call.
        super(context, operator, versionComment, damConnection);
    }


    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher) {
        // Routes this event to the WCR-deleted watcher handler, which keeps the choice of callback
        // inside the event class.
        watcher.onWCRConnectionDeletedEvent(this);
    }
}
