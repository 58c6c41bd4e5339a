/*
 * Holds the two delegation error tags, built with the inherited makeErrorTag like the other tag
 * classes.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class DelegationErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    private DelegationErrorTags() {
    }

    public static final ErrorTag DELEGATION_PERMISSION = makeErrorTag("DELEGATION_PERMISSION",
            "You do not have permission to delegate.");

    /**
     * {0} is the user refused as a delegate; DELEGATION_PERMISSION takes no arguments.
     */
    public static final ErrorTag DELEGATION_POSSIBLE_DELEGATE_VIOLATION = makeErrorTag("DELEGATION_POSSIBLE_DELEGATE_VIOLATION",
            "User {0} cannot be a delegate.");
}
