/*
 * Defines one error tag, for a workspace name already in use, as a constant of a class with no
 * instances.
 */
package com.dorviza.webcenter.viewer;

import com.valvonex.wc.ejb.ErrorTag;

public final class WorkspaceErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    private WorkspaceErrorTags() {
    }

    public static final ErrorTag WORKSPACE_NAME_NOT_UNIQUE = makeErrorTag("WORKSPACE_NAME_NOT_UNIQUE",
            "A workspace with the same name already exists.");
}
