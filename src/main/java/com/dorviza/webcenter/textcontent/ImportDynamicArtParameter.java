/*
 * Holds the settings of one dynamic-art import node as plain mutable fields, each with a getter
 * and setter that do no checks, so unset references stay null and reuse starts as false. Nothing
 * here ties the template document to its version, or either of them to the template project id, so
 * callers must set all three consistently.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;

/**
 * Settings of a dynamic-art import workflow node: the template project, template document and
 * version, the upload folder, the document reference attribute and whether existing documents are
 * reused.
 */
public class ImportDynamicArtParameter {
	/**
	 * Kept as an id string, while the template document and its version are held as loaded
	 * objects.
	 */
	private String templateProjectID;
	private Document templateDocument;
	private DocVersion templateDocVersion;
	private String uploadFolderID;
	private String docRefAttribute;
	private boolean reuse;

	public String getTemplateProjectID() {
		return templateProjectID;
	}

	public void setTemplateProjectID(String templateProjectID) {
		this.templateProjectID = templateProjectID;
	}

	public Document getTemplateDocument() {
		return templateDocument;
	}

	public void setTemplateDocument(Document templateDocument) {
		this.templateDocument = templateDocument;
	}

	public DocVersion getTemplateDocVersion() {
		return templateDocVersion;
	}

	public void setTemplateDocVersion(DocVersion templateDocVersion) {
		this.templateDocVersion = templateDocVersion;
	}

	public String getUploadFolderID() {
		return uploadFolderID;
	}

	public void setUploadFolderID(String uploadFolderID) {
		this.uploadFolderID = uploadFolderID;
	}

	public String getDocRefAttribute() {
		return docRefAttribute;
	}

	public void setDocRefAttribute(String docRefAttribute) {
		this.docRefAttribute = docRefAttribute;
	}

	public boolean isReuse() {
		return reuse;
	}

	public void setReuse(boolean reuse) {
		this.reuse = reuse;
	}
}
