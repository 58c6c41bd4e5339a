package com.dorviza.webcenter.structuredcontent;

/**
 * A FontoParent whose reference index the session may change.
 */
public class MutableFontoParent extends FontoParent {

	private static final long serialVersionUID = 1L;

	public MutableFontoParent(String fontoDocumentId, String referenceIndex) {
		super(fontoDocumentId, referenceIndex);
	}

	public void setReferenceIndex(String referenceIndex) {
		this.referenceIndex = referenceIndex;
	}
}
