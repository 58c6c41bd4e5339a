/*
 * Defines the error tags raised with WebCenterRemoteException when smart name text cannot be
 * parsed or resolved. Each tag pairs a key with an English message. SmartNameArgumentEncoding
 * raises the illegal escape and empty name tags. SmartNameEncoding.decodeSmartNameString raises
 * the escape tag and the open and close tags only in strict mode, because fuzzy mode turns such
 * input back into text.
 */
package com.dorviza.webcenter.smartnames;

import com.valvonex.wc.ejb.ErrorTag;

public final class SmartNameErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    /**
     * The private constructor keeps this a holder of constants with no instances.
     */
    private SmartNameErrorTags() {
    }

    public static final ErrorTag SMARTNAME_PARSING_ILLEGAL_ESCAPE_CHARACTER = makeErrorTag("SMARTNAME_PARSING_ILLEGAL_ESCAPE_CHARACTER",
            "The text contains an escape character that is not followed by a character that can be escaped.");

    public static final ErrorTag SMARTNAME_PARSING_SMARTNAME_ALREADY_OPEN = makeErrorTag("SMARTNAME_PARSING_SMARTNAME_ALREADY_OPEN",
            "A smart name is opened inside another smart name.");

    public static final ErrorTag SMARTNAME_PARSING_SMARTNAME_NOT_OPEN = makeErrorTag("SMARTNAME_PARSING_SMARTNAME_NOT_OPEN",
            "A smart name is closed that was never opened.");

    /**
     * Raised after the whole input has been read, when an opening marker is still unmatched.
     */
    public static final ErrorTag SMARTNAME_PARSING_SMARTNAME_NEVER_CLOSED = makeErrorTag("SMARTNAME_PARSING_SMARTNAME_NEVER_CLOSED",
            "A smart name is opened but never closed.");

    public static final ErrorTag SMARTNAME_PARSING_EMPTY_NAME = makeErrorTag("SMARTNAME_PARSING_EMPTY_NAME",
            "A smart name has no name.");

    public static final ErrorTag SMARTNAME_NOT_RESOLVED = makeErrorTag("SMARTNAME_NOT_RESOLVED",
            "The smart name \"{0}\" could not be resolved.");

    /**
     * The placeholders follow the order of the message text: {0} is the value, {1} the argument
     * name.
     */
    public static final ErrorTag SMARTNAME_ARGUMENT_NOT_RESOLVED = makeErrorTag("SMARTNAME_ARGUMENT_NOT_RESOLVED",
            "The value \"{0}\" of the smart name argument \"{1}\" could not be resolved.");

    public static final ErrorTag SMARTNAME_ARGUMENT_VALUE_SIZE = makeErrorTag("SMARTNAME_ARGUMENT_VALUE_SIZE",
            "The smart name argument \"{0}\" must have exactly one value, but \"{1}\" has several.");

    public static final ErrorTag SMARTNAME_VALUE_EMPTY = makeErrorTag("SMARTNAME_VALUE_EMPTY",
            "The smart name \"{0}\" has no value.");

    public static final ErrorTag SMARTNAME_VALUES_EMPTY = makeErrorTag("SMARTNAME_VALUES_EMPTY",
            "The smart name \"{0}\" has no values.");
}
