/*
 * Event for a cascading list configuration that changed, built with a HistoryVersionComment. It
 * holds both versions: the new one in ListConfigEvent and the old one here. It shares its event ID
 * string with ListConfigChangedByImportEvent, so watchers tell the two apart by the handler
 * called, onListConfigChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.listconfig;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ListConfigChangedEvent extends ListConfigEvent {
    private static final long serialVersionUID = 1;

    /**
     * The configuration before the change; getNewListConfig returns the one stored by the base
     * class.
     */
    @Mandatory
    private final CascadingListConfig oldListConfig;

    public ListConfigChangedEvent(AppContext appContext, Operator operator, HistoryVersionComment versionComment,
                                  CascadingListConfig newListConfig, CascadingListConfig oldListConfig) {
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
        eventBusWatcherAllEvents.onListConfigChangedEvent(this);
    }
}
