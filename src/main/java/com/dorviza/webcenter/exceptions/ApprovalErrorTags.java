/*
 * Holds approval-related error tags as shared constants, each built once at class load by
 * makeErrorTag from a key string and a message text.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Final with a private constructor, so it cannot be subclassed or instantiated from outside and is
 * used only through its static constants.
 */
public final class ApprovalErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    private ApprovalErrorTags() {
    }

    /**
     * Each tag's key string equals its constant's name. A new tag should follow the same pattern,
     * with any rename changing both.
     */
    public static final ErrorTag APPROVAL_ANNOTATE_BEFORE_REJECT = makeErrorTag("APPROVAL_ANNOTATE_BEFORE_REJECT",
            "You need to annotate the Document before you reject it.");

    public static final ErrorTag APPROVAL_APPROVAL_BLOCKED_BY_ANNOTATION = makeErrorTag("APPROVAL_APPROVAL_BLOCKED_BY_ANNOTATION",
            "The approval is blocked by an annotation.");

    public static final ErrorTag APPROVAL_CANNOT_APPROVE_ALL_PAGES = makeErrorTag("APPROVAL_CANNOT_APPROVE_ALL_PAGES",
            "Not all pages can be approved.");

    public static final ErrorTag APPROVAL_CANNOT_APPROVE_WITH_COMMENTS = makeErrorTag("APPROVAL_CANNOT_APPROVE_WITH_COMMENTS",
            "You cannot approve with comments.");

    public static final ErrorTag APPROVAL_NO_APPROVAL_SUBMITTED = makeErrorTag("APPROVAL_NO_APPROVAL_SUBMITTED",
            "No approval was submitted.");

    public static final ErrorTag APPROVAL_NO_APP_RULE = makeErrorTag("APPROVAL_NO_APP_RULE",
            "No approval rule could be applied.");

    public static final ErrorTag APPROVAL_REVIEW_ALL_ANNOTATIONS = makeErrorTag("APPROVAL_REVIEW_ALL_ANNOTATIONS",
            "You need to review all annotations.");

    /**
     * Differs from APPROVAL_REVIEW_ALL_ANNOTATIONS by its _ANY suffix and by a message that covers
     * annotations of any user.
     */
    public static final ErrorTag APPROVAL_REVIEW_ALL_ANNOTATIONS_ANY = makeErrorTag("APPROVAL_REVIEW_ALL_ANNOTATIONS_ANY",
            "You need to review all annotations of any user.");

    public static final ErrorTag APPROVAL_RULE_NOT_LOADED = makeErrorTag("APPROVAL_RULE_NOT_LOADED",
            "The approval rule could not be loaded.");

    public static final ErrorTag APPROVAL_STAGE_NOT_LOADED = makeErrorTag("APPROVAL_STAGE_NOT_LOADED",
            "The approval stage could not be loaded.");

    public static final ErrorTag APPROVAL_USE_ANNOTATIONS_FOR_COMMENTING = makeErrorTag("APPROVAL_USE_ANNOTATIONS_FOR_COMMENTING",
            "Use annotations for commenting.");

    public static final ErrorTag INVALID_APP_RULE = makeErrorTag("INVALID_APP_RULE",
            "The approval rule is not valid.");

    public static final ErrorTag REASONS_FOR_REJECTION_INVALID_LIST = makeErrorTag("REASONS_FOR_REJECTION_INVALID_LIST",
            "The list of reasons for rejection is not valid.");

    /**
     * Key and constant name match letter for letter, as for the other tags, so changing the
     * spelling of one means changing the other.
     */
    public static final ErrorTag WAITING_FOR_WORKLFOW_NEEDED_WHEN_FINISHING = makeErrorTag("WAITING_FOR_WORKLFOW_NEEDED_WHEN_FINISHING",
            "The approval must wait for the workflow when it finishes.");
}
