/*
 * Compares two saved searches on criteria, scope type, smart-name context, conditional formatting
 * and search type, and compares their visibility entries as a sub-list. The criteria XML is shown
 * in full only in debug mode. The search type is turned into a readable label before it is
 * compared. Visibility entries are paired by the key each SavedSearchVisibility generates, and
 * each pair is compared by SavedSearchVisibilityComparison.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.SavedSearchComparator;
import com.dorviza.webcenter.history.util.SavedSearchHumanReadableUtil;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Optional;

public class SavedSearchComparison extends ConfigWithSubListsComparison<SavedSearch>
		implements SavedSearchComparator {

	public static final Collection<String> fields = ImmutableList
			.copyOf(new String[] { "XML_CRITERIA", "SCOPE_TYPE", "SS_SMARTNAME_CONTEXT", "SS_CONDITIONAL_FORMATTING",
					"SAVED_SEARCH_VISIBILITY", "TYPE" });
	/**
	 * Sub-list collection that compareVisibility fills.
	 */
	private final DifferenceCollection ssVisibility = createListCollection("SAVED_SEARCH_VISIBILITY",
			fields);

	public SavedSearchComparison(SavedSearch source, SavedSearch target) {
		super(source, target);
	}

	@Override
	public void handleSourceSavedSearchName() {

	}

	@Override
	public void handleXmlCriteriaDifference(SavedSearch obj1, SavedSearch obj2, String config1,
			String config2) {
		// Outside debug mode both sides get the BINARY_DATA text, so the report shows that the
		// criteria differ but not the XML; only in debug mode do config1 and config2 reach the
		// report.
		if (this.isDebug()) {
			addDifference("XML_CRITERIA", config1, config2);
		} else {
			addDifference("XML_CRITERIA", "BINARY_DATA", "BINARY_DATA");
		}
	}

	@Override
	public void handleScopeTypeDifference(
			SavedSearch obj1,
			SavedSearch obj2) {
		addDifference("SCOPE_TYPE", SavedSearch::getScopeType);
	}

	@Override
	public void handleSmartNameContextDifference(
			SavedSearch obj1,
			SavedSearch obj2) {
		addDifference("SS_SMARTNAME_CONTEXT", SavedSearch::isSmartNameContext);
	}

	@Override
	public void handleConditionalFormattingDifference(
			SavedSearch obj1,
			SavedSearch obj2) {
		addDifference("SS_CONDITIONAL_FORMATTING", SavedSearch::hasConditionalFormatting);
	}

	@Override
	public void handleTypeDifference(
			SavedSearch obj1,
			SavedSearch obj2) {
		// The labels are compared rather than the raw types, so a report shows readable names; two
		// raw types that map to the same label pass the same text on both sides.
		addDifference("TYPE",
				SavedSearchHumanReadableUtil.getSearchTypeLabel(obj1.getType()),
				SavedSearchHumanReadableUtil.getSearchTypeLabel(obj2.getType()));
	}

	@Override
	public void compareVisibility(
			Optional<SavedSearchVisibility> obj1,
			Optional<SavedSearchVisibility> obj2) {
		// Entries with equal generateKey values are paired into one
		// SavedSearchVisibilityComparison.
		addDifference(
				ssVisibility,
				obj1,
				obj2,
				SavedSearchVisibilityComparison::new,
				SavedSearchVisibility::generateKey);
	}

}
