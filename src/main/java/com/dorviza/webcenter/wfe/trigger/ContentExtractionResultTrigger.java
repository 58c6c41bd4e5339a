/*
 * Serializable value carrying a document version ID, error message and success code; the
 * two-argument constructor defaults the code to success, and isWarning tests it.
 */
package com.dorviza.webcenter.wfe.trigger;

import java.io.Serializable;

public record ContentExtractionResultTrigger(String docversionID, String errorMessage, String successCode)
        implements Serializable {

    public static final String SUCCESS_CODE_SUCCESS = "success";
    public static final String SUCCESS_CODE_WARNING = "warning";

    public ContentExtractionResultTrigger(String docversionID, String errorMessage) {
        this(docversionID, errorMessage, SUCCESS_CODE_SUCCESS);
    }

    public boolean isWarning() {
        // Case is ignored, so "WARNING" counts, and a null successCode yields false.
        return SUCCESS_CODE_WARNING.equalsIgnoreCase(successCode);
    }

}
