package com.dorviza.webcenter.graph;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The menu warnings an indexer collects: menus whose script buttons refer to JavaScript by id.
 */
public class MenuWarnings {

	private final Set<MenuJavascriptIDWarning> menuWarnings = new HashSet<>();

	/** A menu without such buttons adds no warning. */
	public void addMenuWarning(EntityReference sourceReference, List<String> scriptButtonNames) {
		if (scriptButtonNames != null && !scriptButtonNames.isEmpty()) {
			menuWarnings.add(new MenuJavascriptIDWarning(sourceReference, scriptButtonNames));
		}
	}

	public Set<MenuJavascriptIDWarning> getMenuWarnings() {
		return menuWarnings;
	}
}
