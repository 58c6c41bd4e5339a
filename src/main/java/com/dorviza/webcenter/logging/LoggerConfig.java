package com.dorviza.webcenter.logging;

import java.io.Serial;
import java.io.Serializable;
import java.time.Instant;

/**
 * Configuration settings for a logger.
 *
 * The 'expiresAt' field indicates when the configuration expires.
 * It is null when no expiry is set.
 */
public class LoggerConfig implements Serializable {
	@Serial
	private static final long serialVersionUID = 1L;

    private final LogLevel level;
    /**
     * Not final, unlike level, so setExpiresAt can change the expiry after construction, including
     * resetting it to null for no expiry.
     */
    private Instant expiresAt;


    public LoggerConfig(LogLevel level, Instant expiresAt) {
        this.level = level;
        this.expiresAt = expiresAt;
    }

    /**
     * Creates a config that has no expiry.
     */
    public LoggerConfig(LogLevel level) {
        this(level, null);
    }

    public LogLevel level() {
        return level;
    }

    public Instant expiresAt() {
        return expiresAt;
    }

	public void setExpiresAt(Instant expiresAt) {
		this.expiresAt = expiresAt;
	}

}
