/*
 * Holds a logger entry for a name that matches no predefined logger, reporting the type "custom".
 * Its equality compares names ignoring case against any LoggerEntry, including predefined ones.
 */
package com.dorviza.webcenter.logging.entry;

import com.dorviza.webcenter.logging.FrameworkType;
import com.dorviza.webcenter.logging.LoggerConfig;

import java.io.Serial;

/**
 * A custom (non-predefined) logger entry.
 * Equality is name-based.
 */
public record CustomLoggerEntry(
		String name,
		LoggerConfig config,
		FrameworkType framework
) implements LoggerEntry {

	@Serial
	private static final long serialVersionUID = 1L;

	@Override
	public String type() {
		return "custom";
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LoggerEntry other
				&& name != null && name.equalsIgnoreCase(other.name());
	}

	@Override
	public int hashCode() {
		// The name is lower-cased so the hash agrees with the case-insensitive equals: "ROOT" and
		// "root" hash alike. A null name hashes to 0.
		return name == null ? 0 : name.toLowerCase().hashCode();
	}
}
