/*
 * Holds the error tags for external web connections, one for a connection that could not be loaded
 * and one for an error response the connection returned.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class ExternalWebErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    private ExternalWebErrorTags() {
    }

    public static final ErrorTag EXTERNALWEBCONNECTION_RESPONSE_ERROR_TAG = makeErrorTag("EXTERNALWEBCONNECTION_RESPONSE_ERROR_TAG",
            "The external web connection returned an error.");

    public static final ErrorTag EXTERNAL_WEB_CONNECTION_NOT_LOADED = makeErrorTag("EXTERNAL_WEB_CONNECTION_NOT_LOADED",
            "The external web connection could not be loaded.");
}
