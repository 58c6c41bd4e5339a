/*
 * Marks the deletion of an ECPackshots connection. It adds no state and forwards the context,
 * operator, version comment and removed connection to the shared deleted-event base.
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
public class ECPackshotsConnectionDeletedEvent extends AssetManagementConnectionDeletedEvent {
    /** Unique ID for this class */
    private static final long serialVersionUID = 1L;


    /**
     * Constructor
     *
     */
    public ECPackshotsConnectionDeletedEvent(final AppContext context, final Operator operator,
            final HistoryVersionComment versionComment, final DAMConnection damConnection) {
        // The version comment is required here, whereas created events are built without one.
        super(context, operator, versionComment, damConnection);
    }


    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher) {
        // Routes to the ECPackshots-deleted callback; naming another watcher method here would
        // deliver this event to the wrong handler.
        watcher.onECPackshotsConnectionDeletedEvent(this);
    }
}
