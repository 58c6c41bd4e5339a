package com.dorviza.webcenter.logging;

import com.dorviza.webcenter.logging.entry.PredefinedLoggerEntry;

import java.util.List;
import java.util.Optional;

/**
 * Predefined loggers, each grouping one or more logger names
 * under a single display name.
 */
public enum PredefinedLogger {

	ROOT("ROOT", "Root Logger"),
	/**
	 * The first name in each list is the primary name and becomes the entry name.
	 */
	PLATFORM(List.of("com.dorviza.webcenter", "com.dorviza.wcr"), "Platform"),
	SQL_QUERIES(List.of("com.dorviza.webcenter.src.util.Statement", "com.dorviza.webcenter.util.WCRQuery"), "SQL Queries"),
	WORKFLOW(List.of("com.dorviza.webcenter.wfe", "com.dorviza.wf"), "Workflow Engine"),
	;

	private final List<String> loggerNames;
	private final String displayName;

	PredefinedLogger(String loggerName, String displayName) {
		this.loggerNames = List.of(loggerName);
		this.displayName = displayName;
	}

	PredefinedLogger(List<String> loggerNames, String displayName) {
		this.loggerNames = loggerNames;
		this.displayName = displayName;
	}

	/** Primary logger name (the first one, used as the entry name) */
	public String primaryName() {
		// Every constant has at least one name, so get(0) does not throw for any of them.
		return loggerNames.get(0);
	}

	/** All logger names of this predefined logger */
	public List<String> loggerNames() {
		return loggerNames;
	}

	/** Human-readable name for UI display */
	public String displayName() {
		return displayName;
	}

	/** Create an entry from this predefined logger */
	public PredefinedLoggerEntry toEntry(LoggerConfig config) {
		// The entry is named by the primary name, so entries built from the same constant compare
		// equal. The framework is always WILDFLY.
		return new PredefinedLoggerEntry(
				primaryName(), config, FrameworkType.WILDFLY, displayName, loggerNames);
	}

	/** Lookup a predefined logger by any of its names */
	public static Optional<PredefinedLogger> findByName(String loggerName) {
		// The first match in declaration order wins. List.contains makes matching exact and
		// case-sensitive, unlike entry equality, which ignores case.
		for (PredefinedLogger p : values()) {
			if (p.loggerNames.contains(loggerName)) {
				return Optional.of(p);
			}
		}
		return Optional.empty();
	}

	/** Check if a name corresponds to any predefined logger */
	public static boolean isPredefined(String loggerName) {
		return findByName(loggerName).isPresent();
	}
}
