/*
 * Holds the error tags for forwarded tasks: an invalid action, an expired link, and a caller
 * without a license to forward.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class ForwardTaskErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    private ForwardTaskErrorTags() {
    }

    public static final ErrorTag FORWARDTASK_INVALID_ACTIONID_ERROR = makeErrorTag("FORWARDTASK_INVALID_ACTIONID_ERROR",
            "The action of the forwarded Task is not valid.");

    public static final ErrorTag FORWARDTASK_LINK_EXPIRED_ERROR = makeErrorTag("FORWARDTASK_LINK_EXPIRED_ERROR",
            "The link of the forwarded Task has expired.");

    /**
     * Compare COLOR_CONNECTION_NOLICENSE in ColorErrorTags, which words a missing license the same
     * way for its feature.
     */
    public static final ErrorTag FORWARDTASK_NOLICENSE = makeErrorTag("FORWARDTASK_NOLICENSE",
            "You do not have a license to forward Tasks.");
}
