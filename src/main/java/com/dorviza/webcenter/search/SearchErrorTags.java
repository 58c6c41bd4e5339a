package com.dorviza.webcenter.search;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags of searching and of saved searches. Each tag pairs its key with a message whose {n}
 * placeholders are filled by the parameterize arguments, in the order given.
 */
public class SearchErrorTags extends ErrorTag {

	private static final long serialVersionUID = 1L;

	public static final ErrorTag SEARCHNOTINITIALIZED = makeErrorTag("SEARCHNOTINITIALIZED",
			"The search index is not initialized yet. Please try again later.");

	public static final ErrorTag SEARCHFAILED = makeErrorTag("SEARCHFAILED", "The search failed.");

	public static final ErrorTag SEARCHIOFAILED = makeErrorTag("SEARCHIOFAILED", "The search index could not be read.");

	public static final ErrorTag SEARCHPARSEFAILED = makeErrorTag("SEARCHPARSEFAILED", "The search query could not be parsed.");

	public static final ErrorTag SEARCH_SEARCHCONTEXT_NOT_FOUND = makeErrorTag("SEARCH_SEARCHCONTEXT_NOT_FOUND",
			"The context of the search could not be found.");

	/** The argument is the smart name. */
	public static final ErrorTag SEARCH_SMARTNAME_NOT_RESOLVED = makeErrorTag("SEARCH_SMARTNAME_NOT_RESOLVED",
			"The smart name \"{0}\" could not be resolved.");

	/** The argument is the smart name. */
	public static final ErrorTag SEARCH_SMARTNAME_VALUE_EMPTY = makeErrorTag("SEARCH_SMARTNAME_VALUE_EMPTY",
			"The smart name \"{0}\" has no value.");

	/** The argument is the smart name. */
	public static final ErrorTag SEARCH_SMARTNAME_VALUES_EMPTY = makeErrorTag("SEARCH_SMARTNAME_VALUES_EMPTY",
			"The smart name \"{0}\" has no values.");

	/** The argument is the id of the saved search. */
	public static final ErrorTag SAVED_SEARCH_NOT_FOUND = makeErrorTag("SAVED_SEARCH_NOT_FOUND",
			"The Saved Search with id {0} could not be found.");

	public static final ErrorTag SAVED_SEARCH_VISIBILITY_EXCEPTION = makeErrorTag("SAVED_SEARCH_VISIBILITY_EXCEPTION",
			"The visibility of the Saved Search could not be read or saved.");

	public static final ErrorTag PCM_SEARCH_TOO_OLD_TO_EXPORT = makeErrorTag("PCM_SEARCH_TOO_OLD_TO_EXPORT",
			"This text content search was saved in a format that is too old to export. Save the search again before exporting it.");
}
