/*
 * Event for a newly created CHILI configuration. It is built with a fresh HistoryVersionComment
 * rather than one from the caller and is dispatched to the watcher's configuration-created
 * handler.
 */
package com.dorviza.webcenter.eventbus.event.chiliconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.chili.ChiliSetup;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class CHILIConfigurationCreatedEvent extends CHILIConfigurationEvent {

    private static final long serialVersionUID = 1L;

    public CHILIConfigurationCreatedEvent(AppContext appContext, Operator operator, ChiliSetup chiliSetup) {
        super(appContext, operator,
                "00001_0000000226",
                new HistoryVersionComment(),
                chiliSetup);
    }

    /**
     * Returns true without running any checks or calling super, so SystemEvent's extra dependency
     * checks are skipped when a configuration is created.
     */
    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onCHILIConfigurationCreatedEvent(this);
    }
}
