package com.dorviza.webcenter.graph.migration;

/**
 * The kinds of file an export carries beside the graph, one for each file the import file store
 * creates from it.
 */
public enum FileRecordType {
	DOCUMENT_VERSION,
	DOCUMENT_THUMBNAIL,
	PROJECT_THUMBNAIL,
	FOLDER_THUMBNAIL,
	ICON
}
