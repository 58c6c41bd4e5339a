package com.dorviza.webcenter.javascript.api;

/**
 * Pairs a referenced document version with its reference properties, fetched all together or by
 * name.
 */
public interface DocumentReference {
	
	public DocumentVersion getDocumentVersion();
	public ReferenceProperty[] getReferenceProperties();
	public ReferenceProperty getReferenceProperty(String name);
	
}
