/*
 * Holds the one error tag for a name clash among external APIs; the document name clash tags live
 * in DocumentErrorTags.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class ExternalAPIErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    private ExternalAPIErrorTags() {
    }

    public static final ErrorTag EXTERNALAPI_NAMECONFLICTEXCEPTION_TAG = makeErrorTag("EXTERNALAPI_NAMECONFLICTEXCEPTION_TAG",
            "An external API with that name already exists.");
}
