/*
 * Describes an update to an MB connection. It keeps no state of its own and forwards a version
 * comment, along with the connection before and after the change, to the changed-event base.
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
public class MBConnectionChangedEvent extends AssetManagementConnectionChangedEvent {
    /** Unique ID for this class */
    private static final long serialVersionUID = 1L;


    /**
     * Constructor
     *
     */
    public MBConnectionChangedEvent(final AppContext context, final Operator operator,
            final HistoryVersionComment versionComment, final DAMConnection oldDAMConnection,
            final DAMConnection newDAMConnection) {
        // Both connection arguments share one type, so an old/new swap would compile without
        // error.
        super(context, operator, versionComment, oldDAMConnection, newDAMConnection);
    }


    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher) {
        // Hands this event to the MB-changed watcher method.
        watcher.onMBConnectionChangedEvent(this);
    }
}
