package com.dorviza.webcenter.filestore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The configuration values of an accessor as the audit trail shows them: per field its current
 * value, and its old value when it changed.
 */
public class AccessorAuditTrailValues {

	private final Map<String, DiffValWrapper> vals = new LinkedHashMap<>();

	public void addCurrentValue(String field, String currentValue) {
		vals.put(field, new DiffValWrapper(currentValue, null));
	}

	public void addDiffValue(String field, String currentValue, String oldValue) {
		vals.put(field, new DiffValWrapper(currentValue, oldValue));
	}

	public Map<String, DiffValWrapper> getValsMap() {
		return vals;
	}

	public static class DiffValWrapper {
		private final String currentValue;
		private final String oldValue;

		DiffValWrapper(String currentValue, String oldValue) {
			this.currentValue = currentValue;
			this.oldValue = oldValue;
		}

		public String getCurrentValue() {
			return currentValue;
		}

		public Optional<String> getOldValue() {
			return Optional.ofNullable(oldValue);
		}
	}
}
