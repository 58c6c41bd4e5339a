package com.dorviza.webcenter.graph.importer;

/**
 * What an import reports about a reference, or about the import as a whole.
 */
public enum ImportEvent {
	INSERT,
	UPDATE,
	INSERT_PLACEHOLDER,
	KEEP,
	MISSING_DATA,
	NO_IMPORTER,
	NO_SAVER,
	INFO,
	WARNING,
	ERROR,
	NOT_FOUND,
	IMPORT_COMPLETE,
	IMPORT_INTERRUPTED
}
