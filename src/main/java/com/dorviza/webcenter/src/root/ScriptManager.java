package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.javascript.JavaScriptScript;

import java.util.List;

/**
 * The scripts of a system as the script manager shows them: the JavaScript rule actions and the
 * dashboard scripts.
 */
public class ScriptManager {

	private final List<JavaScriptScript> javaScriptRuleActions;
	private final List<DashboardScript> dashboardScripts;

	public ScriptManager(List<JavaScriptScript> javaScriptRuleActions, List<DashboardScript> dashboardScripts) {
		this.javaScriptRuleActions = javaScriptRuleActions;
		this.dashboardScripts = dashboardScripts;
	}

	public List<JavaScriptScript> getJavaScriptRuleActions() {
		return javaScriptRuleActions;
	}

	public List<DashboardScript> getDashboardScripts() {
		return dashboardScripts;
	}
}
