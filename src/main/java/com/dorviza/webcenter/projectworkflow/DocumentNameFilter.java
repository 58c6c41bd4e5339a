package com.dorviza.webcenter.projectworkflow;

/**
 * Decides by name which documents a workflow synchronisation copies.
 */
public interface DocumentNameFilter {

	boolean isDocumentNameMatching(String documentName);
}
