package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.src.root.ScriptManager;

import java.util.Optional;

/** 
 *  Generic comparator interface for script manager configuration
 * 
 *
 */
public interface ScriptManagerComparator extends ConfigurationComparator<ScriptManager> {

	/**
	 * Compares two script manager configurations and is using callback functions to hand over differences in the properties
	 * 
	 */
	@Override
	default void compare(ScriptManager obj1, ScriptManager obj2) {
		// JavaScript rule actions are paired by script name, and compareJavaScript is called once
		// for each pair.
		CollectionUtils.compareCollections(obj1.getJavaScriptRuleActions(), obj2.getJavaScriptRuleActions(), JavaScriptScript::getName, this::compareJavaScript);

		// Dashboard scripts are compared separately and also by name, so a rule action and a
		// dashboard script with the same name are never paired.
		CollectionUtils.compareCollections(obj1.getDashboardScripts(), obj2.getDashboardScripts(), DashboardScript::getName, this::compareDashboardScript);

	}
	
	/**
	 * Determines differences between two sets of JavaScripts
	 * @param source source JavaScript config which should be published
	 * @param target existing {@link JavaScriptScript} configuration, e.g. from Target
	 */
	void compareJavaScript(Optional<JavaScriptScript> source, Optional<JavaScriptScript> target);
	
	/**
	 * Determines differences between two sets of dashboard scripts
	 * @param source source config which should be published
	 * @param target existing {@link DashboardScript} configuration, e.g. from Target
	 */
	void compareDashboardScript(Optional<DashboardScript> source, Optional<DashboardScript> target);
}
