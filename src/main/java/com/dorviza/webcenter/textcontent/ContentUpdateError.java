package com.dorviza.webcenter.textcontent;

/**
 * Why a workflow update of a text or table content document failed; the set-content workflow nodes
 * send each kind to its own error output.
 */
public enum ContentUpdateError {
	NON_TEXTCONTENT_FILE,
	NON_TABLECONTENT_FILE,
	CANNOT_UPDATE_TRANSLATION_STATUS,
	CANNOT_REMOVE_MASTER,
	INVARIANT_CONTENT,
	NO_PROJECT_MASTER_LANG,
	CANNOT_UPDATE_UNRESOLVED_ELEMENT,
	NOT_LATEST_VERSION,
	CONTENT_INVARIANT_ERROR,
	CANNOT_INHERIT_CONTENT,
	INVALID_INHERIT_CONTENT_FRM_SETTINGS
}
