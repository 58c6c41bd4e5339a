/*
 * Describes removal of a named configuration: it carries only that configuration, under an
 * activity ID no other event here uses, and dispatches to the watcher's delete handler.
 */
package com.dorviza.webcenter.eventbus.event.namedconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class NamedConfigurationDeletedEvent extends NamedConfigurationEvent {
    private static final long serialVersionUID = 1L;

    public NamedConfigurationDeletedEvent(AppContext appCtx, Operator operator, HistoryVersionComment versionComment, NamedConfiguration namedConfiguration) {
        super(appCtx, operator,"00001_0000000206", versionComment, namedConfiguration);
    }

    /**
     * No references or metadata are kept, so handlers get only the configuration and the inherited
     * event data.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onNamedConfigurationDeletedEvent(this);
    }

}
