/*
 * Describes an update to an ECUsageTracking connection. It stores nothing itself and passes a
 * version comment plus the previous and updated connection to the shared changed-event base.
 */
package com.dorviza.webcenter.eventbus.event.assetmanagementconn;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This class represents the event that updated an existing object.
 *
 */
public class ECUsageTrackingConnectionChangedEvent extends AssetManagementConnectionChangedEvent {
    /** Unique ID for this class */
    private static final long serialVersionUID = 1L;


    /**
     * Constructor
     *
     */
    public ECUsageTrackingConnectionChangedEvent(final AppContext context, final Operator operator,
            final HistoryVersionComment versionComment, final DAMConnection oldDAMConnection,
            final DAMConnection newDAMConnection) {
        // The old connection comes before the new one. Both share the DAMConnection type, so the
        // compiler cannot catch a swapped pair.
        super(context, operator, versionComment, oldDAMConnection, newDAMConnection);
    }


    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher) {
        // Dispatches to the ECUsageTracking-changed watcher callback with the concrete event type.
        watcher.onECUsageTrackingConnectionChangedEvent(this);
    }
}
