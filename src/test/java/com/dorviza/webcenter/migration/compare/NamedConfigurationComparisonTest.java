/*
 * Builds configurations named Export that link two attribute ids, and compares fresh copies of
 * them. The second test adds a local-only attribute link, an exclusion on one remote link and a
 * remote-only role link. It then reads the nested result: a TYPES collection with one collection
 * per entity type, in which links are paired by their target id.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationFeature;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.migration.compare.data.ObjectDifference;
import com.dorviza.webcenter.migration.compare.data.PrimitiveDifference;
import org.junit.jupiter.api.Test;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** Two named configurations compared type by type, and within a type link by link. */
class NamedConfigurationComparisonTest {

	/**
	 * Each call returns a new object, so changes made to one side never reach the other.
	 */
	private static NamedConfiguration config() {
		NamedConfiguration config = new NamedConfiguration();
		config.setName("Export");
		config.addLink(EntityType.ATTRIBUTE, "00001_0000000001");
		config.addLink(EntityType.ATTRIBUTE, "00001_0000000002");
		return config;
	}

	@Test
	void equalConfigurationsHaveNoDifferences() {
		assertFalse(new NamedConfigurationComparison(config(), config()).getDifferences().hasNonEqualResults());
	}

	@Test
	void linksArePairedByTargetAndAChangedExclusionIsReported() {
		NamedConfiguration local = config();
		local.addLink(EntityType.ATTRIBUTE, "00001_0000000003");
		NamedConfiguration remote = config();
		// get(type, id) yields an Optional, and the following get() only succeeds because config()
		// added id 2 under ATTRIBUTE.
		remote.getNamedConfigurationLinks().get(EntityType.ATTRIBUTE, "00001_0000000002").get()
				.addFeature(NamedConfigurationFeature.EXCLUSION);
		remote.addLink(EntityType.ROLE, "00001_0000000009");

		DifferenceCollection result = new NamedConfigurationComparison(local, remote).getDifferences();

		DifferenceCollection types = (DifferenceCollection) result.getDifferences().get(0);
		assertEquals("TYPES", types.getKey());
		// Both sides get an entry for every type, so a type one side lacks compares against no links.
		assertEquals(Set.of("00001_0000000009"), byKey(types, "ROLE").getRemote());
		DifferenceCollection attributes = byKey(types, "ATTRIBUTE");
		assertEquals(Set.of("00001_0000000001"), attributes.getEqual());
		assertEquals(Set.of("00001_0000000003"), attributes.getLocal());
		ObjectDifference link = (ObjectDifference) attributes.getDifferences().get(0);
		assertEquals("00001_0000000002", link.getName());
		PrimitiveDifference<?> exclusion = (PrimitiveDifference<?>) link.getDifferences().get(0);
		assertEquals("EXCLUSION", exclusion.getKey());
		// A link with no exclusion is reported as FALSE rather than null.
		assertEquals(Boolean.FALSE, exclusion.getLocal());
		assertEquals(Boolean.TRUE, exclusion.getRemote());
	}

	/**
	 * Finds a type's collection by its key; orElseThrow makes a missing type fail the test at
	 * once. The cast expects every entry under TYPES to be a DifferenceCollection.
	 */
	private static DifferenceCollection byKey(DifferenceCollection list, String key) {
		return list.getDifferences().stream().map(DifferenceCollection.class::cast)
				.filter(c -> key.equals(c.getKey())).findFirst().orElseThrow();
	}
}
