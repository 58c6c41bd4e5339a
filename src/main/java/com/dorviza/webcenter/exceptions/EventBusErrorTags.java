/*
 * Holds a single error tag for an event bus that lacks a dependency it needs; its message takes no
 * arguments.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class EventBusErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    private EventBusErrorTags() {
    }

    public static final ErrorTag FATAL_DEPENDENCY_ERROR = makeErrorTag("FATAL_DEPENDENCY_ERROR",
            "A required dependency of the event bus is not available.");
}
