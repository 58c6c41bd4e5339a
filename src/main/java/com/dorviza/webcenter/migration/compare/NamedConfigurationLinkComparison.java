/*
 * Records differences between two named configuration links. Each handler called through the
 * comparator interface adds one entry whose values are read from the stored source and target, not
 * from the handler's arguments, so the arguments have no effect on what is recorded.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.NamedConfigurationLinkComparator;
import com.dorviza.webcenter.configuration.NamedConfigurationLink;

public class NamedConfigurationLinkComparison extends ConfigComparison<NamedConfigurationLink>
		implements NamedConfigurationLinkComparator {
	/**
	 * Labels by position: 0 is the include-documents flag, 1 the exclusion flag, 2 the target ID;
	 * the map comparison reuses index 0 as a field key.
	 */
	public static final String[] fields = { "INCLUDE_DOCS", "EXCLUSION", "NAME" };

	public NamedConfigurationLinkComparison(NamedConfigurationLink source, NamedConfigurationLink target) {
		super(source, target);
	}


	@Override
	public void handleIncludeDocDifference(NamedConfigurationLink object1, NamedConfigurationLink object2) {
		addDifference(fields[0], NamedConfigurationLink::includeDocuments);
	}

	@Override
	public void handleTargetDifference(NamedConfigurationLink object1, NamedConfigurationLink object2) {
		addDifference(fields[2], NamedConfigurationLink::getTargetID);
	}

	@Override
	public void handleExclusionDifference(NamedConfigurationLink object1, NamedConfigurationLink object2) {
		addDifference(fields[1], NamedConfigurationLink::isExclusion);
	}

}
