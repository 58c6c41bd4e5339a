package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.DocVersion;

/**
 * A referenced document that holds structured content, with the mapping of its elements to
 * artwork tags.
 */
public class ReferencedStructuredContentDocument extends ReferencedContentDocument {

	private static final long serialVersionUID = 1L;

	private DocVersion docVersion;
	private String elementTagMappingJSON;

	public DocVersion getDocVersion() {
		return docVersion;
	}

	public void setDocVersion(DocVersion docVersion) {
		this.docVersion = docVersion;
	}

	/** JSON mapping of the structured content's elements to artwork tags; may be empty. */
	public String getElementTagMappingJSON() {
		return elementTagMappingJSON;
	}

	public void setElementTagMappingJSON(String elementTagMappingJSON) {
		this.elementTagMappingJSON = elementTagMappingJSON;
	}
}
