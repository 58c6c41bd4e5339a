/*
 * Immutable pairing of a project task document with a document version, keyed by that version's
 * document ID.
 */
package com.dorviza.webcenter.comparator.data;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.ProjectWcTaskDoc;

public class ProjectTaskDocumentVersion {
	
	private final ProjectWcTaskDoc taskDoc;
	private final DocVersion documentVersion;

	public ProjectTaskDocumentVersion(ProjectWcTaskDoc taskDoc, DocVersion documentVersion) {
		this.taskDoc = taskDoc;
		this.documentVersion = documentVersion;
	}

	public ProjectWcTaskDoc getTaskDoc() {
		return taskDoc;
	}

	public DocVersion getDocumentVersion() {
		return documentVersion;
	}
	
	public String getDocumentKey() {
		// The key comes from the version, not from the task document.
		return documentVersion.getDocumentID();
	}

}
