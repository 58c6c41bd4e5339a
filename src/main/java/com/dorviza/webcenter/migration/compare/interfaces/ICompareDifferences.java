package com.dorviza.webcenter.migration.compare.interfaces;

import com.dorviza.webcenter.migration.compare.data.ComparisonContext;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;

/**
 * A comparison that the graph comparator runs for one entity type: it is configured with the
 * context of the two graphs, then asked for its differences.
 */
public interface ICompareDifferences {

	void configure(ComparisonContext context);

	DifferenceCollection getDifferences();
}
