/*
 * Log-level event for a newly added logger level. It stores the level and the optional expiry in
 * WildFlyLogLevelEvent, and adds only a getNewLevel alias and the dispatch to the watcher's
 * created handler.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.logging.LogLevel;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.time.Instant;

public class WildFlyLogLevelCreatedEvent extends WildFlyLogLevelEvent {
    private static final long serialVersionUID = 1L;
    
    public WildFlyLogLevelCreatedEvent(final AppContext appContext, final Operator operator, final HistoryVersionComment versionComment,
                                       final String loggerName, final LogLevel newLevel, final Instant expiresAt) {
        // expiresAt may be null, and the base getter then returns an empty Optional.
        super(appContext, operator, versionComment, loggerName, newLevel, expiresAt);
    }

    public LogLevel getNewLevel() {
        // Returns the same value as getLevel().
        return this.getLevel();
    }

    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onWildFlyLogLevelCreatedEvent(this);
    }
}
