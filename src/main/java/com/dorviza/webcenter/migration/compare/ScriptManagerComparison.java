/*
 * Compares the JavaScript rule actions and the dashboard scripts of two ScriptManager objects,
 * keeping each list's differences in its own collection. Each callback receives an optional source
 * and target script, builds a per-script comparison through the given constructor, and labels the
 * entry with the script's name.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.ScriptManagerComparator;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.src.root.ScriptManager;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class ScriptManagerComparison extends ConfigWithSubListsComparison<ScriptManager> implements ScriptManagerComparator {
    public static final Collection<String> fields = List.of(
    		"JAVASCRIPT_RULE_ACTIONS",
    		"DASHBOARD_SCRIPTS"
    		);


	/**
	 * Field initializers run after the super constructor returns, so createListCollection is
	 * called on an already built base object.
	 */
	private final DifferenceCollection javaScriptDifferences =
			createListCollection("JAVASCRIPT_RULE_ACTIONS",
			JavaScriptScriptComparison.fields);
    
	private final DifferenceCollection dashboardScriptDifferences =
			createListCollection("DASHBOARD_SCRIPTS",
			JavaScriptScriptComparison.fields);

	public ScriptManagerComparison(ScriptManager source, ScriptManager target) {
		super(source, target);
	}

	@Override
	public void compareJavaScript(Optional<JavaScriptScript> obj1, Optional<JavaScriptScript> obj2) {
		// The script name serves as the label for the JavaScript entry.
		addDifference(javaScriptDifferences, obj1, obj2, JavaScriptScriptComparison::new, JavaScriptScript::getName);
	}

	@Override
	public void compareDashboardScript(Optional<DashboardScript> obj1, Optional<DashboardScript> obj2) {
		// Dashboard scripts are also labeled by name and compared pairwise by
		// DashboardScriptComparison.
		addDifference(dashboardScriptDifferences, obj1, obj2, DashboardScriptComparison::new, DashboardScript::getName);

	}
	

}
