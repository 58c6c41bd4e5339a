/*
 * Holds the error tags for project Tasks: bad or duplicate names, Task management licences, main
 * assignee rules, pending conditions that keep a Task from being completed, a failed workflow
 * resubmit, and an assignee outside the Project. Thirteen of the nineteen texts have a {0} slot
 * where the quoted Task name goes, and MAIN_TASK_ASSIGNEE_CONSTRAINT also has a {1} slot. The
 * other six tags have fixed text.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class TaskErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    /**
     * Private, so the class only holds constants.
     */
    private TaskErrorTags() {
    }

    public static final ErrorTag BAD_PROJ_TASK_NAME = makeErrorTag("BAD_PROJ_TASK_NAME",
            "The Task name is not valid.");

    public static final ErrorTag CANNOT_COMPLETE_TASK_WITHOUT_PASSWORD = makeErrorTag("CANNOT_COMPLETE_TASK_WITHOUT_PASSWORD",
            "The Task cannot be completed without entering your password.");

    public static final ErrorTag DUPLICATE_TASK_NAME = makeErrorTag("DUPLICATE_TASK_NAME",
            "A Task with that name already exists.");

    public static final ErrorTag INVALID_TASK_LINKED_DUE_DATE = makeErrorTag("INVALID_TASK_LINKED_DUE_DATE",
            "The linked due date of Task \"{0}\" is not valid.");

    public static final ErrorTag INVALID_TASK_STATUS = makeErrorTag("INVALID_TASK_STATUS",
            "The status of Task \"{0}\" is not valid.");

    public static final ErrorTag MAIN_TASK_ASSIGNEE_CHANGE = makeErrorTag("MAIN_TASK_ASSIGNEE_CHANGE",
            "The main assignee of Task \"{0}\" cannot be changed.");

    /**
     * This is the only tag here with two slots: {0} is the Task, and {1} follows the colon with
     * the detail of the constraint that was not met.
     */
    public static final ErrorTag MAIN_TASK_ASSIGNEE_CONSTRAINT = makeErrorTag("MAIN_TASK_ASSIGNEE_CONSTRAINT",
            "The assignee of Task \"{0}\" does not meet the main assignee constraint: {1}");

    /**
     * This tag is for an assignee that must be a valid Group or Role before it becomes main
     * assignee, while MAIN_TASK_ASSIGNEE_CONSTRAINT_MA_INVALID is for a main assignee that is not
     * valid.
     */
    public static final ErrorTag MAIN_TASK_ASSIGNEE_CONSTRAINT_INITIAL_MA_INVALID = makeErrorTag("MAIN_TASK_ASSIGNEE_CONSTRAINT_INITIAL_MA_INVALID",
            "The assignee of Task \"{0}\" must be a valid Group or Role to become its main assignee.");

    public static final ErrorTag MAIN_TASK_ASSIGNEE_CONSTRAINT_MA_INVALID = makeErrorTag("MAIN_TASK_ASSIGNEE_CONSTRAINT_MA_INVALID",
            "The main assignee of Task \"{0}\" is not valid.");

    /**
     * The advanced and basic Task management licences have separate tags, so a caller can say
     * which licence is lacking.
     */
    public static final ErrorTag NO_ADVANCED_TASK_MGMNT_LICENSE = makeErrorTag("NO_ADVANCED_TASK_MGMNT_LICENSE",
            "You do not have a license for advanced Task management.");

    public static final ErrorTag NO_BASIC_TASK_MGMNT_LICENSE = makeErrorTag("NO_BASIC_TASK_MGMNT_LICENSE",
            "You do not have a license for Task management.");

    public static final ErrorTag PROJ_TASK_NO_DOC_ATTACHED = makeErrorTag("PROJ_TASK_NO_DOC_ATTACHED",
            "Task \"{0}\" has no Document attached.");

    /**
     * The four PROJ_TASK_PENDING_ tags each name a distinct unfinished condition (checklist,
     * Document approvals, predecessors, specifications) for the Task in {0}.
     */
    public static final ErrorTag PROJ_TASK_PENDING_CHECKLIST = makeErrorTag("PROJ_TASK_PENDING_CHECKLIST",
            "The mandatory checklist of Task \"{0}\" is not completely filled out.");

    public static final ErrorTag PROJ_TASK_PENDING_DOC_APPROVALS = makeErrorTag("PROJ_TASK_PENDING_DOC_APPROVALS",
            "The required approvals of the Documents attached to Task \"{0}\" are not finished.");

    public static final ErrorTag PROJ_TASK_PENDING_PREDECESSORS = makeErrorTag("PROJ_TASK_PENDING_PREDECESSORS",
            "The predecessors of Task \"{0}\" are not completed.");

    public static final ErrorTag PROJ_TASK_PENDING_SPECIFICATIONS = makeErrorTag("PROJ_TASK_PENDING_SPECIFICATIONS",
            "The required specifications of Task \"{0}\" are not filled out.");

    public static final ErrorTag PROJ_TASK_WORKFLOW_RESUBMIT_FAILED = makeErrorTag("PROJ_TASK_WORKFLOW_RESUBMIT_FAILED",
            "The workflow of the Task could not be resubmitted.");

    public static final ErrorTag TASK_ASSIGNEE_NOT_IN_PROJECT = makeErrorTag("TASK_ASSIGNEE_NOT_IN_PROJECT",
            "The assignee of Task \"{0}\" is not a member of the Project.");

    public static final ErrorTag TASK_COMPLETION_UNSYNCED_ATTRIBUTES = makeErrorTag("TASK_COMPLETION_UNSYNCED_ATTRIBUTES",
            "Task \"{0}\" cannot be completed while its attributes are not synchronized.");
}
