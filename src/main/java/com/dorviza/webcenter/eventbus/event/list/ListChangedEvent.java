/*
 * Event for a list that changed, carrying both the list before the change and the list after it.
 * The new list is stored by ListEvent and read back through getNewList, while the old one is kept
 * here. Dispatch goes through invokeMatchingEventWatcherMethod, which hands this event to the
 * watcher's onListChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.list;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.AppContext;

public class ListChangedEvent extends ListEvent {
    private static final long serialVersionUID = 1;

    /**
     * Snapshot of the list as it was before the change; the base class holds the changed one.
     */
    @Mandatory
    private final WcList oldList;

    public ListChangedEvent(AppContext appContext, Operator operator, HistoryVersionComment versionComment,
                            WcList oldList, WcList newList, boolean isImport) {
        // Only the new list and the import flag go to the base class, so the new list is the one
        // getTargetObjectID reports.
        super(appContext, operator, "00001_0000000236", versionComment, newList, isImport);
        this.oldList = oldList;
    }

    public WcList getOldList() {
        return oldList;
    }

    public WcList getNewList() {
        return getList();
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onListChangedEvent(this);
    }
}
