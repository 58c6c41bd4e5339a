package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;

/**
 * Visibility entries are paired by their key (group, company and location), which is all they hold
 * besides the id of their saved search, so a paired entry is equal.
 */
public class SavedSearchVisibilityComparison extends ConfigComparison<SavedSearchVisibility> {

	public SavedSearchVisibilityComparison(SavedSearchVisibility source, SavedSearchVisibility target) {
		super(source, target);
	}

	@Override
	public void compare(SavedSearchVisibility obj1, SavedSearchVisibility obj2) {
	}
}
