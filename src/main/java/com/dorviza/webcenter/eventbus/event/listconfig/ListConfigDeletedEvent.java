/*
 * Event for a deleted cascading list configuration, holding it through ListConfigEvent with a
 * version comment supplied by the caller. It has its own event ID string and dispatches to the
 * watcher's onListConfigDeletedEvent. Unlike the creation event, it leaves the extra dependency
 * check hook to the base class.
 */
package com.dorviza.webcenter.eventbus.event.listconfig;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ListConfigDeletedEvent extends ListConfigEvent {
    private static final long serialVersionUID = 1;

    public ListConfigDeletedEvent(AppContext appContext, Operator operator, HistoryVersionComment versionComment,
                                  CascadingListConfig listConfig) {
        super(appContext, operator, "00001_0000000182", versionComment, listConfig);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onListConfigDeletedEvent(this);
    }
}
