/*
 * Event with no payload for a WF engine start. It passes SystemEvent the same identifier string as
 * the WF engine restart and stop events in this package, reports a null target and dispatches to
 * the watcher's start handler.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class WFEngineStartedEvent extends SystemEvent {

    private static final long serialVersionUID = 1L;

    public WFEngineStartedEvent(AppContext appCtx, Operator operator, HistoryVersionComment versionComment) {
        super(appCtx, operator, "00001_0000000167", versionComment);
    }

    @Override
    public String getTargetObjectID() {
        return null;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        // This call is the only thing that sets it apart from the restart and stop events at
        // runtime.
        eventBusWatcher.onWFEngineStartedEvent(this);
    }
}
