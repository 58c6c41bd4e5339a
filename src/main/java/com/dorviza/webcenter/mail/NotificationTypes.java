/*
 * Catalogs the kinds of notification events. Each EventType constant ties an event ID, a display
 * label and an XSL template name to an EventTypeGroup, and each group holds the one
 * NotificationMgr instance that handles its events. Looking up an event by its ID goes through a
 * static map that is filled once when the enum initializes. Several constants deliberately share
 * an ID or a template name. BOMEventType gives fixed integer codes to three kinds of BOM change.
 */
package com.dorviza.webcenter.mail;

import java.util.HashMap;
import java.util.Map;

/**
 * Only a container for the three nested enums; it holds no state of its own.
 */
public class NotificationTypes
{

  /**
   * Each manager is created once, when this enum is first initialized, and is shared by every
   * event type in that group. Touching EventTypeGroup, or EventType whose constants reference it,
   * therefore constructs all six managers.
   */
  public static enum EventTypeGroup
  {
    /**
     * Carries no manager, so getNotificationMgr() returns null for this group and callers must
     * check before dispatching.
     */
    NULL( null ),
    APPROVAL( new Approval_NotificationMgr() ),
    PROJECT( new Project_NotificationMgr() ),
    TASK( new Task_NotificationMgr() ),
    DUEDATE( new DueDate_NotificationMgr() ),
    USER( new User_NotificationMgr()),
    DISCUSSION(new Discussion_NotificationMgr() );

    private NotificationMgr notificationMgr;

    private EventTypeGroup( NotificationMgr notMgr )
    {
      this.notificationMgr = notMgr;
    }

    public NotificationMgr getNotificationMgr()
    {
      return notificationMgr;
    }
  }


  /**
   * Constructor arguments are group, event ID, label and template name, in that order; the label
   * is also what toString() returns.
   */
  public static enum EventType
  {
    // approval
    APPROVAL_CYCLE_STARTED( EventTypeGroup.APPROVAL, "00001_0000000010", "Approval Cycle Started", "cycle_started" ),

    // approval
    APPROVAL_CYCLE_STARTED_PERSONAL( EventTypeGroup.APPROVAL, "00001_0000000010", "Approval Cycle Started (Personalized)",
      "cycle_started_personal" ),

    // approval
    APPROVAL_CYCLE_FINISHED( EventTypeGroup.APPROVAL, "00001_0000000009", "Approval Cycle Finished", "cycle_finished" ),

    // approval
    APPROVAL_REJECTED_STATUS_SUBMITTED( EventTypeGroup.APPROVAL, "00001_0000000013", "Document Rejected",
                                                                 "user_rejected" ),

    // approval
    APPROVAL_STATUS_SUBMITTED( EventTypeGroup.APPROVAL, "00001_0000000008", "Approval Status_Submitted",
      "status_submitted" ),

    // approval
    APPROVAL_STAGE_FINISHED( EventTypeGroup.APPROVAL, "00001_0000000035", "Approval Stage Finished", "stage_finished" ),

    // approval
    APPROVAL_DUE_DATE_CHANGED( EventTypeGroup.APPROVAL, "00001_0000000052", "Approval Due Date Changed",
      "due_date_changed" ),

    APPROVAL_STOPPED( EventTypeGroup.APPROVAL, "00001_0000000064", "Approval Stopped", "approval_stopped" ),

    DOCUMENT_APPROVAL_SETUP_CHANGED( EventTypeGroup.APPROVAL, "00001_0000000065", "Approval Setup changed",
      "document_approval_setup_modified" ),


    /**
     * Shares its ID and label with APPROVAL_FORWARD_EMAIL and differs only in template, so
     * findByEventID for this ID returns APPROVAL_FORWARD_EMAIL.
     */
    APPROVAL_FORWARD( EventTypeGroup.APPROVAL, "00001_0000000143", "Document Approval Forwarded",
      "approval_forwarded" ),

    APPROVAL_FORWARD_EMAIL( EventTypeGroup.APPROVAL, "00001_0000000143", "Document Approval Forwarded",
      "approval_forwarded_email" ),

    /**
     * The approval group ends here; the constants from here to the next group comment all map to
     * the task manager.
     */
    APPROVAL_REVOKED( EventTypeGroup.APPROVAL, "00001_0000000144", "Document Approval Revoked", "approval_revoked" ),

    // Task
    TASK_ASSIGNEE_CHANGED( EventTypeGroup.TASK, "00001_0000000003", "Task Assigned", "task_assigned" ),


    // Task
    TASK_DATES_CHANGED( EventTypeGroup.TASK, "00001_0000000004", "Task Date(s) Changed", "task_dates_changed" ),

