/*
 * Event for a deleted list, holding that list through ListEvent so watchers and getTargetObjectID
 * can still read it. Its import flag is always false, and it is routed to the watcher's
 * onListDeletedEvent.
 */
package com.dorviza.webcenter.eventbus.event.list;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.AppContext;

public class ListDeletedEvent extends ListEvent {
    private static final long serialVersionUID = 1;

    public ListDeletedEvent(AppContext appContext, Operator operator, HistoryVersionComment versionComment,
                            WcList list) {
        super(appContext, operator, "00001_0000000219", versionComment, list);
    }


    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onListDeletedEvent(this);
    }
}
