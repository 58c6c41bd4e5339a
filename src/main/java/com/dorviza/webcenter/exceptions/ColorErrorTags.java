/*
 * Defines the error tags for the color connection and color import, each pairing a code that
 * spells its field name with a fixed English message built by the inherited makeErrorTag. The
 * class is final and holds only constants, and none of its messages takes a {0} argument.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class ColorErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    /**
     * Private so the class is used only through its constants.
     */
    private ColorErrorTags() {
    }

    public static final ErrorTag COLOR_CONNECTION_ERROR = makeErrorTag("COLOR_CONNECTION_ERROR",
            "The color connection failed.");

    public static final ErrorTag COLOR_CONNECTION_NOLICENSE = makeErrorTag("COLOR_CONNECTION_NOLICENSE",
            "You do not have a license for the color connection.");

    public static final ErrorTag COLOR_CONNECTION_SETUP_ERROR = makeErrorTag("COLOR_CONNECTION_SETUP_ERROR",
            "The color connection is not set up properly.");

    public static final ErrorTag COLOR_IMPORT_ALREADY_IN_PROGRESS = makeErrorTag("COLOR_IMPORT_ALREADY_IN_PROGRESS",
            "A color import is already in progress.");

    /**
     * The six COLOR_NOASSET tags differ only in which installed piece is missing: attribute
     * category, attribute, document template, document thumbnail, library or template.
     */
    public static final ErrorTag COLOR_NOASSET_COLORATTRCAT = makeErrorTag("COLOR_NOASSET_COLORATTRCAT",
            "The color Attribute Category is not installed.");

    public static final ErrorTag COLOR_NOASSET_COLORATTRIBUTE = makeErrorTag("COLOR_NOASSET_COLORATTRIBUTE",
            "The color Attribute is not installed.");

    public static final ErrorTag COLOR_NOASSET_COLORDOCTEMPLATE = makeErrorTag("COLOR_NOASSET_COLORDOCTEMPLATE",
            "The color Document template is not installed.");

    public static final ErrorTag COLOR_NOASSET_COLORDOCTHUMBNAIL = makeErrorTag("COLOR_NOASSET_COLORDOCTHUMBNAIL",
            "The color Document thumbnail is not installed.");

    public static final ErrorTag COLOR_NOASSET_COLORLIBRARY = makeErrorTag("COLOR_NOASSET_COLORLIBRARY",
            "The color library is not installed.");

    public static final ErrorTag COLOR_NOASSET_COLORTEMPLATE = makeErrorTag("COLOR_NOASSET_COLORTEMPLATE",
            "The color template is not installed.");

    /**
     * Unlike the NOASSET tags, this concerns a single color rather than an installed asset.
     */
    public static final ErrorTag COLOR_NOTFOUND = makeErrorTag("COLOR_NOTFOUND",
            "The color was not found.");
}
