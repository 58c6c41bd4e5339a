/*
 * Lets a comparison report one list of sub-items. compareSubItem is called once per pair, with an
 * empty Optional on the side that lacks the item, and records the pair through
 * getSubItemComparison into a single list collection.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;

/**
 * A comparison whose object holds one list of sub-items S, compared under getSubItemLanguageKey.
 */
public abstract class ConfigWithSublistComparison<T, S> extends ConfigWithSubListsComparison<T> {

	private DifferenceCollection subItemDifferences;

	protected ConfigWithSublistComparison(T source, T target) {
		super(source, target);
	}

	protected abstract String getSubItemLanguageKey();

	protected abstract ConfigComparison<S> getSubItemComparison(S source, S target);

	protected void compareSubItem(Optional<S> source, Optional<S> target, Function<S, String> nameFunction) {
		// The collection is made on the first call, so an object with no sub-items compared never
		// registers one. It is created without column keys.
		if (subItemDifferences == null) {
			subItemDifferences = createListCollection(getSubItemLanguageKey(), (Collection<String>) null);
		}
		addDifference(subItemDifferences, source, target, this::getSubItemComparison, nameFunction);
	}
}
