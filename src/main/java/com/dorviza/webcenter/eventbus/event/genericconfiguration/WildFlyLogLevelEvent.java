/*
 * Abstract base for the WildFly log-level created, changed and removed events. It holds a logger
 * name, one level and an optional expiry instant. It passes SystemEvent one identifier string that
 * every subclass shares and reports no target object. Each subclass decides whether level means
 * the new level or the old one.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.logging.LogLevel;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.time.Instant;
import java.util.Optional;

public abstract class WildFlyLogLevelEvent extends SystemEvent {
    private static final long serialVersionUID = 1L;
    
    @Mandatory
    private final String loggerName;

    private final LogLevel level;
    /**
     * Nullable: null means no expiry, and it is what the five-argument constructor stores.
     */
    private final Instant expiresAt;

    protected WildFlyLogLevelEvent(final AppContext appContext, final Operator operator, final HistoryVersionComment versionComment, final String loggerName, final LogLevel level) {
      this(appContext, operator, versionComment, loggerName, level, null);
    }

    protected WildFlyLogLevelEvent(final AppContext appContext, final Operator operator, final HistoryVersionComment versionComment,
                                   final String loggerName, final LogLevel level, final Instant expiresAt) {
        super(appContext, operator, "00001_0000000269", versionComment);

        this.loggerName = loggerName;
        this.level = level;
        this.expiresAt = expiresAt;
    }

    @Override
    public String getTargetObjectID() {
        return null;
    }

    public String getLoggerName() {
        return this.loggerName;
    }

    public LogLevel getLevel() {
        return this.level;
    }

    public  Optional<Instant> getExpiresAt() {
        // Wraps the nullable field so callers never receive null. The Optional is empty when no
        // expiry was given, as for removed events.
        return Optional.ofNullable(this.expiresAt);
    }

}
