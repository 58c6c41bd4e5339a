/*
 * Compares the link sets stored under one entity type on the source and target side, collecting
 * results in a list-style DifferenceCollection keyed by the type name. getDifferences runs compare
 * and returns that collection. compareValues receives pairs of optional links and, through
 * ConfigComparison.addListDifference, records each pair as equal, changed, local-only or
 * remote-only, building a NamedConfigurationLinkComparison for pairs present on both sides.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.NamedConfigurationLinkMapComparator;
import com.dorviza.webcenter.configuration.NamedConfigurationLink;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.migration.compare.data.ComparisonContext;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.migration.compare.data.DifferenceObjectType;
import com.dorviza.webcenter.migration.compare.interfaces.ICompareDifferences;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class NamedConfigurationLinkMapComparison implements ICompareDifferences, NamedConfigurationLinkMapComparator {
	private final DifferenceCollection result = new DifferenceCollection(DifferenceObjectType.List);
	private final Map.Entry<EntityType, Set<NamedConfigurationLink>> source;
	private final Map.Entry<EntityType, Set<NamedConfigurationLink>> target;

	public NamedConfigurationLinkMapComparison(Map.Entry<EntityType, Set<NamedConfigurationLink>> source,
			Map.Entry<EntityType, Set<NamedConfigurationLink>> target) {
		super();
		this.source = source;
		this.target = target;
		// The key is taken from the source entry alone, so both entries are expected to share one
		// type.
		final EntityType type = source.getKey();
		result.setKey(type.name());
		if (type == EntityType.PROJECT || type == EntityType.TEMPLATE) {
			result.addField(NamedConfigurationLinkComparison.fields[0]); // INCLUDE_DOCS only exists for Project and Template
		}
	}

	@Override
	public void configure(ComparisonContext ctx) {
	}

	@Override
	public DifferenceCollection getDifferences() {
		compare(this.source, this.target);
		return result;
	}

	@Override
	public void compareValues(Optional<NamedConfigurationLink> obj1, Optional<NamedConfigurationLink> obj2) {
		// Labels a link by its target ID: an excluded link to target 42 appears as "42 (Manually
		// Excluded)", and a link that is not excluded appears as "42".
		ConfigComparison.addListDifference(result, obj1, obj2, NamedConfigurationLinkComparison::new,
				l -> l.isExclusion() ? l.getTargetID() + " (Manually Excluded)" : l.getTargetID());
	}

}
