/*
 * Holds the error tags for structured content: four for the DITA process (post-processing,
 * running, timeout and field updates) and six for referenced Documents, Document types, edit
 * sessions, accepted versions, references and required assets.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class StructuredContentErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    /**
     * Private, so no instance exists and the class only holds its constants.
     */
    private StructuredContentErrorTags() {
    }

    /**
     * The first argument of each constant must match its field name, or the string and the
     * constant name would differ.
     */
    public static final ErrorTag DITA_POST_PROCESSING_ERROR = makeErrorTag("DITA_POST_PROCESSING_ERROR",
            "An error occurred while post-processing the DITA output.");

    public static final ErrorTag DITA_PROCESS_EXECUTION_EXCEPTION = makeErrorTag("DITA_PROCESS_EXECUTION_EXCEPTION",
            "The DITA process could not be run.");

    /**
     * A timeout has its own tag, apart from DITA_PROCESS_EXECUTION_EXCEPTION, so a run that did
     * not finish in time can be told from one that could not be run at all.
     */
    public static final ErrorTag DITA_PROCESS_TIMEOUT = makeErrorTag("DITA_PROCESS_TIMEOUT",
            "The DITA process did not finish in time.");

    public static final ErrorTag DITA_UPDATE_FIELDS_ERROR = makeErrorTag("DITA_UPDATE_FIELDS_ERROR",
            "The fields of the DITA document could not be updated.");

    public static final ErrorTag SC_CANNOT_FIND_REFERENCED_DOCUMENT = makeErrorTag("SC_CANNOT_FIND_REFERENCED_DOCUMENT",
            "The referenced Document cannot be found.");

    public static final ErrorTag SC_ERROR_INVALID_DOCUMENT_TYPE = makeErrorTag("SC_ERROR_INVALID_DOCUMENT_TYPE",
            "The Document type is not valid for structured content.");

    public static final ErrorTag SC_FES_ALREADY_EXIST_FOR_THIS_EDIT_SESSION = makeErrorTag("SC_FES_ALREADY_EXIST_FOR_THIS_EDIT_SESSION",
            "An edit session already exists for this content.");

    public static final ErrorTag SC_VERSION_ALREADY_ACCEPTED = makeErrorTag("SC_VERSION_ALREADY_ACCEPTED",
            "This version has already been accepted.");

    public static final ErrorTag STRUCTURED_CONTENT_INVALID_REFERENCE = makeErrorTag("STRUCTURED_CONTENT_INVALID_REFERENCE",
            "The structured content holds an invalid reference.");

    /**
     * StructuredContentMissingRequiredAssetException always raises this tag, together with the
     * message it is given.
     */
    public static final ErrorTag STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS = makeErrorTag("STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS",
            "A required structured content asset is missing.");
}
