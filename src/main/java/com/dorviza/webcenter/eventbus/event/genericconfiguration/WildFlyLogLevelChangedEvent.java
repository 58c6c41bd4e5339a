/*
 * Log-level event for an existing logger whose level moved from oldLevel to a new value. The new
 * level and the optional expiry are kept in the level and expiresAt fields of
 * WildFlyLogLevelEvent. Only the old level is stored here.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.logging.LogLevel;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.time.Instant;

public class WildFlyLogLevelChangedEvent extends WildFlyLogLevelEvent {
    private static final long serialVersionUID = 1L;

    private final LogLevel oldLevel;
    public WildFlyLogLevelChangedEvent(final AppContext appContext, final Operator operator, final HistoryVersionComment versionComment,
                                       final String loggerName, final LogLevel oldLevel, final LogLevel newLevel, final Instant expiresAt) {
        super(appContext, operator, versionComment, loggerName, newLevel, expiresAt);
        this.oldLevel = oldLevel;
    }

    public LogLevel getOldLevel() {
        return this.oldLevel;
    }

    public LogLevel getNewLevel() {
        // Alias for the inherited level, which this constructor fills with newLevel.
        return this.getLevel();
    }

    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onWildFlyLogLevelChangedEvent(this);
    }
}
