/*
 * Event raised when a list's data is deleted, with the list itself kept by ListEvent. Its
 * constructor uses the shorter base form, so isImport is always false. Watchers receive it through
 * onListDataDeletedEvent.
 */
package com.dorviza.webcenter.eventbus.event.list;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.AppContext;

public class ListDataDeletedEvent extends ListEvent {
    private static final long serialVersionUID = 1;

    public ListDataDeletedEvent(AppContext appContext, Operator operator, HistoryVersionComment versionComment, WcList list) {
        super(appContext, operator, "00001_0000000220", versionComment, list);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onListDataDeletedEvent(this);
    }
}
