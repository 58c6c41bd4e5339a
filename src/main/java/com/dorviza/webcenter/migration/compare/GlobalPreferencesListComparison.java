/*
 * Compares two lists of global preferences: getComparison supplies a GlobalPreferencesComparison
 * for a source and target entry, and the lambda passed to the superclass labels each entry by its
 * preference type's name.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.profile.defaults.GlobalPreferences;

import java.util.List;

public class GlobalPreferencesListComparison extends ConfigListComparison<GlobalPreferences> {

	public GlobalPreferencesListComparison(List<GlobalPreferences> source, List<GlobalPreferences> target) {
		super(source, target, gp -> gp.getPreferenceType().getName());
	}

	@Override
	protected ConfigComparison<GlobalPreferences> getComparison(GlobalPreferences source, GlobalPreferences target) {
		return new GlobalPreferencesComparison(source, target);
	}
}
