/*
 * Event for a newly created list, sent to watchers through onListCreatedEvent. Both constructors
 * pass the same event ID. One takes the caller's version comment and import flag. The other builds
 * a fresh HistoryVersionComment and goes through the shorter ListEvent constructor, which leaves
 * the import flag false.
 */
package com.dorviza.webcenter.eventbus.event.list;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.AppContext;

public class ListCreatedEvent extends ListEvent {
    private static final long serialVersionUID = 1;

    public ListCreatedEvent(AppContext appContext, Operator operator, WcList createdList) {
        super(appContext, operator, "00001_0000000218", new HistoryVersionComment(), createdList);
    }

    public ListCreatedEvent(AppContext appContext, Operator operator, HistoryVersionComment historyVersionComment,
                            WcList createdList, boolean isImport) {
        super(appContext, operator, "00001_0000000218", historyVersionComment, createdList, isImport);
    }

    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onListCreatedEvent(this);
    }
}
