/*
 * Signals that an ECUsageTracking connection was deleted. It carries the context, operator, a
 * version comment and the removed connection through the deleted-event base without adding state.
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
public class ECUsageTrackingConnectionDeletedEvent extends AssetManagementConnectionDeletedEvent {
    /** Unique ID for this class */
    private static final long serialVersionUID = 1L;


    /**
     * Constructor
     *
     */
    public ECUsageTrackingConnectionDeletedEvent(final AppContext context, final Operator operator,
            final HistoryVersionComment versionComment, final DAMConnection damConnection) {
        // Takes the same four arguments, in the same order, as the other connection deleted
        // events.
        super(context, operator, versionComment, damConnection);
    }


    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher) {
        // The event, not its caller, picks the ECUsageTracking-deleted callback on the watcher,
        // which is double dispatch.
        watcher.onECUsageTrackingConnectionDeletedEvent(this);
    }
}
