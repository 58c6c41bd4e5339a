package com.dorviza.webcenter.migration.export;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * For an export: the project and document names of each exported document version ID, so that the
 * importing system can find the same documents by name.
 */
public class DocumentAndProjectNameExportMap implements Serializable {

	private static final long serialVersionUID = 1L;
	private final Map<String, Set<MigrationDocumentAndProjectName>> names = new HashMap<>();

	public void add(String docVersionID, String projectName, String documentName) {
		names.computeIfAbsent(docVersionID, id -> new LinkedHashSet<>())
				.add(new MigrationDocumentAndProjectName(projectName, documentName));
	}

	public Set<MigrationDocumentAndProjectName> get(String docVersionID) {
		return names.get(docVersionID);
	}
}
