/*
 * Holds two viewer error tags: an annotation file that already exists, and a view files folder
 * that was not found.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class ViewerErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    /**
     * Private, so the class only holds constants.
     */
    private ViewerErrorTags() {
    }

    public static final ErrorTag ANNOTATION_FILE_ALREADY_EXISTS_TAG = makeErrorTag("ANNOTATION_FILE_ALREADY_EXISTS_TAG",
            "The annotation file already exists.");

    public static final ErrorTag VIEW_FILES_FOLDER_NOT_FOUND_TAG = makeErrorTag("VIEW_FILES_FOLDER_NOT_FOUND_TAG",
            "The view files folder was not found.");
}
