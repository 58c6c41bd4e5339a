package com.dorviza.webcenter.sdk.pcm;

/**
 * Contains various shared SDK Service parameter names
 */
public interface ParameterName {

	// sdk parameter keys
	public final static String MODE = "mode";

	/**
	 * Each constant's value is the literal key. Lowercase request keys and uppercase field names
	 * are distinct strings, so keep spelling and case exact when editing.
	 */
	public final static String FILE = "file";

	public final static String PROJECT_NAME = "projectname";

	public final static String PROJECT_ID = "projectid";

	public final static String FOLDER_NAME = "foldername";

	public final static String FOLDER_ID = "folderid";

	public final static String DOCVERSIONID = "docversionid";

	public final static String TEMPLATE_LIBRARY = "templatelibrary";

	public final static String TYPE = "type";

	public final static String CONTAINS_SMARTNAME = "containssmartname";

	public final static String UPLOAD_NEW_VERSION = "uploadnewversion";
	
	public final static String MERGE = "merge";
	
	public final static String ADD_IF_NOT_EMPTY = "addifnotempty";

	public final static String TRIM_CONTENT = "trimcontent";
	
	/**
	 * The only mixed-case value in this interface.
	 */
	public final static String COMPARE_CHECKSUM = "CompareChecksum";
	
	/**
	 * This parameter will contain the template file name. 
	 */
	public final static String TEMPLATE = "TEMPLATE";

	/**
	 * AUTO_NAME ("autoname") and NAME ("NAME") are separate keys.
	 */
	public final static String AUTO_NAME = "autoname";

	public final static String NAME = "NAME";

	public final static String ELEMENT_TYPE = "ELEMENT_TYPE";

	public final static String STATE = "STATE";

	public final static String APPROVAL_TYPE = "APPROVAL_TYPE";

	public final static String INVARIANT = "INVARIANT";

	public final static String SMART_TEXT_SEARCH = "SMART_TEXT_SEARCH";

	public final static String ENABLE_AUTO_SUGGESTION = "ENABLE_AUTO_SUGGESTION";

	public final static String INHERIT_CONTENT_FROM = "INHERIT_CONTENT_FROM";

	public final static String INHERIT_ONLY_SMART_TEXT = "INHERIT_ONLY_SMART_TEXT";

	public final static String ALLOW_ONLY_SINGLE_SMART_TEXT = "ALLOW_ONLY_SINGLE_SMART_TEXT";

	/**
	 * These three values are lowercase although they sit among the uppercase field names.
	 */
	public final static String LAYOUT_TYPE = "layouttype";

	public final static String PREVIEW_NAME = "previewname";

	public final static String PREVIEW_TYPE = "previewtype";

	public final static String MASTER = "MASTER";

	/**
	 * This parameter will map to the Translation element in the Content xml. 
	 */
	public final static String TRANSLATION = "TRANSLATION";

	/**
	 * This parameter will map to the TEXT element in the Content xml. 
	 */
	public final static String TEXT = "TEXT";

	/**
	 * This parameter will map to the CHARACTER_LIMIT element in the Content xml. 
	 */
	public final static String CHARACTER_LIMIT = "CHARACTER_LIMIT";

	public final static String CONTENT_MANAGER = "CONTENT_MANAGER";

	public final static String EDITOR = "EDITOR";

	public final static String APPROVER = "APPROVER";

	public final static String ADD_LANGUAGE = "ADD_LANGUAGE";
}
