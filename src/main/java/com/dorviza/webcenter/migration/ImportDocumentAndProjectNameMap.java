package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.migration.export.MigrationDocumentAndProjectName;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * For an import: the project and document names of each document version ID of the exporting
 * system, to find the same documents here by name.
 */
public class ImportDocumentAndProjectNameMap implements Serializable {

	private static final long serialVersionUID = 1L;
	private final Map<String, Set<MigrationDocumentAndProjectName>> names = new HashMap<>();

	public void add(String docVersionID, String projectName, String documentName) {
		names.computeIfAbsent(docVersionID, id -> new LinkedHashSet<>())
				.add(new MigrationDocumentAndProjectName(projectName, documentName));
	}

	/** Every project and document name pair of the map. */
	public Set<MigrationDocumentAndProjectName> getDocumentAndProjectNames() {
		return names.values().stream().flatMap(Set::stream).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/** The names of an exported document version; empty for an unknown ID. */
	public Set<MigrationDocumentAndProjectName> findProjectsAndDocuments(String docVersionID) {
		return names.getOrDefault(docVersionID, Collections.emptySet());
	}

	/** The exported document version IDs that carry these names. */
	public List<String> getOldDocVersionID(String projectName, String documentName) {
		MigrationDocumentAndProjectName key = new MigrationDocumentAndProjectName(projectName, documentName);
		return names.entrySet().stream().filter(e -> e.getValue().contains(key)).map(Map.Entry::getKey)
				.collect(Collectors.toList());
	}
}