    // Task
    TASK_STATUS_CHANGED( EventTypeGroup.TASK, "00001_0000000002", "Task Status Changed",
      "task_status_changed" ),

    // Task
    TASK_CREATED( EventTypeGroup.TASK, "00001_0000000012", "New Task Created", "task_created" ),

    // Task
    TASK_DELETED( EventTypeGroup.TASK, "00001_0000000014", "Task Deleted", "task_deleted" ),

    // Task
    TASK_SPECIFICATION_CHANGED( EventTypeGroup.TASK, "00001_0000000031", "Task Specification Changed",
      "task_specifications_changed" ),

    // Task
    TASK_GEN_INFO_CHANGED( EventTypeGroup.TASK, "00001_0000000032", "Task General Info Changed", "task_gen_info_changed" ),

    // Task
    TASK_PREDECESSOR_CHANGED( EventTypeGroup.TASK, "00001_0000000015", "Task Predecessor Changed",
      "task_predecessor_changed" ),
    // Task
    TASK_STARTED( EventTypeGroup.TASK, "00001_0000000033", "Task Started", "task_started" ),

    // Task
    TASK_COMPLETED( EventTypeGroup.TASK, "00001_0000000034", "Task Completed", "task_completed" ),

    // Task
    TASK_WF_CANCELED( EventTypeGroup.TASK, "00001_0000000037", "Workflow Canceled", "workflow_canceled" ),

    /**
     * Groups decide routing, so moving a constant to another group changes which manager handles
     * it.
     */
    TASK_DOCUMENT_CHANGED( EventTypeGroup.TASK, "00001_0000000066", "Task Document(s) changed", "task_doc_changed" ),

    TASK_CHECKLIST_CHANGED( EventTypeGroup.TASK, "00001_0000000067", "Task Checklist changed",
      "task_checklist_changed" ),


    // Project Events

    // Project
    PROJECT_NEW_DOC_UPLOADED( EventTypeGroup.PROJECT, "00001_0000000006", "New Document Uploaded", "new_doc_uploaded" ),

    // Project
    PROJECT_DOC_VERSION_UPLOADED( EventTypeGroup.PROJECT, "00001_0000000007", "New Document Version Uploaded",
      "doc_version_uploaded" ),

    // Project
    PROJECT_ATTRIBUTE_CHANGED( EventTypeGroup.PROJECT, "00001_0000000005",
      "Project Attribute/Characteristic Changed", "attribute_changed" ),

    // Project
    PROJECT_STATUS_CHANGED( EventTypeGroup.PROJECT, "00001_0000000001", "Project Status Changed", "status_changed" ),

    // Project
    PROJECT_MEMBER_INVITED( EventTypeGroup.PROJECT, "00001_0000000011", "Member Was Invited To Project", "member_invited" ),
    // Project
    PROJECT_MEMBER_INVITED_PERSONAL( EventTypeGroup.PROJECT, "00001_0000000011", "Member Was Invited To Project (Personalized)",
                                                              "member_invited_personal" ),

    // Project
    PROJECT_MEMBER_REMOVED( EventTypeGroup.PROJECT, "00001_0000000062", "Member Was Removed From Project",
      "member_removed" ),

    // Project
    PROJECT_DUEDATE_CHANGED( EventTypeGroup.PROJECT, "00001_0000000026", "Project DueDate Changed", "due_date_changed" ),

    // Project
    PROJECT_INFO_CHANGED( EventTypeGroup.PROJECT, "00001_0000000027", "Project Info Changed", "project_info_changed" ),

    // Project
    PROJECT_SECURITY_CHANGED( EventTypeGroup.PROJECT, "00001_0000000028", "Project Security Changed",
      "project_security_changed" ),

    // Project
    PROJECT_FOLDER_MODIFIED( EventTypeGroup.PROJECT, "00001_0000000061", "Project Folder modified",
      "project_folder_modified" ),

    // Project
    PROJECT_DOC_INFO_CHANGED( EventTypeGroup.PROJECT, "00001_0000000029", "Document Info Changed", "doc_info_changed" ),

    // Project
    PROJECT_DOC_ATTRIBUTE_CHANGED( EventTypeGroup.PROJECT, "00001_0000000030", "Document Attribute (Category) Changed", "doc_attribute_changed" ),

    // Project
    PROJECT_DOC_DELETED( EventTypeGroup.PROJECT, "00001_0000000025", "Document Deleted", "doc_deleted" ),

    // Project
    PROJECT_BOM_CHANGED( EventTypeGroup.PROJECT, "00001_0000000036", "BOM Changed", "bom_changed" ),

    // Project
    PROJECT_PROGRAM_MANAGEMENT_LINK_CHANGED( EventTypeGroup.PROJECT, "00001_0000000048", "Program Management Link Changed",
                                                                      "programmanagement_link_changed" ),

