/*
 * Holds the error tags for CHILI failures as constants, each built once by makeErrorTag from a tag
 * name and a message. The private constructor means no instances are made.
 */
package com.dorviza.webcenter.chili.proxy;

import com.valvonex.wc.ejb.ErrorTag;

public final class ChiliErrorTags extends ErrorTag {

    /**
     * The {0} in the message is a placeholder for a parameter; ChiliProxyAccessException's
     * no-argument constructor uses this tag.
     */
    public final static ErrorTag CHILI_PROXY_ACCESS_DENIED = makeErrorTag("CHILI_PROXY_ACCESS_DENIED",
            "remote access to {0}");

    public static final ErrorTag CHILI_EXT_FORMAT_DOWNLOAD_FAILED = makeErrorTag("CHILI_EXT_FORMAT_DOWNLOAD_FAILED",
            "The requested download perspective cannot be generated via external CHILI server. "
                    + "Downloading Native format should go directly from the FileStore.");

    public final static ErrorTag CHILI_COULD_NOT_LOAD_DOCUMENT = makeErrorTag("CHILI_COULD_NOT_LOAD_DOCUMENT",
            "The requested CHILI document could not be loaded from the CHILI server.");
    
    /**
     * The tag name here ends in _TAG and differs from the field name, as in the next two tags, so
     * any lookup by name must use the string.
     */
    public static final ErrorTag CHILI_SERVICE_EXCEPTION = makeErrorTag("CHILI_EXCEPTION_TAG",
            "Error in communication with the CHILI server.");
    
    public static final ErrorTag CHILI_EXCEPTION_SERVER = makeErrorTag("CHILI_EXCEPTION_SERVER_TAG",
            "Error in the CHILI server configuration.");

    public static final ErrorTag CHILI_EXCEPTION_ENVIRONMENT = makeErrorTag("CHILI_EXCEPTION_ENVIRONMENT_TAG",
            "Error in the CHILI environment configuration.");

    private static final long serialVersionUID = 3264796667600913648L;

    private ChiliErrorTags() {
    }
}
