/*
 * Defines user-management error tags as public static constants, each built once when the class
 * loads by the inherited makeErrorTag from a key and an English message. Messages with {0} or {1}
 * carry positional placeholders for values such as a field name, a length limit or a user name.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Class with the user error messages.
 */
@SuppressWarnings("unused")
public class UserErrorTags extends ErrorTag
{
    /**
     * Fixed id for Java serialization; changing it makes instances serialized under the old id
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each key string repeats its constant's name exactly, so a new tag should follow the same
     * pattern to stay consistent.
     */
    public static final ErrorTag FORGOTPASSWORD_EMAIL_FUNCTIONALITY_DISABLED = makeErrorTag("FORGOTPASSWORD_EMAIL_FUNCTIONALITY_DISABLED", "E-Mail functionality is disabled in admin settings.");


    public static final ErrorTag NONUNIQUEUSERNAMEEXCEPTION_TAG =
            makeErrorTag("NONUNIQUEUSERNAMEEXCEPTION_TAG", "User with the specified name already exists. Username must be unique.");

    public static final ErrorTag DBERR_USER_NOT_FOUND =
        makeErrorTag("DBERR_USER_NOT_FOUND", "Error User not found in the database.");

    public static final ErrorTag USERNAME_EMPTY =
            makeErrorTag("USERNAME_EMPTY", "The username of a newly added user cannot be empty.");

    public static final ErrorTag LAST_NAME_EMPTY =
            makeErrorTag("LAST_NAME_EMPTY", "The last name cannot be empty.");

    public static final ErrorTag EMAIL_EMPTY = makeErrorTag("EMAIL_EMPTY", "The E-Mail cannot be empty.");
    public static final ErrorTag INVALID_EMAIL = makeErrorTag("INVALID_EMAIL", "The E-Mail is not valid.");
    public static final ErrorTag FIELD_VALUE_EMPTY = makeErrorTag("FIELD_VALUE_EMPTY", "The field {0} cannot be empty.");
    /**
     * {0} is the field and {1} the maximum character count, in that order; a field "name" with 50
     * gives "The value of the field name cannot be longer than 50 characters."
     */
    public static final ErrorTag FIELD_VALUE_LENGTH_EXCEEDED = makeErrorTag("FIELD_VALUE_LENGTH_EXCEEDED", "The value of the field {0} cannot be longer than {1} characters.");

    public static final ErrorTag INVALID_USERNAME =
            makeErrorTag("INVALID_USERNAME", "cannot create a user with username {0}.");

    public static final ErrorTag BUILTIN_USER_CHANGE =
            makeErrorTag("BUILTIN_USER_CHANGE", "It is not allowed to make changes to built-in User {0}.");

    public static final ErrorTag UNREGISTERED_USER_CHANGE =
            makeErrorTag("UNREGISTERED_USER_CHANGE", "It is not allowed to make changes to unregistered User {0}.");

    public static final ErrorTag CANNOT_CREATE_UNREGISTERED_USER_WITH_SAME_NAME =
            makeErrorTag("CANNOT_CREATE_UNREGISTERED_USER_WITH_SAME_NAME", "Cannot create unregistered User {0}. A registered User with the same user name already exists.");

    public static final ErrorTag ADMIN_DEACTIVATION =
            makeErrorTag("ADMIN_DEACTIVATION", "It is not allowed to deactivate the ADMIN user.");

    public static final ErrorTag ROLE_ASSIGNMENT_SELECT_GROUP_FIRST =
            makeErrorTag("ROLE_ASSIGNMENT_SELECT_GROUP_FIRST", "The Role assignment is restricted! You first need to select the Group before you can select a User.");
    
    /**
     * The 20MB figure lives only in this text and no size check is made in this class, so a change
     * to the real limit means editing this message too.
     */
    public static final ErrorTag USER_MGMT_DATA_LIMIT_EXCEEDED =
    	makeErrorTag("USER_MGMT_DATA_LIMIT_EXCEEDED", "The size of the User list exceeds the maximum allowed size of 20MB. The operation is stopped to prevent system instability.");

}