    // Project
    PROJECT_RULEENGINE_RULE_EVALUATED_SUCCESS( EventTypeGroup.PROJECT, "00001_0000000049", "Rule Engine rule evaluated (success)",
                                                                        "ruleengine_rule_evaluated" ),
    // Project
    PROJECT_RULEENGINE_RULE_EVALUATED_FAIL( EventTypeGroup.PROJECT, "00001_0000000050", "Rule Engine rule evaluated (failure)",
                                                                     "ruleengine_rule_evaluated" ),

    /**
     * Numbered IDs keep the form 00001_ followed by ten digits, sixteen characters in all, which
     * matches the length shortID() expects for stored IDs.
     */
    PROJECT_JAVASCRIPT_EVALUATED( EventTypeGroup.PROJECT, "00001_0000000051", "JavaScript Rule Action evaluated",
      "javascript_rule_action_evaluated" ),

    // Project
    PROJECT_DOC_DOWNLOADED( EventTypeGroup.PROJECT, "00001_0000000063", "Document Downloaded", "doc_download" ),


    /**
     * Pairs with the _EMAIL constant below on the same ID and label; a lookup by that ID returns
     * the _EMAIL one.
     */
    PROJECT_DOC_VERSION_VIEW_LINK_SHARED( EventTypeGroup.PROJECT, "00001_0000000141",
      "Document Version View Link Shared", "doc_view_link_shared" ),


    PROJECT_DOC_VERSION_VIEW_LINK_SHARED_EMAIL( EventTypeGroup.PROJECT,  "00001_0000000141",
      "Document Version View Link Shared", "doc_view_link_shared_email" ),


    /**
     * Uses an ID of its own, so findByEventID maps it back to this constant.
     */
    PROJECT_DOC_VERSION_VIEW_LINK_REVOKED( EventTypeGroup.PROJECT, "00001_0000000142",
      "Document Version View Link Revoked", "doc_view_link_revoked" ),


    /*
     * overload eventIDs so that many of these entries can map to same XSL template
     */

    FOLDER_APPROVAL_SETUP_CHANGED( EventTypeGroup.PROJECT, "00001_0000000061", // same
      // as PROJECT_FOLDER_MODIFIED,
      "Project Folder changed-Approval Setup changed", PROJECT_FOLDER_MODIFIED.XSLFilename() ),

    /**
     * Reads PROJECT_INFO_CHANGED's template, which compiles only because that constant is declared
     * above; each constant that reuses a template must stay below its source.
     * FOLDER_APPROVAL_SETUP_CHANGED likewise shadows PROJECT_FOLDER_MODIFIED in the ID lookup.
     */
    PROJECT_APPROVAL_SETUP_CHANGED( EventTypeGroup.PROJECT, "00001_0000000027", // same
      // as PROJECT_INFO_CHANGED,
      "Project Information changed-Approval Setup changed", PROJECT_INFO_CHANGED.XSLFilename() ),

    /**
     * The last of three constants on ID 00001_0000000027, so findByEventID for that ID returns
     * this constant, not PROJECT_INFO_CHANGED.
     */
    PROJECT_CHARACTERISTICS_CHANGED( EventTypeGroup.PROJECT, "00001_0000000027", // same
      // as PROJECT_INFO_CHANGED
      "Project Information changed",
      // same XSL as PROJECT_INFO_CHANGED
      PROJECT_INFO_CHANGED.XSLFilename() ),

    /**
     * Declared after PROJECT_DOC_INFO_CHANGED on ID 00001_0000000029, so a lookup by that ID
     * returns this constant.
     */
    DOCUMENT_CHARACTERISTICS_CHANGED( EventTypeGroup.PROJECT, "00001_0000000029", // same
      // as PROJECT_DOC_INFO_CHANGED
      "Document Information changed",
      // same XSL as PROJECT_DOC_INFO_CHANGED
      PROJECT_DOC_INFO_CHANGED.XSLFilename() ),

    // User
    USER_RESET_PASSWORD(EventTypeGroup.USER, "00001_0000000038", "User Reset Password", "reset_password"),

    /**
     * The user group's manager handles both user events.
     */
    USER_DELEGATION_SETUP_CHANGED(EventTypeGroup.USER, "00001_0000000053", "Delegation Setup Changed", "delegation_changed"),

    // Discussions
    DISCUSSION_STARTED(EventTypeGroup.DISCUSSION, "00001_0000000054", "Discussion started", "thread_created"),

    /**
     * Each discussion event has its own ID except the participant events below.
     */
    DISCUSSION_MESSAGE_ADDED(EventTypeGroup.DISCUSSION, "00001_0000000057", "Discussion Message added", "message_created"),

