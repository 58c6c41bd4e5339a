/*
 * Holds the static error tags raised by list handling: bad input documents, failed list creation,
 * deletion or initialization in the database, duplicate lists, stopped writers and invalid or
 * missing column names. Each tag is built once from a key and a message template, and some
 * templates carry quoted placeholders filled by the caller.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Declared final, and its constructor is private, so the class can be neither subclassed nor
 * instantiated.
 */
public final class ListErrorTags extends ErrorTag {

	private static final long serialVersionUID = -1711515712695383862L;

	/**
	 * The field name differs from its key "LISTERR_INPUTDOC", so any lookup by key must use the
	 * string.
	 */
	public static final ErrorTag INVALIDINPUTDOCEXCEPTION_TAG = makeErrorTag("LISTERR_INPUTDOC",
			"Please specify a valid input document.");

	public static final ErrorTag LISTERR_LISTINITFAILED = makeErrorTag("LISTERR_LISTINITFAILED",
			"List cannot be initialized.");
	public static final ErrorTag LISTERR_LISTNOTCREATEDINDB = makeErrorTag("LISTERR_LISTNOTCREATEDINDB",
			"List cannot be created in database.");
	public static final ErrorTag LISTERR_LISTNOTDELETEDINDB = makeErrorTag("LISTERR_LISTNOTDELETEDINDB",
			"List cannot be deleted in database.");
	public static final ErrorTag LISTERR_LISTDATANOTDELETEDINDB = makeErrorTag("LISTERR_LISTDATANOTDELETEDINDB",
			"Data in the List cannot be deleted.");
	
	public static final ErrorTag LISTERR_LISTALREADYEXISTS = makeErrorTag("LISTERR_LISTALREADYEXISTS",
			"Specified List already exists.");

	public static final ErrorTag LIST_DELFOLDER_DOCINUSE = makeErrorTag("LIST_DELFOLDER_DOCINUSE",
            "The Folder cannot be deleted because it contains Document(s) that is in use by a list. Folder: \"{0}\"");

	public static final ErrorTag LIST_WRITER_STOPPED = makeErrorTag("LIST_WRITER_STOPPED",
            "The list writer was stopped");

	public static final ErrorTag INVALID_LIST_COLUMN_NAME = makeErrorTag("INVALID_LIST_COLUMN_NAME",
			"Invalid List column name: \"{0}\"");

	/**
	 * {0} lists the missing column names and {1} the list name, each placed inside quotes in the
	 * message.
	 */
	public static final ErrorTag COLUMN_NAME_NOT_FOUND = makeErrorTag("COLUMN_NAME_NOT_FOUND",
			"Column(s) \"{0}\" do not exist in List \"{1}\"");

	private ListErrorTags() {
		// This is a helper class with non-instantiable static constants.
	}

}
