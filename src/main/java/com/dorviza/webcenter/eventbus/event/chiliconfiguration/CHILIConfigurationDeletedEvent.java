/*
 * Event for a deleted CHILI configuration, carrying the operator, a version comment from the
 * caller and the removed ChiliSetup, whose object ID becomes the event target. Dispatch hands it
 * to the watcher's configuration-deleted handler.
 */
package com.dorviza.webcenter.eventbus.event.chiliconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.chili.ChiliSetup;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class CHILIConfigurationDeletedEvent extends CHILIConfigurationEvent {

    private static final long serialVersionUID = 1L;

    public CHILIConfigurationDeletedEvent(AppContext appContext, Operator operator, HistoryVersionComment versionComment, ChiliSetup chiliSetup) {
        super(appContext, operator,
                "00001_0000000227",
                versionComment,
                chiliSetup);
    }

    /**
     * Passes itself to the watcher method declared for this event type.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onCHILIConfigurationDeletedEvent(this);
    }

}
