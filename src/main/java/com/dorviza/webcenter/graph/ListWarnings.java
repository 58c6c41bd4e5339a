/*
 * Groups referenced lists by warning type for later reporting.
 */
package com.dorviza.webcenter.graph;

import com.dorviza.webcenter.enums.WarningType;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The list warnings an indexer collects, the lists of each warning type.
 */
public class ListWarnings {

	private final Map<WarningType.ListWarningType, Set<EntityReference>> listWarningsMap = new EnumMap<>(WarningType.ListWarningType.class);

	public void addListWarning(WarningType.ListWarningType type, EntityReference sourceReference) {
		// The set per type drops a reference already recorded for that type, so repeated reports
		// count once.
		listWarningsMap.computeIfAbsent(type, t -> new HashSet<>()).add(sourceReference);
	}

	public Map<WarningType.ListWarningType, Set<EntityReference>> getListWarningsMap() {
		// The live map is returned; callers see later additions.
		return listWarningsMap;
	}
}
