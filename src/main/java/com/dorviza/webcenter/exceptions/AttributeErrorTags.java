/*
 * Declares fixed attribute and document-reference error tags as static constants. Each is built
 * once, when the class initializes, through the inherited three-argument makeErrorTag form, from a
 * key equal to the constant name, a user-facing message and a third code string. Callers use the
 * constants directly. The private constructor keeps the class a holder only, and static final
 * fields mean the set of tags cannot change at run time.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class AttributeErrorTags extends ErrorTag {
    /**
     * Pins the serialized form's version id, so it does not depend on the default that the
     * compiler derives from the class layout.
     */
    private static final long serialVersionUID = 8588738266725199431L;

    /**
     * Private so that no instances are made; only the static tags are meant to be used.
     */
    private AttributeErrorTags() {
    }

    /**
     * Both placeholders are filled from caller arguments: {0} is the rejected value and {1} the
     * attribute name, matching the order they appear in the sentence.
     */
    public static final ErrorTag ATTRIBUTE_VALUE_INVALID =
            makeErrorTag("ATTRIBUTE_VALUE_INVALID", "Attribute value \"{0}\" for Attribute \"{1}\" has " +
                    "a wrong format according to its Unit.", "ATTRIBUTE_VALUE_INVALID");
    /**
     * The third argument is not always equal to the key. Here it drops the ATTRIBUTE_ prefix, so
     * the two strings must not be treated as interchangeable.
     */
    public static final ErrorTag ATTRIBUTE_DOCREF_EXECUTE_FAILED =
            makeErrorTag("ATTRIBUTE_DOCREF_EXECUTE_FAILED",
                    "Invalid Document reference Attribute value",
                    "DOCREF_EXECUTE_FAILED");
    /**
     * {0} names the document and {1} the target project.
     */
    public static final ErrorTag ATTRIBUTE_DOCREF_UPLOAD_FAILED =
            makeErrorTag("ATTRIBUTE_DOCREF_UPLOAD_FAILED",
                    "Cannot upload Document {0} to Project {1}",
                    "ATTRIBUTE_DOCREF_UPLOAD_FAILED");
    public static final ErrorTag ATTRIBUTE_DOCREF_UPLOAD_NEWVER_FAILED =
            makeErrorTag("ATTRIBUTE_DOCREF_UPLOAD_NEWVER_FAILED",
                    "Cannot upload a new version of Document {0}.",
                    "ATTRIBUTE_DOCREF_UPLOAD_NEWVER_FAILED");
    public static final ErrorTag ATTRIBUTE_DOCREF_DOCVERSION_NOT_FOUND=
            makeErrorTag("ATTRIBUTE_DOCREF_DOCVERSION_NOT_FOUND",
                    "Cannot load referenced Document version. You don't have view permissions on the Document or it was deleted.",
                    "ATTRIBUTE_DOCREF_DOCVERSION_NOT_FOUND");
    /**
     * The third code (ATTRVALUEPARSEERROR) again differs in form from the key, both in prefix and
     * in underscores.
     */
    public static final ErrorTag ATTRIBUTE_DOCREF_PARSE_ERROR =
            makeErrorTag("ATTRIBUTE_DOCREF_PARSE_ERROR",
                    "An error occurred while parsing new Attribute values", "ATTRVALUEPARSEERROR");
    public static final ErrorTag ATTRIBUTE_DOCREF_READONLY =
            makeErrorTag("ATTRIBUTE_DOCREF_READONLY",
                    "Cannot modify read only document reference attribute.",
                    "DOCREFREADONLY");
    public static final ErrorTag NO_ATTRIBUTES_EXISTS_FOR_DOCUMENT =
            makeErrorTag("NO_ATTRIBUTES_EXISTS_FOR_DOCUMENT", "No Attributes were found",
                    "NO_ATTRIBUTES_EXISTS_FOR_DOCUMENT");
    /**
     * Used when a save names an older document version. The spec variant below uses the same
     * wording and differs only in the object it names.
     */
    public static final ErrorTag DOC_REF_UPDATE_VERSION_ERROR = makeErrorTag("DOC_REF_UPDATE_VERSION_ERROR",
            "You are trying save the Document Reference Attribute as an older Version of a Document. " +
                    "You or someone might have uploaded a new Version in the meantime. " +
                    "You have to redo the operation.", "DOC_REF_UPDATE_VERSION_ERROR");

    public static final ErrorTag DOC_REF_SPEC_UPDATE_VERSION_ERROR = makeErrorTag("DOC_REF_SPEC_UPDATE_VERSION_ERROR",
            "You are trying save the Document Reference Specification as an older Version of a Document." +
                    " You or someone might have uploaded a new Version in the meantime." +
                    " You have to redo the operation.", "DOC_REF_SPEC_UPDATE_VERSION_ERROR");
    public static final ErrorTag NO_REF_PROPERTIES_FOUND = makeErrorTag("NO_REF_PROPERTIES_FOUND",
            "No DocReference Properties found", "NO_REF_PROPERTIES_FOUND");
}
