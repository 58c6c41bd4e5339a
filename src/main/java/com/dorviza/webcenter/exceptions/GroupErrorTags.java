/*
 * Holds the error tags for groups and roles, from a group missing in the database to name clashes
 * and checks on rights and the administrators group.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class GroupErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    private GroupErrorTags() {
    }

    /**
     * The code string carries the DBERR prefix that the field shares, so lookups by code must
     * include it.
     */
    public static final ErrorTag DBERR_GROUP_NOT_FOUND = makeErrorTag("DBERR_GROUP_NOT_FOUND",
            "Error Group not found in the database.");

    public static final ErrorTag GROUP_HAS_RIGHTS_ENABLED = makeErrorTag("GROUP_HAS_RIGHTS_ENABLED",
            "The Group has rights enabled.");

    public static final ErrorTag GROUP_IS_ADMINS_GROUP = makeErrorTag("GROUP_IS_ADMINS_GROUP",
            "The Group is the administrators Group.");

    public static final ErrorTag NONUNIQUEGROUPNAMEEXCEPTION_TAG = makeErrorTag("NONUNIQUEGROUPNAMEEXCEPTION_TAG",
            "A Group with the specified name already exists. Group names must be unique.");

    /**
     * Role name clashes sit here beside group name clashes; both messages state that names must be
     * unique.
     */
    public static final ErrorTag NONUNIQUEROLENAMEEXCEPTION_TAG = makeErrorTag("NONUNIQUEROLENAMEEXCEPTION_TAG",
            "A Role with the specified name already exists. Role names must be unique.");

    public static final ErrorTag USER_NOT_GROUPMEMBER = makeErrorTag("USER_NOT_GROUPMEMBER",
            "The User is not a member of the Group.");
}
