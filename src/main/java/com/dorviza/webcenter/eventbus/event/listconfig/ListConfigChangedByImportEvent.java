/*
 * Event for a cascading list configuration changed during an import, carrying both the old and the
 * new configuration; ListConfigEvent stores the new one. It takes a MigrationChangeComment where
 * ListConfigChangedEvent takes a HistoryVersionComment. It passes the same event ID string as that
 * class, and it is routed to onListConfigChangedByImportEvent rather than
 * onListConfigChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.listconfig;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ListConfigChangedByImportEvent extends ListConfigEvent {
    private static final long serialVersionUID = 1;

    @Mandatory
    private final CascadingListConfig oldListConfig;

    public ListConfigChangedByImportEvent(AppContext appContext, Operator operator, MigrationChangeComment versionComment,
                                          CascadingListConfig newListConfig, CascadingListConfig oldListConfig) {
        // The MigrationChangeComment is accepted where the base constructor expects a
        // HistoryVersionComment, so it must be that type or a subtype of it.
        super(appContext, operator, "00001_0000000180", versionComment, newListConfig);
        this.oldListConfig = oldListConfig;
    }

    public CascadingListConfig getOldListConfig() {
        return oldListConfig;
    }

    public CascadingListConfig getNewListConfig() {
        return getListConfig();
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onListConfigChangedByImportEvent(this);
    }
}
