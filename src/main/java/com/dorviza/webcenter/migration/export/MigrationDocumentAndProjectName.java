package com.dorviza.webcenter.migration.export;

import java.io.Serializable;
import java.util.Objects;

/**
 * A document named by its project name and document name, the form in which a migration package
 * refers to a document of another system. Equal names are the same document.
 */
public class MigrationDocumentAndProjectName implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String projectName;
	private final String documentName;

	public MigrationDocumentAndProjectName(String projectName, String documentName) {
		this.projectName = projectName;
		this.documentName = documentName;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getDocumentName() {
		return documentName;
	}

	@Override
	public int hashCode() {
		return Objects.hash(projectName, documentName);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MigrationDocumentAndProjectName)) {
			return false;
		}
		MigrationDocumentAndProjectName other = (MigrationDocumentAndProjectName) obj;
		return Objects.equals(projectName, other.projectName) && Objects.equals(documentName, other.documentName);
	}
}
