/*
 * Translates numeric notification codes into manager objects and readable labels, and approval
 * event ids into approval subtype codes. Nested holder classes define the short codes for each
 * category, with 0 as NULL in each, plus the label strings. getNotificationMgr picks a manager
 * class by top-level type. getNotificationTypeLabel dispatches on the type to a private helper
 * that switches on the subtype. Each lookup raises NotificationTypeException for NULL or
 * unrecognised input, catches it itself, logs at FINER, prints the stack trace and returns null
 * (or -1 for event ids), so callers must check the result rather than catch.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.exceptions.NotificationTypeException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NotificationTypeUtil
{
    /* Logging */
    private final static Logger _logger = Logger.getLogger(NotificationTypeUtil.class.getName());

    /**
     * Top-level type codes 0 to 5; as static final constants they can serve as case labels in the
     * switches below. Code 0 is rejected by both getNotificationMgr and getNotificationTypeLabel.
     */
    public class Type
    {
        public static final short NULL = 0;
        public static final short APPROVAL = 1;
        public static final short PROJECT = 2;
        public static final short TASK = 3;
        public static final short DUEDATE = 4;
        public static final short USER = 5;
    }

    /**
     * Codes 1 to 5 map to labels in getApprovalSubTypeLabel, and getApprovalEventCodeFromEventID
     * produces these same codes from event ids; the label constants are listed in a different
     * order from the codes, so the switch, not position, links them.
     */
    public class ApprovalSubTypes
    {
        public static final short NULL = 0;
        public static final short CYCLE_STARTED  = 1;
        public static final short CYCLE_FINISHED  = 2;
        public static final short STATUS_REJECTED = 3;
        public static final short STATUS_SUBMITTED = 4;
        public static final short STAGE_FINISHED = 5;

        /**
         * These strings are returned verbatim by getNotificationTypeLabel, so editing one changes
         * the text every caller receives.
         */
        public static final String LABEL_CYCLE_STARTED = "Approval Cycle Started";
        public static final String LABEL_CYCLE_FINISHED = "Approval Cycle Finished";
        public static final String LABEL_STAGE_FINISHED = "Approval Stage Finished";
        public static final String LABEL_STATUS_REJECTED = "Document Rejected";
        public static final String LABEL_STATUS_SUBMITTED = "Approval Status_Submitted";
    }

    /**
     * Codes 1 to 15 each have a matching LABEL_ constant, mapped one to one in
     * getProjectSubTypeLabel; a new code needs a constant, a label and a case there.
     */
    public class ProjectSubTypes
    {
        public static final short NULL = 0;
        public static final short NEW_DOC_UPLOADED = 1;
        public static final short DOC_VERSION_UPLOADED  = 2;
        public static final short ATTRIBUTE_CHANGED = 3;
        public static final short STATUS_CHANGED = 4;
        public static final short MEMBER_INVITED = 5;
        public static final short MEMBER_INVITED_PERSONAL = 6;
        public static final short DOC_DELETED = 7;
        public static final short PROJ_DUEDATE_CHANGED = 8;
        public static final short PROJ_INFO_CHANGED = 9;
        public static final short PROJ_SECURITY_CHANGED = 10;
        public static final short DOC_INFO_CHANGED = 11;
        public static final short DOC_ATTRIBUTE_CHANGED = 12;
        public static final short BOM_CHANGED = 13;
        public static final short PROGRAMMANAGEMENT_LINK_CHANGED = 14;
        public static final short RULEENGINE_RULE_EVALUATED = 15;

        public static final String LABEL_NEW_DOC_UPLOAD = "New Document Uploaded";
        public static final String LABEL_DOC_VERSION_UPLOADED = "New Document Version Uploaded";
        public static final String LABEL_ATTRIBUTE_CHANGED = "Project Attribute/Characteristic Changed";
        public static final String LABEL_STATUS_CHANGED = "Project Status Changed";
        public static final String LABEL_MEMBER_INVITED = "Member Was Invited To Project";
        public static final String LABEL_MEMBER_INVITED_PERSONAL = "Member Was Invited To Project (Personalized)";
        public static final String LABEL_DOC_DELETED = "Document Deleted";
        public static final String LABEL_PROJ_DUEDATE_CHANGED = "Project DueDate Changed";
        public static final String LABEL_PROJ_INFO_CHANGED = "Project Info Changed";
        public static final String LABEL_PROJ_SECURITY_CHANGED = "Project Security Changed";
        public static final String LABEL_DOC_INFO_CHANGED = "Document Info Changed";
        public static final String LABEL_DOC_ATTRIBUTE_CHANGED = "Document Attribute (Category) Changed";
        public static final String LABEL_BOM_CHANGED = "BOM Changed";
        public static final String LABEL_PROGRAMMANAGEMENT_LINK_CHANGED = "Program Management Link Changed";
        public static final String LABEL_RULEENGINE_RULE_EVALUATED = "Rule Engine rule evaluated";
    }

    public class BOMSubType
    {
        public static final short NULL = 0;
        public static final short ADDED_TO_BOM = 1;
        public static final short REMOVED_FROM_BOM = 2;
        public static final short COUNT_CHANGED = 3;
    }

    /**
     * Codes 1 to 11; the labels for STATUS_CHANGED and WF_CANCELED are named
     * LABEL_TASK_STATUS_CHANGED and LABEL_WORKFLOW_CANCELED, so getTaskSubTypeLabel pairs them by
     * hand. Numbers repeat across categories, for example 3 is STATUS_CHANGED here and
     * STATUS_REJECTED for approvals, so a subtype only has meaning together with its type.
     */
    public class TaskSubTypes
    {
        public static final short NULL = 0;
        public static final short ASSIGNED_TASK = 1;
        public static final short TASK_DATES_CHANGED = 2;
        public static final short STATUS_CHANGED = 3;
        public static final short TASK_CREATED = 4;
        public static final short TASK_DELETED = 5;
        public static final short SPECIFICATION_CHANGED = 6;
        public static final short GEN_INFO_CHANGED = 7;
        public static final short PREDECESSOR_CHANGED = 8;
        public static final short TASK_STARTED = 9;
        public static final short TASK_COMPLETED = 10;
        public static final short WF_CANCELED = 11;

        public static final String LABEL_ASSIGNED_TASK = "Task Assigned";
        public static final String LABEL_TASK_DATES_CHANGED = "Task Date(s) Changed";
        public static final String LABEL_TASK_STATUS_CHANGED = "Task Status Changed";
        public static final String LABEL_TASK_CREATED = "New Task Created";
        public static final String LABEL_TASK_DELETED = "Task Deleted";
        public static final String LABEL_SPECIFICATION_CHANGED = "Task Specification Changed";
        public static final String LABEL_GEN_INFO_CHANGED = "Task General Info Changed";
        public static final String LABEL_PREDECESSOR_CHANGED = "Task Predecessor Changed";
        public static final String LABEL_TASK_STARTED = "Task Started";
        public static final String LABEL_TASK_COMPLETED = "Task Completed";
        public static final String LABEL_WORKFLOW_CANCELED = "Workflow Canceled";
    }

    /**
     * Reached through Type.DUEDATE; 1 is the approval reminder and 2 the task reminder.
     */
    public class DueDateSubTypes
    {
        public static final short NULL = 0;
        public static final short APPROVALDUEDATEPASSED = 1;
        public static final short TASKDUEDATEPASSED = 2;

        public static final String LABEL_APPROVALDUEDATEPASSED = "Approval OverDue Reminder";
        public static final String LABEL_TASKDUEDATEPASSED = "Task OverDue Reminder";
    }

    /**
     * Holds a NULL code, but getUserSubTypeLabel has no case for it, so 0 ends in the default
     * branch with the generic "not recognized" message.
     */
    public class UserSubTypes
    {
        public static final short NULL = 0;
        public static final short USER_RESET_PASSWORD = 1;

        public static final String LABEL_USER_RESET_PASSWORD = "User Reset Password";
    }


    /**
     * Returns a fresh manager on every call, chosen by top-level type. Example: 3 gives a new
     * Task_NotificationMgr, while 0 or 7 throw inside the try, are caught, and the method returns
     * null.
     */
    public static NotificationMgr getNotificationMgr(short notificationType)
    {
        // Stays null whenever a throw is caught, and that null is what the caller receives.
        NotificationMgr notificationMgr = null;

        try
        {
            switch(notificationType)
            {
                // NULL is treated as an error rather than falling through, so a
                // default-initialised code of 0 never gets a manager.
                case Type.NULL:
                    throw new NotificationTypeException("Notification Type is NULL.Requested NotificationMgr instance will be null !");
                case Type.APPROVAL:
                    notificationMgr = new Approval_NotificationMgr();
                    break;
                case Type.PROJECT:
                    notificationMgr = new Project_NotificationMgr();
                    break;
                case Type.TASK:
                    notificationMgr = new Task_NotificationMgr();
                    break;
                case Type.DUEDATE:
                    notificationMgr = new DueDate_NotificationMgr();
                    break;
                case Type.USER:
                    notificationMgr = new User_NotificationMgr();
                    break;
                default:
                    throw new NotificationTypeException("Notification Type ("+notificationType+")is unknown. Requested NotificationMgr instance will be null !");
            }
        }catch(NotificationTypeException e)
        {
            // The exception ends here and nothing is rethrown, so callers must null-check the
            // manager before use.
            _logger.log(Level.FINER,"NotificationTypeUtil:getNotificationMgr() > NotificationTypeException raised while retrieving NotificationMgr instance");
            e.printStackTrace();
        }

        return notificationMgr;
    }

    /**
     * Two-level lookup: the type picks the helper, and the helper maps the subtype. Example: (1,
     * 3) goes to getApprovalSubTypeLabel(3) and returns "Document Rejected". (2, 0) fails inside
     * getProjectSubTypeLabel, which catches its own exception and returns null, so this method
     * returns null without reaching its own catch.
     */
    public static String getNotificationTypeLabel(short notificationType, short notificationSubType)
    {
        // Stays null for a NULL or unknown type; otherwise it holds whatever the helper returned,
        // which may itself be null.
        String result = null;

        try
        {
            switch(notificationType)
            {
                case Type.NULL:
                    throw new NotificationTypeException("Notification Type is NULL. Requested Notification type labe will be null !");
                case Type.APPROVAL:
                    result = getApprovalSubTypeLabel(notificationSubType);
                    break;
                case Type.PROJECT:
                    result = getProjectSubTypeLabel(notificationSubType);
                    break;
                case Type.TASK:
                    result = getTaskSubTypeLabel(notificationSubType);
                    break;
                case Type.DUEDATE:
                    // Due-date subtypes go through the helper named for overdue reminders.
                    result = getOverDueReminderSubTypeLabel(notificationSubType);
                    break;
                case Type.USER:
                    result = getUserSubTypeLabel(notificationSubType);
                    break;
                default:
                    throw new NotificationTypeException("Notification Type ("+notificationType+")is unknown. Requested Notification type labe will be null !");
            }
        }catch(NotificationTypeException e)
        {
            // Reached only for NULL or unknown top-level types, since subtype failures have
            // already been absorbed by the helpers.
            _logger.log(Level.FINER,"NotificationTypeUtil:getNotificationTypeLabel() > NotificationTypeException raised while retrieving Notification type label");
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Maps approval subtypes 1 to 5 to their labels; 0 and any other value log, print a trace and
     * yield null.
     */
    private static String getApprovalSubTypeLabel(short subtype)
    {
        try
        {
            switch(subtype)
            {
                // NULL gets its own case only for a clearer message; the outcome matches default.
                case ApprovalSubTypes.NULL:
                throw new NotificationTypeException("Approval Notification Type code is null. Cannot identify the correct notification type !");
                case ApprovalSubTypes.CYCLE_STARTED:
                    return ApprovalSubTypes.LABEL_CYCLE_STARTED;
                case ApprovalSubTypes.CYCLE_FINISHED:
                    return ApprovalSubTypes.LABEL_CYCLE_FINISHED;
                case ApprovalSubTypes.STATUS_REJECTED:
                    return ApprovalSubTypes.LABEL_STATUS_REJECTED;
                case ApprovalSubTypes.STATUS_SUBMITTED:
                    return ApprovalSubTypes.LABEL_STATUS_SUBMITTED;
                case ApprovalSubTypes.STAGE_FINISHED:
                    return ApprovalSubTypes.LABEL_STAGE_FINISHED;
                default:
                    // Default also covers negative codes, such as the -1 that
                    // getApprovalEventCodeFromEventID returns for an unknown id.
                    throw new NotificationTypeException("Approval Notification Type was not recognized !");

            }
        }
        catch(NotificationTypeException e)
        {
            // Absorbed here, so getNotificationTypeLabel receives a plain null and cannot tell an
            // unknown subtype apart from a NULL one.
            _logger.log(Level.FINER,"NotificationTypeUtil:getApprovalSubTypeLabel() > NotificationTypeException raised while retrieving Approval Notification sub-type label.");
            e.printStackTrace();
        }
        // Reached only after a caught exception, since every case either returns or throws.
        return null;
    }

    /**
     * Maps project subtypes 1 to 15; for example 13 returns "BOM Changed", while 0 or 16 return
     * null after logging.
     */
    private static String getProjectSubTypeLabel(short subtype)
    {
        try
        {
            switch(subtype)
            {
                case ProjectSubTypes.NULL:
                    throw new NotificationTypeException("Project Notification Type code is null. Cannot identify the correct notification type !");
                case ProjectSubTypes.NEW_DOC_UPLOADED:
                    return ProjectSubTypes.LABEL_NEW_DOC_UPLOAD;
                case ProjectSubTypes.DOC_VERSION_UPLOADED:
                    return ProjectSubTypes.LABEL_DOC_VERSION_UPLOADED;
                case ProjectSubTypes.ATTRIBUTE_CHANGED:
                    return ProjectSubTypes.LABEL_ATTRIBUTE_CHANGED;
                case ProjectSubTypes.STATUS_CHANGED:
                    return ProjectSubTypes.LABEL_STATUS_CHANGED;
                case ProjectSubTypes.MEMBER_INVITED:
                    return ProjectSubTypes.LABEL_MEMBER_INVITED;
                case ProjectSubTypes.MEMBER_INVITED_PERSONAL:
                    return ProjectSubTypes.LABEL_MEMBER_INVITED_PERSONAL;
                case ProjectSubTypes.DOC_DELETED:
                    return ProjectSubTypes.LABEL_DOC_DELETED;
                case ProjectSubTypes.PROJ_DUEDATE_CHANGED:
                    return ProjectSubTypes.LABEL_PROJ_DUEDATE_CHANGED;
                case ProjectSubTypes.PROJ_INFO_CHANGED:
                    return ProjectSubTypes.LABEL_PROJ_INFO_CHANGED;
                case ProjectSubTypes.PROJ_SECURITY_CHANGED:
                    return ProjectSubTypes.LABEL_PROJ_SECURITY_CHANGED;
                case ProjectSubTypes.DOC_INFO_CHANGED:
                    return ProjectSubTypes.LABEL_DOC_INFO_CHANGED;
                case ProjectSubTypes.DOC_ATTRIBUTE_CHANGED:
                    return ProjectSubTypes.LABEL_DOC_ATTRIBUTE_CHANGED;
                case ProjectSubTypes.BOM_CHANGED:
                    return ProjectSubTypes.LABEL_BOM_CHANGED;
                case ProjectSubTypes.PROGRAMMANAGEMENT_LINK_CHANGED:
                    return ProjectSubTypes.LABEL_PROGRAMMANAGEMENT_LINK_CHANGED;
                case ProjectSubTypes.RULEENGINE_RULE_EVALUATED:
                    return ProjectSubTypes.LABEL_RULEENGINE_RULE_EVALUATED;

                default:
                    throw new NotificationTypeException("Project Notification Type was not recognized !");
            }
        }
        catch(NotificationTypeException e)
        {
            _logger.log(Level.FINER,"NotificationTypeUtil:getProjectSubTypeLabel() > NotificationTypeException raised while retrieving Project Notification sub-type label.");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps task subtypes 1 to 11; for example 11 returns "Workflow Canceled" and 12 returns null.
     */
    private static String getTaskSubTypeLabel(short subtype)
    {
        try
        {
            switch(subtype)
            {
                case TaskSubTypes.NULL:
                    throw new NotificationTypeException("Task Notification Type code is null. Cannot identify the correct notification type !");
                case TaskSubTypes.ASSIGNED_TASK:
                    return TaskSubTypes.LABEL_ASSIGNED_TASK;
                case TaskSubTypes.TASK_DATES_CHANGED:
                    return TaskSubTypes.LABEL_TASK_DATES_CHANGED;
                case TaskSubTypes.STATUS_CHANGED:
                    return TaskSubTypes.LABEL_TASK_STATUS_CHANGED;
                case TaskSubTypes.TASK_CREATED:
                    return TaskSubTypes.LABEL_TASK_CREATED;
                case TaskSubTypes.TASK_DELETED:
                    return TaskSubTypes.LABEL_TASK_DELETED;
                case TaskSubTypes.SPECIFICATION_CHANGED:
                    return TaskSubTypes.LABEL_SPECIFICATION_CHANGED;
                case TaskSubTypes.GEN_INFO_CHANGED:
                    return TaskSubTypes.LABEL_GEN_INFO_CHANGED;
                case TaskSubTypes.PREDECESSOR_CHANGED:
                    return TaskSubTypes.LABEL_PREDECESSOR_CHANGED;
                case TaskSubTypes.TASK_STARTED:
                    return TaskSubTypes.LABEL_TASK_STARTED;
                case TaskSubTypes.TASK_COMPLETED:
                    return TaskSubTypes.LABEL_TASK_COMPLETED;
                case TaskSubTypes.WF_CANCELED:
                    return TaskSubTypes.LABEL_WORKFLOW_CANCELED;
                default:
                    throw new NotificationTypeException("Task Notification Type was not recognized !");
            }
        }
        catch(NotificationTypeException e)
        {
            _logger.log(Level.FINER,"NotificationTypeUtil:getTaskSubTypeLabel() > NotificationTypeException raised while retrieving Task Notification sub-type label.");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns one of five fixed approval event ids into an ApprovalSubTypes code. For example,
     * "00001_0000000013" yields 3, which getNotificationTypeLabel with Type.APPROVAL turns into
     * "Document Rejected". A null id makes the String switch throw NullPointerException, which the
     * catch here does not handle.
     */
    public static  final short getApprovalEventCodeFromEventID(String approvalEventID)
    {
        try
        {
            // A String switch compares with equals, so an id must match a case exactly, including
            // its leading zeros and underscore.
            switch(approvalEventID)
            {
                case "00001_0000000010":
                    return ApprovalSubTypes.CYCLE_STARTED;
                case "00001_0000000009":
                    return ApprovalSubTypes.CYCLE_FINISHED;
                case "00001_0000000013":
                    return ApprovalSubTypes.STATUS_REJECTED;
                case "00001_0000000008":
                    return ApprovalSubTypes.STATUS_SUBMITTED;
                case "00001_0000000035":
                    return ApprovalSubTypes.STAGE_FINISHED;
                default:
                    throw new NotificationTypeException("Approval Notification Type was not recognized !");

            }
        }
        catch(NotificationTypeException e)
        {
            _logger.log(Level.FINER,"NotificationTypeUtil:getApprovalEventCodeFromEventID() > NotificationTypeException raised while retrieving Approval Notification sub-type.");
            e.printStackTrace();
        }
        // -1 lies outside every approval code, so passing it on to getNotificationTypeLabel with
        // Type.APPROVAL ends in the default branch and gives null.
        return -1;
    }

    /**
     * Maps due-date subtypes 1 and 2 to reminder labels; anything else returns null after logging.
     */
    private static String getOverDueReminderSubTypeLabel(short subtype)
    {
        try
        {
            switch(subtype)
            {
                case DueDateSubTypes.NULL:
                    throw new NotificationTypeException("Due Date Reminder Notification Type code is null. Cannot identify the correct notification type !");
                case DueDateSubTypes.APPROVALDUEDATEPASSED:
                    return DueDateSubTypes.LABEL_APPROVALDUEDATEPASSED;
                case DueDateSubTypes.TASKDUEDATEPASSED:
                    return DueDateSubTypes.LABEL_TASKDUEDATEPASSED;
                default:
                    throw new NotificationTypeException("Due Date Reminder Notification Type was not recognized !");
            }
        }
        catch(NotificationTypeException e)
        {
            _logger.log(Level.FINER,"NotificationTypeUtil:getOverDueReminderSubTypeLabel() > NotificationTypeException raised while retrieving OverDue Reminder Notification sub-type label.");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only code 1 has a label; every other value, 0 included, returns null after logging.
     */
    private static String getUserSubTypeLabel(short subtype)
    {
        try
        {
            switch(subtype)
            {
                case UserSubTypes.USER_RESET_PASSWORD:
                    return UserSubTypes.LABEL_USER_RESET_PASSWORD;
                default:
                    throw new NotificationTypeException("User Notification Type was not recognized !");
            }
        }
        catch(NotificationTypeException e)
        {
            _logger.log(Level.FINER,"NotificationTypeUtil:getUserSubTypeLabel() > NotificationTypeException raised while retrieving User Notification sub-type label.");
            e.printStackTrace();
        }
        return null;
    }
}
