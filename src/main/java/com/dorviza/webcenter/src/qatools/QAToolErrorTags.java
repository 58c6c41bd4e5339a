/*
 * Holds the error tags that the quality assurance tool code raises, each built once with the
 * inherited makeErrorTag from a QATOOL_ key and a readable message.
 */
package com.dorviza.webcenter.src.qatools;

import com.valvonex.wc.ejb.ErrorTag;

public final class QAToolErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    /**
     * Private, so the class is never instantiated and serves only for its constants.
     */
    private QAToolErrorTags() {
    }

    public static final ErrorTag NO_CURRENT_DOC = makeErrorTag("QATOOL_NO_CURRENT_DOC",
            "No current document is selected.");

    public static final ErrorTag CURRENT_AND_REFERENCE_NEEDED = makeErrorTag("QATOOL_CURRENT_AND_REFERENCE_NEEDED",
            "A current document and a reference document need to be selected.");

    public static final ErrorTag CURRENT_DOC_NO_PROJECT = makeErrorTag("QATOOL_CURRENT_DOC_NO_PROJECT",
            "The current document is not in a project.");

    /**
     * Used when the tool call succeeds but yields no link to the comparison.
     */
    public static final ErrorTag NO_COMPARE_URL = makeErrorTag("QATOOL_NO_COMPARE_URL",
            "The quality assurance tool returned no compare URL.");

    /**
     * The three TVT tags cover the compare job steps: creating the job, uploading a file and
     * reading the response.
     */
    public static final ErrorTag TVT_CREATE_JOB_FAILURE = makeErrorTag("QATOOL_TVT_CREATE_JOB_FAILURE",
            "The compare job could not be created.");

    public static final ErrorTag TVT_FILE_UPLOAD_FAILURE = makeErrorTag("QATOOL_TVT_FILE_UPLOAD_FAILURE",
            "A file could not be uploaded to the quality assurance tool.");

    public static final ErrorTag TVT_PARSE_RESPONSE_FAILURE = makeErrorTag("QATOOL_TVT_PARSE_RESPONSE_FAILURE",
            "The response of the quality assurance tool could not be read.");
}
