/*
 * Holds the two error tags for a dashboard script, one for a name already taken and one for a
 * script with no content; neither message takes arguments.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class DashboardScriptErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    private DashboardScriptErrorTags() {
    }

    public static final ErrorTag DUPLICATE_DASHBOARD_SCRIPT_NAME = makeErrorTag("DUPLICATE_DASHBOARD_SCRIPT_NAME",
            "A dashboard script with that name already exists.");

    public static final ErrorTag EMPTY_DASHBOARD_SCRIPT = makeErrorTag("EMPTY_DASHBOARD_SCRIPT",
            "The dashboard script is empty.");
}
