/*
 * Holds one dashboard script read from a migration package: its name, description, dashboard
 * context, script type and script text. Every field is final and set only by the constructor, so
 * an instance cannot change once built. The class adds only getters to ImportObject.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.enums.DashboardContext;
import com.dorviza.webcenter.enums.DashboardScriptType;

/**
 * A dashboard script to import. A script of the same name that exists already is updated.
 */
public class ImportDashboardScript extends ImportObject {

	private static final long serialVersionUID = 1L;
	private final String scriptName;
	private final String scriptDescription;
	private final DashboardContext context;
	private final DashboardScriptType type;
	private final String script;

	/**
	 * Stores each argument as given, with no checks, so any value may be null.
	 */
	public ImportDashboardScript(String scriptName, String scriptDescription, DashboardContext context,
			DashboardScriptType type, String script) {
		this.scriptName = scriptName;
		this.scriptDescription = scriptDescription;
		this.context = context;
		this.type = type;
		this.script = script;
	}

	public String getScriptName() {
		return scriptName;
	}

	public String getScriptDescription() {
		return scriptDescription;
	}

	public DashboardContext getContext() {
		return context;
	}

	public DashboardScriptType getType() {
		return type;
	}

	public String getScript() {
		return script;
	}
}
