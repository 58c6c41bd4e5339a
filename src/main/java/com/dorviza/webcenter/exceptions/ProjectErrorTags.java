/*
 * Holds project, role-management and project-relation error tags as static constants. Each is
 * created through the two-argument makeErrorTag form, with a key equal to the constant name and a
 * user-facing message. Some messages carry indexed placeholders whose numbers do not follow
 * reading order, so callers must pass arguments by index. The private constructor keeps the class
 * a holder only, and the serialVersionUID pins its serialized form.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public class ProjectErrorTags extends ErrorTag {
	
    /**
     * {0} is the role name. The message covers a caller removing themself from the role while
     * other assignments in the same role also change.
     */
    public static final ErrorTag ROLEMGT_USER_SELF_REMOVAL_FROM_USER_ASSIGNMENT = makeErrorTag("ROLEMGT_USER_SELF_REMOVAL_FROM_USER_ASSIGNMENT", "You can not uninvite/replace yourself in the role {0} while also changing other assignments in the role.");
    /**
     * {1} appears first in the text but is the group, and {0} is the role. For role "Reviewers"
     * and group "QA", the arguments go in as ("Reviewers", "QA"), and the text reads
     * "...uninvite/replace the group QA from the role Reviewers...".
     */
    public static final ErrorTag ROLEMGT_USER_SELF_REMOVAL_FROM_GROUP_ASSIGNMENT = makeErrorTag("ROLEMGT_USER_SELF_REMOVAL_FROM_GROUP_ASSIGNMENT", "You can not uninvite/replace the group {1} from the role {0} , since you're a member of it, this is not allowed while also changing other assignments in the role.");
    public static final ErrorTag PROJECT_NAME_IN_USE = makeErrorTag("PROJECT_NAME_IN_USE", "Project with the specified name already exists. Project name must be unique.");
    public static final ErrorTag PROJECT_RELATION_CANNOT_DELETE = makeErrorTag("PROJECT_RELATION_CANNOT_DELETE", "Parent-child Project relation cannot be deleted.");

    /**
     * These three relation tags reject, in turn: a template as parent or child, a project attached
     * to itself, and an attachment that would close a cycle (such as making A a child of B while B
     * is already a child of A).
     */
    public static final ErrorTag PROJECT_RELATION_CANNOT_SET_TEMPLATE = 
            makeErrorTag("PROJECT_RELATION_CANNOT_SET_TEMPLATE", "Cannot set a template as a Parent or Child Project.");
    public static final ErrorTag PROJECT_RELATION_SAME_PARENT_CHILD = 
            makeErrorTag("PROJECT_RELATION_SAME_PARENT_CHILD", "Cannot attach the same Project as a Child Project.");
    public static final ErrorTag PROJECT_RELATION_CYCLIC_DEPENDENCY = 
            makeErrorTag("PROJECT_RELATION_CYCLIC_DEPENDENCY", "Cannot attach a Child Project, it would result in a cyclic dependency.");
    
    /**
     * There is no placeholder here; the message text itself ends with "Project: ".
     */
    public static final ErrorTag LIST_DELPROJ_DOCINUSE_TAG =
            makeErrorTag("LIST_DELPROJ_DOCINUSE_TAG", "The Project cannot be deleted because it contains Document(s) that is in use by a list. Project: ");
    public static final ErrorTag ERR_CANNOT_REMOVE_PROJ_DOCS_W_APROVAL_ACTIONS_BLOCKING =
            makeErrorTag("ERR_CANNOT_REMOVE_PROJ_DOCS_W_APROVAL_ACTIONS_BLOCKING", "Cannot remove Project(s) as they contain Document(s) with Approval actions.");
    public static final ErrorTag UPLCONF_DELTEMPL_INUSE_TAG = makeErrorTag("UPLCONF_DELTEMPL_INUSE_TAG",
    		"The Template you try to delete is used by other Project(s) for storing the Document upload configuration. If you want to delete the Template, go to the Document creation config and assign another Template.");
    /**
     * The key mentions a group, but the text speaks of a role; {0} is the project.
     */
    public static final ErrorTag PHGROUPNOTPROJECTMEMBER = makeErrorTag("PHGROUPNOTPROJECTMEMBER",
    		"The specified role is currently not a member of project > {0}");
    public static final ErrorTag PHROLENOTEMPTY = makeErrorTag("PHROLENOTEMPTY",
    		"The specified role is not empty (it contains User Members)");
    
    public static final ErrorTag PROJECT_LOADING_FAILED = makeErrorTag("PROJECT_LOADING_FAILED", "Failed to load Project.");
    public static final ErrorTag INVALID_PROJECT_MANAGER = makeErrorTag("INVALID_PROJECT_MANAGER", "Invalid Project Manager. The Project Manager needs to be a Group or User with Project Manager rights.");

    public static final ErrorTag INVALID_PROJECT_LINKED_DUE_DATE = makeErrorTag("INVALID_PROJECT_LINKED_DUE_DATE", "Invalid linked due date for Project {0}.");
    public static final ErrorTag INVALID_PROJECT_STATUS = makeErrorTag("INVALID_PROJECT_STATUS", "The status is not valid for Project {0}.");
    public static final ErrorTag CANNOT_CREATE_PROJECT = makeErrorTag("CANNOT_CREATE_PROJECT", "You are not allowed to create a Project.");
    public static final ErrorTag CANNOT_COPY_PROJECT = makeErrorTag("CANNOT_COPY_PROJECT", "You are not allowed to copy this Project.");
    /**
     * Per its text, this covers the empty-name case.
     */
    public static final ErrorTag BADPROJNAME = makeErrorTag("BADPROJNAME", "The Project name is not valid. It cannot be empty.");


    /**
     * Private, so neither instances nor outside subclasses can be created, even though the class
     * is not final.
     */
    private ProjectErrorTags() {
        // intentionally left empty
    }

    /**
     * Fixes the serialized version id, as in the attribute tag holder.
     */
    private static final long serialVersionUID = 5092151822746417184L;

}
