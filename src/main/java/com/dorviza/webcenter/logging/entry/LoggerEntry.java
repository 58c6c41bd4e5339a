package com.dorviza.webcenter.logging.entry;

import com.dorviza.webcenter.logging.FrameworkType;
import com.dorviza.webcenter.logging.LogLevel;
import com.dorviza.webcenter.logging.LoggerConfig;
import com.dorviza.webcenter.logging.PredefinedLogger;

import java.io.Serializable;

/**
 * Base interface for all logger entry types.
 * Implemented by records that define their own equality:
 *   - PredefinedLoggerEntry: name-based
 *   - CustomLoggerEntry: name-based
 */
public sealed interface LoggerEntry extends Serializable
		permits PredefinedLoggerEntry, CustomLoggerEntry {

	String name();
	LoggerConfig config();
	FrameworkType framework();

	/** Discriminator of the entry type */
	String type();

	default LogLevel level() {
		return config().level();
	}

	/**
	 * An exact match on any PredefinedLogger name gives an entry named by the primary name, e.g.
	 * "com.dorviza.wcr" becomes "com.dorviza.webcenter". Any other name gives a custom WILDFLY entry.
	 */
	static LoggerEntry resolve(String name, LoggerConfig config) {
		return PredefinedLogger.findByName(name)
				.<LoggerEntry>map(p -> p.toEntry(config))
				.orElseGet(() -> new CustomLoggerEntry(name, config, FrameworkType.WILDFLY));
	}
}
