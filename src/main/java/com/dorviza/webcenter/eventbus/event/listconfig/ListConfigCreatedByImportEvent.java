/*
 * Event for a cascading list configuration created through an import, built from a
 * MigrationChangeComment. It shares its event ID string with ListConfigCreatedEvent. Watchers
 * receive it through onListConfigCreatedByImportEvent, so the handler called, not the ID,
 * separates the two.
 */
package com.dorviza.webcenter.eventbus.event.listconfig;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ListConfigCreatedByImportEvent extends ListConfigEvent {
    private static final long serialVersionUID = 1;

    public ListConfigCreatedByImportEvent(AppContext appContext, Operator operator,
                                          MigrationChangeComment migrationChangeComment, CascadingListConfig listConfig) {
        super(appContext, operator, "00001_0000000181", migrationChangeComment, listConfig);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onListConfigCreatedByImportEvent(this);
    }
}