    DISCUSSION_MENTION_ADDED(EventTypeGroup.DISCUSSION, "00001_0000000060", "Discussion User Mention Added", "mention_added"),

    DISCUSSION_MESSAGE_DELETED(EventTypeGroup.DISCUSSION, "00001_0000000059", "Discussion Message deleted", "message_deleted"),

    DISCUSSION_DELETED(EventTypeGroup.DISCUSSION, "00001_0000000056", "Discussion deleted", "thread_deleted"),

    /**
     * These three share ID 00001_0000000055 and a label but use different templates; findByEventID
     * returns DISCUSSION_PARTICIPANT_REMOVED, the last one declared.
     */
    DISCUSSION_PARTICIPANT_ADDED(EventTypeGroup.DISCUSSION, "00001_0000000055", "Discussion modified", "participant_added"),

    DISCUSSION_PARTICIPANT_ADDED_PERSONAL(EventTypeGroup.DISCUSSION, "00001_0000000055", "Discussion modified",
                                          "participant_added_personal"),

    DISCUSSION_PARTICIPANT_REMOVED(EventTypeGroup.DISCUSSION, "00001_0000000055", "Discussion modified", "participant_removed"),


    // overdue
    OVERDUE_APPROVAL_DUE_DATE_PASSED( EventTypeGroup.DUEDATE,
      "Approval_Overdue_Event_ID", "Approval OverDue Reminder", "approval_due_date_passed" ),

    /**
     * The overdue IDs are names rather than numbers; shortID() drops the _Event_ID suffix from
     * these IDs when they are stored.
     */
    OVERDUE_TASK_DUE_DATE_PASSED( EventTypeGroup.DUEDATE,
      "Task_Overdue_Event_ID", "Task OverDue Reminder", "task_due_date_passed" );


    /**
     * All four fields are final and set only by the constructor, so a constant's data never
     * changes after initialization.
     */
    private final String eventID;
    private final EventTypeGroup eventTypeGroup;
    private final String label;
    private final String XSLTemplateFilename;



    private EventType( EventTypeGroup eventTypeGroup, String eventID, String label, String XSLTemplateFilename )
    {
      this.eventID = eventID;
      this.eventTypeGroup = eventTypeGroup;
      this.label = label;
      this.XSLTemplateFilename = XSLTemplateFilename;
    }

    /**
     * The path from an event to its handler: the event's group, then getNotificationMgr() on that
     * group.
     */
    public EventTypeGroup eventTypeGroup()
    {
      return eventTypeGroup;
    }

    public  String ID()
    {
      return eventID;
    }

    /**
     * The ID as stored in User_Mail_Event_Ignore.Event (16 characters): the ID without its
     * "_Event_ID" suffix, so "Task_Overdue_Event_ID" is stored as "Task_Overdue"; numbered IDs
     * stay as they are.
     */
    public String shortID()
    {
      return eventID.endsWith( "_Event_ID" ) ? eventID.substring( 0, eventID.length() - "_Event_ID".length() ) : eventID;
    }

    public  String label()
    {
      return label;
    }

    /**
     * Template names are not unique: due_date_changed serves both the approval and project
     * due-date events, and ruleengine_rule_evaluated serves both rule outcomes. Do not use this
     * value as a key.
     */
    public String XSLFilename()
    {
      return XSLTemplateFilename;
    }

    // shared event IDs resolve to the last constant declared with that ID
    private static final Map<String, EventType> mapByEventIDs = new HashMap<String, EventType>();

    /**
     * Runs after every constant has been constructed, because enum constants are initialized
     * before the static fields and blocks that follow them; the map declared above already exists
     * at this point.
     */
    static
    {
      // values() returns the constants in declaration order and put overwrites, which is why the
      // last constant declared for a shared ID wins.
      for( EventType v : values() )
      {
        mapByEventIDs.put( v.eventID, v );
      }
    }

    /**
     * Returns null for any ID that no constant uses, including null, since no constant has a null
     * ID.
     */
    public static EventType findByEventID( String eventID )
    {
      return mapByEventIDs.get( eventID );
    }

    /**
     * Gives the label, so for example TASK_CREATED prints as New Task Created; use name() or
     * valueOf() when the constant's name is needed.
     */
    @Override
    public  String toString()
    {
      return label;
    }
  }

  /**
   * The codes are explicit and independent of ordinal, so reordering these constants does not
   * change the values code() returns.
   */
  public static enum BOMEventType
  {
    ADDED_TO_BOM( 1 ),
    REMOVED_FROM_BOM( 2 ),
    COUNT_CHANGED( 3 );

    /**
     * Set once from the constructor: 1 for added, 2 for removed and 3 for a count change.
     */
    private final int code;

    private BOMEventType( int code )
    {
      this.code = code;
    }

    public int code()
    {
      return code;
    }
  }
}
