package com.dorviza.webcenter.comparator.data;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.ProjectDoc;

/**
 * Links a project document to the version of the document it holds.
 */
public class ProjectDocumentVersion {

	private final ProjectDoc projectDoc;
	private final DocVersion documentVersion;

	public ProjectDocumentVersion(ProjectDoc projectDoc, DocVersion documentVersion) {
		this.projectDoc = projectDoc;
		this.documentVersion = documentVersion;
	}

	public ProjectDoc getProjectDoc() {
		return projectDoc;
	}

	public DocVersion getDocumentVersion() {
		return documentVersion;
	}

	/**
	 * The key comes from the version, as for task documents. documentVersion must be non-null.
	 */
	public String getDocumentKey() {
		return documentVersion.getDocumentID();
	}
}
