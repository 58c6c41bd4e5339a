package com.dorviza.webcenter.smartnames;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The outcome of resolving one smart name: its values, no value at all (not resolved), or the
 * marker that the smart name is to be left as it is.
 */
public class SmartNameResult implements Serializable {

	private static final long serialVersionUID = -1528845018306338616L;

	private final List<String> resolvedValues;
	private final boolean ignoredSmartName;

	private SmartNameResult(List<String> resolvedValues, boolean ignoredSmartName) {
		this.resolvedValues = resolvedValues;
		this.ignoredSmartName = ignoredSmartName;
	}

	public static SmartNameResult withValues(Collection<String> values) {
		return new SmartNameResult(new ArrayList<>(values), false);
	}

	public static SmartNameResult notResolved() {
		return new SmartNameResult(null, false);
	}

	/**
	 * The smart name is left unresolved on purpose, and whatever uses it keeps it as it is.
	 */
	public static SmartNameResult specialIgnoreSmartName() {
		return new SmartNameResult(Collections.emptyList(), true);
	}

	public boolean isResolved() {
		return resolvedValues != null;
	}

	public boolean isIgnoredSmartName() {
		return ignoredSmartName;
	}

	/**
	 * The values; empty when not resolved.
	 */
	public List<String> getResolvedValues() {
		return resolvedValues != null ? resolvedValues : Collections.emptyList();
	}
}
