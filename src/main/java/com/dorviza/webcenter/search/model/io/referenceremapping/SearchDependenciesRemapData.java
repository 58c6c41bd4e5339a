package com.dorviza.webcenter.search.model.io.referenceremapping;

import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

/**
 * How the ids a saved search refers to map onto this system: per reference type, the old id to
 * the new id; per (type, old id), the readable name exported with it; and, per new restricted set
 * id, the restricted set it replaces.
 */
public class SearchDependenciesRemapData {

	private final Map<SearchFieldDatabaseReference, Map<String, String>> idMap;
	private final Map<Pair<SearchFieldDatabaseReference, String>, String> nameMap;
	private final Map<String, String> restrictedSetRemapping;

	public SearchDependenciesRemapData(Map<SearchFieldDatabaseReference, Map<String, String>> idMap,
			Map<Pair<SearchFieldDatabaseReference, String>, String> nameMap, Map<String, String> restrictedSetRemapping) {
		this.idMap = idMap != null ? idMap : Collections.emptyMap();
		this.nameMap = nameMap != null ? nameMap : Collections.emptyMap();
		this.restrictedSetRemapping = restrictedSetRemapping != null ? restrictedSetRemapping : Collections.emptyMap();
	}

	/** The id on this system, or null when the old id has no mapping. */
	public String lookup(SearchFieldDatabaseReference type, String id) {
		Map<String, String> ids = idMap.get(type);
		return ids == null ? null : ids.get(id);
	}

	/** The readable name exported with the old id, or null. */
	public String lookupName(SearchFieldDatabaseReference type, String id) {
		return nameMap.get(new Pair<SearchFieldDatabaseReference, String>(type, id));
	}

	/** True when an item of this type with this name was found on this system. */
	public boolean checkExistsByName(SearchFieldDatabaseReference type, String name) {
		for (Map.Entry<Pair<SearchFieldDatabaseReference, String>, String> entry : nameMap.entrySet()) {
			if (entry.getKey().getLeft() == type && entry.getValue() != null && entry.getValue().equals(name)
					&& lookup(type, entry.getKey().getRight()) != null) {
				return true;
			}
		}
		return false;
	}

	/** The importer that remaps the ids, when the remapping is part of a dependency import. */
	public Optional<DependencyImporter> getImporter() {
		return Optional.empty();
	}

	/** The entity whose references are remapped, when known. */
	public EntityReference getRemappingSource() {
		return null;
	}
}
