/*
 * Event with no payload that signals the start of a search index backup. It passes a fixed
 * identifier string to SystemEvent, reports no target object and dispatches to the watcher's
 * backup handler.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class SearchIndexBackupStartedEvent extends SystemEvent{
    private static final long serialVersionUID = 1L;

    public SearchIndexBackupStartedEvent(AppContext appCtx, Operator operator, HistoryVersionComment versionComment) {
        super(appCtx, operator, "00001_0000000209", versionComment);
    }
    
    @Override
    public String getTargetObjectID() {
        // Returns null because the event holds no object reference.
        return null;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        // Type-specific callback, so watchers need no instanceof checks.
        eventBusWatcher.onSearchIndexBackupStartedEvent(this);
    }

}
