/*
 * Log-level event for a removed logger level. It records the level that was in place, with no
 * expiry, and dispatches to the watcher's removed handler.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.logging.LogLevel;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class WildFlyLogLevelRemovedEvent extends WildFlyLogLevelEvent {
    private static final long serialVersionUID = 1L;
    
    public WildFlyLogLevelRemovedEvent(final AppContext appContext, final Operator operator, final HistoryVersionComment versionComment,
                                       final String loggerName, final LogLevel oldLevel) {
        // Uses the constructor without an expiry, so getExpiresAt() is always empty. oldLevel goes
        // into the base level field.
        super(appContext, operator, versionComment, loggerName, oldLevel);
    }

    public LogLevel getOldLevel() {
        // Alias for getLevel(), which holds the old level in this event.
        return this.getLevel();
    }

    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onWildFlyLogLevelRemovedEvent(this);
    }
}
