package com.dorviza.webcenter.javascript.api;

/**
 * Read-only view of a folder for scripts.
 */
public interface Folder {
	// returns all document versions in the folder
	
	public DocumentVersion[] getDocumentVersions();
	public String getName();
}
