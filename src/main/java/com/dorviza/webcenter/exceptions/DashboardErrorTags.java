/*
 * Holds the dashboard error tags as shared constants, each made by makeErrorTag from a tag
 * identifier and a message, covering invalid user-settings objects, name conflicts, deleted
 * dashboards, vanished linked categories or task types, missing required IDs, internal errors and
 * scripting-assistant failures.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags for dashboard exceptions.
 */
public final class DashboardErrorTags extends ErrorTag {

    private static final long serialVersionUID = -7083614611847050326L;

    /**
     * Private on a final class, so the class can be neither instantiated from outside nor
     * subclassed, and callers use only its static constants.
     */
    private DashboardErrorTags() {
        // Not meant to be instantiated
    }

    /**
     * Unlike the other tags, this one passes a third argument, which repeats the identifier
     * string.
     */
    public static final ErrorTag INVALID_DUS_OBJ_ERROR = makeErrorTag("INVALID_DUS_OBJ_ERROR",
            "The provided Dashboard User Settings object is not set up properly.", "INVALID_DUS_OBJ_ERROR");
    public static final ErrorTag DASHBOARD_NAMECONFLICTEXCEPTION_TAG = makeErrorTag(
            "DASHBOARD_NAMECONFLICTEXCEPTION_TAG", "A Dashboard with that name already exists.");
    /**
     * The identifier string adds an _ERROR suffix that the field name lacks, so code matching on
     * the identifier must use DASHBOARD_NOT_FOUND_ERROR.
     */
    public static final ErrorTag DASHBOARD_NOT_FOUND = makeErrorTag("DASHBOARD_NOT_FOUND_ERROR",
            "The requested dashboard was deleted.");
    public static final ErrorTag LINKED_CATEGORY_NOT_FOUND = makeErrorTag("LINKED_CATEGORY_NOT_FOUND",
            "The selected Attribute Category no longer exists.");
    public static final ErrorTag LINKED_TASKTYPE_NOT_FOUND = makeErrorTag("LINKED_TASKTYPE_NOT_FOUND",
            "The selected Task Type no longer exists.");
    public static final ErrorTag CATEGORY_ID_MISSING = makeErrorTag("CATEGORY_ID_MISSING",
            "Category ID is required.");
    public static final ErrorTag ATTRIBUTE_IDS_MISSING = makeErrorTag("ATTRIBUTE_IDS_MISSING",
            "Attribute IDs are required.");
    public static final ErrorTag TASKTYPE_ID_MISSING = makeErrorTag("TASKTYPE_ID_MISSING",
            "TaskType ID is required.");
    public static final ErrorTag SPECIFICATION_IDS_MISSING = makeErrorTag("SPECIFICATION_IDS_MISSING",
            "Specification IDs are required.");
    public static final ErrorTag INTERNAL_ERROR = makeErrorTag("INTERNAL_ERROR", "An unexpected error occurred.");
    public static final ErrorTag SCRIPTING_ASSISTANCE_EXECUTION_FAILURE = makeErrorTag(
            "SCRIPTING_ASSISTANCE_EXECUTION_FAILURE", "Error executing scripting assistant prompt.");
}
