/*
 * Records one menu and the names of its script buttons, kept as passed in.
 */
package com.dorviza.webcenter.graph;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * A menu whose script buttons call JavaScript by id, which does not carry over to another system.
 */
public class MenuJavascriptIDWarning implements Serializable {
	private static final long serialVersionUID = 1L;

	private final EntityReference menuReference;
	private final List<String> scriptButtonNames;

	public MenuJavascriptIDWarning(EntityReference menuReference, List<String> scriptButtonNames) {
		this.menuReference = menuReference;
		this.scriptButtonNames = scriptButtonNames;
	}

	@Override
	public int hashCode() {
		// Hash and equality use the reference and the name list in order, so MenuWarnings' set
		// keeps one warning per equal pair.
		return Objects.hash(menuReference, scriptButtonNames);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MenuJavascriptIDWarning)) {
			return false;
		}
		MenuJavascriptIDWarning other = (MenuJavascriptIDWarning) obj;
		return Objects.equals(menuReference, other.menuReference) && Objects.equals(scriptButtonNames, other.scriptButtonNames);
	}
}
