/*
 * Holds one graphics plugin error tag, reported with no arguments when no CAD alignment properties
 * are found, as a constant of a class that cannot be instantiated.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class GraphicsPluginErrorTags extends ErrorTag {

    private static final long serialVersionUID = -2608307732002600116L;

    private GraphicsPluginErrorTags() {
    }

    public static final ErrorTag MISSING_CAD_ALIGNMENT_PROPERTIES = makeErrorTag("MISSING_CAD_ALIGNMENT_PROPERTIES",
            "No CAD alignment properties found");


}
