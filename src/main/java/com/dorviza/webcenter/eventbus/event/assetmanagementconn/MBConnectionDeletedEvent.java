/*
 * Signals that an MB connection was deleted. The class adds nothing beyond its type and lets the
 * deleted-event base hold the context, operator, version comment and removed connection.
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
public class MBConnectionDeletedEvent extends AssetManagementConnectionDeletedEvent {
    /** Unique ID for this class */
    private static final long serialVersionUID = 1L;


    /**
     * Constructor
     *
     */
    public MBConnectionDeletedEvent(final AppContext context, final Operator operator,
            final HistoryVersionComment versionComment, final DAMConnection damConnection) {
        // The arguments pass through unchanged and in declaration order.
        super(context, operator, versionComment, damConnection);
    }


    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher) {
        // Each subclass names its own callback, and this one must stay the MB-deleted handler.
        watcher.onMBConnectionDeletedEvent(this);
    }
}
