package com.dorviza.webcenter.logging.entry;

import com.dorviza.webcenter.logging.FrameworkType;
import com.dorviza.webcenter.logging.LoggerConfig;

import java.io.Serial;
import java.util.List;

/**
 * A predefined logger entry.
 * Carries both the logger name and its display name.
 * Equality is name-based: two entries are equal if they share the same
 * primary logger name (ROOT equals ROOT, PLATFORM equals PLATFORM, etc.).
 */
public record PredefinedLoggerEntry(
		String name,
		LoggerConfig config,
		FrameworkType framework,

		/** Human-readable name for UI display, e.g. "Root Logger", "Platform" */
		String displayName,

		/** All logger names merged into this entry */
		List<String> loggerNames
) implements LoggerEntry {

	@Serial
	private static final long serialVersionUID = 1L;

	/** Convenience constructor for a predefined logger with a single name */
	public PredefinedLoggerEntry(String name, LoggerConfig config, FrameworkType framework, String displayName) {
		// Single-name form, where loggerNames holds only the entry name itself.
		this(name, config, framework, displayName, List.of(name));
	}

	@Override
	public String type() {
		return "predefined";
	}

	/** Name-based equality: same logger name = same entry */
	@Override
	public boolean equals(Object o) {
		// Compares names only, ignoring case. Config, displayName and loggerNames play no part,
		// and a CustomLoggerEntry with the same name is also equal.
		return o instanceof LoggerEntry other
				&& name != null && name.equalsIgnoreCase(other.name());
	}

	@Override
	public int hashCode() {
		// Lower-cased to agree with the case-insensitive equals. CustomLoggerEntry hashes the same
		// way, so mixed entry types remain consistent.
		return name == null ? 0 : name.toLowerCase().hashCode();
	}
}
