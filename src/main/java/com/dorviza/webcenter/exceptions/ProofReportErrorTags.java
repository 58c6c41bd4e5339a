/*
 * Holds the two error tags for a proof report: one when the report is disabled, and one when its
 * original file is not ready yet.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class ProofReportErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    private ProofReportErrorTags() {
    }

    public static final ErrorTag PROOF_REPORT_DISABLED = makeErrorTag("PROOF_REPORT_DISABLED",
            "The proof report is disabled.");

    public static final ErrorTag PROOF_REPORT_ORIGINAL_FILE_NOT_READY = makeErrorTag("PROOF_REPORT_ORIGINAL_FILE_NOT_READY",
            "The original file of the proof report is not ready.");
}
