package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.graph.EntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * What the dependency viewer needs to know of the entity types: for each type its name, the
 * label its history uses, and whether it is a root that two configurations are compared by
 * ({@link ResolvedGraphComparator#isRootReference(EntityType)}).
 */
public class ComparisonMetadata {

	private final List<TypeInfo> entityTypes = new ArrayList<>();

	public ComparisonMetadata() {
		for (EntityType type : EntityType.values()) {
			entityTypes.add(new TypeInfo(type.name(), type.getHistoryLabel(), ResolvedGraphComparator.isRootReference(type)));
		}
	}

	private record TypeInfo(String type, String label, boolean comparable) {
	}
}
