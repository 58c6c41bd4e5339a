/*
 * Event for a changed CHILI configuration. It holds the previous ChiliSetup here and passes the
 * new one to CHILIConfigurationEvent, so the target object ID comes from the new setup. It
 * dispatches to the watcher's configuration-changed handler.
 */
package com.dorviza.webcenter.eventbus.event.chiliconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.chili.ChiliSetup;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class CHILIConfigurationChangedEvent extends CHILIConfigurationEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    private final ChiliSetup oldChiliSetup;

    public CHILIConfigurationChangedEvent(AppContext appContext, Operator operator, HistoryVersionComment versionComment, ChiliSetup oldSetup, ChiliSetup newSetup) {
        super(appContext, operator,
                "00001_0000000228",
                versionComment,
                newSetup);

        this.oldChiliSetup = oldSetup;
    }

    public ChiliSetup getOldChiliSetup() {
        return oldChiliSetup;
    }

    public ChiliSetup getNewChiliSetup() {
        return getSetup();
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onCHILIConfigurationChangedEvent(this);
    }

}
