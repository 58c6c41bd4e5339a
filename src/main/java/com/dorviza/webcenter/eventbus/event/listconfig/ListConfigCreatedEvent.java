/*
 * Event for a newly created cascading list configuration. The constructor supplies a fresh
 * HistoryVersionComment, so callers pass only the context, operator and configuration. Watchers
 * receive it through onListConfigCreatedEvent.
 */
package com.dorviza.webcenter.eventbus.event.listconfig;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ListConfigCreatedEvent extends ListConfigEvent {
    private static final long serialVersionUID = 1;

    public ListConfigCreatedEvent(AppContext appContext, Operator operator, CascadingListConfig listConfig) {
        super(appContext, operator, "00001_0000000181", new HistoryVersionComment(), listConfig);
    }

    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onListConfigCreatedEvent(this);
    }
}
