/*
 * Maps the project_wctask_documentsQ view, 76 columns wide, to typed column fields for queries,
 * each built from the column's name and 1-based position. The columns come in prefixed blocks:
 * WCT_ at positions 1 to 3, P_ at 4 to 9, WCTT_ at 10 to 40, WCT_ again at 41 to 73, and WCPTD_ at
 * 74 to 76. Several names recur under two prefixes, so fields that differ only in wct versus wctt
 * point at different columns. TABLE is the shared default instance, and the alias constructor
 * gives a separately aliased copy.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjectWctaskDocumentsQView extends WRelationalPath<QProjectWctaskDocumentsQView> {
    
	private static final long serialVersionUID = 1L;

	/**
	 * This name is kept in lower case apart from the trailing Q, unlike the other two views here.
	 * It is passed as given, so it must match the view as the database stores it.
	 */
	public static final String TABLE_NAME = "project_wctask_documentsQ";

	/**
	 * Created during class initialisation. TABLE_NAME is a compile-time constant, so it is already
	 * set when this instance is built.
	 */
	public static final QProjectWctaskDocumentsQView TABLE = new QProjectWctaskDocumentsQView();

	public QProjectWctaskDocumentsQView(String alias) {
        super(QProjectWctaskDocumentsQView.class, alias, TABLE_NAME);
    }

    public QProjectWctaskDocumentsQView() {
    	super(QProjectWctaskDocumentsQView.class, TABLE_NAME);
    }
    
    /**
     * Instance initialisers run after the super constructor, in the order written, so the columns
     * are created in index order. Give each new field an index one above the last declared.
     */
    public final ObjectIDColumn wctTaskId = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Id").withIndex(1));
    
    public final BooleanColumn wctDeleted = createBooleanColumn(ColumnMetadata.named("WCT_Deleted").withIndex(2));
    
    public final TimestampColumn wctLastModified = createTimestampColumn(ColumnMetadata.named("WCT_Last_Modified").withIndex(3));
    
    /**
     * The P_ block, positions 4 to 9, splits the WCT_ columns into two runs, 1 to 3 and 41 to 73,
     * so the prefix alone does not tell a column's position.
     */
    public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_ID").withIndex(4));
    
    public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(5));
    
    public final ObjectIDColumn pStatusId = createObjectIDColumn(ColumnMetadata.named("P_Status_id").withIndex(6));
    
    /**
     * P_Group_PM is boolean, while P_Is_project_status_active at index 9 is a small integer, so
     * each flag has to be compared using the type of its own field.
     */
    public final BooleanColumn pGroupPM = createBooleanColumn(ColumnMetadata.named("P_Group_PM").withIndex(7));
    
    public final ObjectIDColumn pManagerID = createObjectIDColumn(ColumnMetadata.named("P_Manager_Id").withIndex(8));
    
    public final ShortColumn pIsProjectStatusActive = createSmallIntColumn(ColumnMetadata.named("P_Is_project_status_active").withIndex(9));
    
    /**
     * The WCTT_ columns run from here to index 40. Several of them, such as Main_Assignee_ID and
     * DueDate_Attribute_ID, have a WCT_ namesake further down with its own index.
     */
    public final ObjectIDColumn wcttID = createObjectIDColumn(ColumnMetadata.named("WCTT_Id").withIndex(10));
    
    public final BooleanColumn wcttDeleted = createBooleanColumn(ColumnMetadata.named("WCTT_Deleted").withIndex(11));
    
    public final TimestampColumn wcttLastModified = createTimestampColumn(ColumnMetadata.named("WCTT_Last_Modified").withIndex(12));
    
    public final StringColumn wcttTypeName = createStringColumn(ColumnMetadata.named("WCTT_type_Name").withIndex(13));
    
    public final StringColumn wcttDescription = createStringColumn(ColumnMetadata.named("WCTT_Description").withIndex(14));
    
    public final ObjectIDColumn wcttCreatorID = createObjectIDColumn(ColumnMetadata.named("WCTT_Creator_ID").withIndex(15));
    
    /**
     * The quoted string is the column name exactly as the view defines it. It must match character
     * for character, so the spelling is kept as it stands.
     */
    public final ShortColumn wcttFinishIfCompeleted = createSmallIntColumn(ColumnMetadata.named("WCTT_Finish_if_Compeleted").withIndex(16));
    
    public final ShortColumn wcttApproximateLength = createSmallIntColumn(ColumnMetadata.named("WCTT_Approximate_Length").withIndex(17));
    
    public final ShortColumn wcttApproximateTime = createSmallIntColumn(ColumnMetadata.named("WCTT_Approximate_Time").withIndex(18));
    
    public final IntColumn wcttProperties = createIntColumn(ColumnMetadata.named("WCTT_Properties").withIndex(19));
    
    public final ObjectIDColumn wcttDefDocAttrCatID = createObjectIDColumn(ColumnMetadata.named("WCTT_def_doc_attr_cat_id").withIndex(20));
    
    public final StringColumn wcttDefDocFolderName = createStringColumn(ColumnMetadata.named("WCTT_def_doc_folder_name").withIndex(21));
    
    public final IntColumn wcttDocumentsPrefs = createIntColumn(ColumnMetadata.named("WCTT_documents_prefs").withIndex(22));
    
    public final IntColumn wcttDiscussionsPrefs = createIntColumn(ColumnMetadata.named("WCTT_discussions_prefs").withIndex(23));
    
    public final IntColumn wcttDiscussionContext = createIntColumn(ColumnMetadata.named("WCTT_Discussion_Context").withIndex(24));
    
    public final ShortColumn wcttShowDocumentDiscussions = createSmallIntColumn(ColumnMetadata.named("WCTT_Show_Document_Discussions").withIndex(25));
    
    public final StringColumn wcttIconURL = createStringColumn(ColumnMetadata.named("WCTT_Icon_URL").withIndex(26));
    
    /**
     * WCTT_Restrict_Assignees is boolean, but neighbouring switches such as WCTT_Notify_Creator at
     * index 30 are small integers, so each filter must use the type of its field.
     */
    public final BooleanColumn wcttRestrictAssignees = createBooleanColumn(ColumnMetadata.named("WCTT_Restrict_Assignees").withIndex(27));
    
    /**
     * This is the WCTT_ Main_Assignee_ID at index 28. wctMainAssigneeID at index 69 maps a
     * separate column, so picking the wrong field queries the other value.
     */
    public final ObjectIDColumn wcttMainAssigneeID = createObjectIDColumn(ColumnMetadata.named("WCTT_Main_Assignee_ID").withIndex(28));
    
    public final BooleanColumn wcttEmptySpecCleanProjAttr = createBooleanColumn(ColumnMetadata.named("WCTT_Empty_Spec_Clean_ProjAttr").withIndex(29));
    
    public final ShortColumn wcttNotifyCreator = createSmallIntColumn(ColumnMetadata.named("WCTT_Notify_Creator").withIndex(30));
    
    public final ShortColumn wcttAutomaticallyDeleted = createSmallIntColumn(ColumnMetadata.named("WCTT_Automatically_Deleted").withIndex(31));
    
    public final ShortColumn wcttDeepValidation = createSmallIntColumn(ColumnMetadata.named("WCTT_Deep_Validation").withIndex(32));
    
    /**
     * Paired with WCTT_DueDate_Offset at 34. The WCT_ block repeats this pair at 71 and 72 as
     * separate columns.
     */
    public final ObjectIDColumn wcttDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("WCTT_DueDate_Attribute_ID").withIndex(33));
    
    public final IntColumn wcttDueDateOffset = createIntColumn(ColumnMetadata.named("WCTT_DueDate_Offset").withIndex(34));
    
    public final ShortColumn wcttDueDateEditable = createSmallIntColumn(ColumnMetadata.named("WCTT_DueDate_Editable").withIndex(35));
    
    public final ShortColumn wcttPasswdReqOnCompletion = createSmallIntColumn(ColumnMetadata.named("WCTT_Passwd_Req_On_Completion").withIndex(36));
    
    public final ObjectIDColumn wcttDashboardID = createObjectIDColumn(ColumnMetadata.named("WCTT_Dashboard_ID").withIndex(37));
    
    public final ObjectIDColumn wcttCreationDashboardID = createObjectIDColumn(ColumnMetadata.named("WCTT_Creation_Dashboard_ID").withIndex(38));
    
    public final ObjectIDColumn wcttExecutionDashboardID = createObjectIDColumn(ColumnMetadata.named("WCTT_Execution_Dashboard_ID").withIndex(39));
    
    public final ShortColumn wcttExecutionDashboardOpensViewer = createSmallIntColumn(ColumnMetadata.named("WCTT_Execution_Dashboard_Opens_Viewer").withIndex(40));
    
    /**
     * The second WCT_ run starts here at index 41 and continues to 73, after the WCTT_ block ends
     * at 40.
     */
    public final StringColumn wctTaskName = createStringColumn(ColumnMetadata.named("WCT_Task_Name").withIndex(41));
    
    public final StringColumn wctTaskDescription = createStringColumn(ColumnMetadata.named("WCT_Task_Description").withIndex(42));
    
    public final ObjectIDColumn wctTaskStatusID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Status_ID").withIndex(43));
    
    public final StringColumn wctTaskStatusName = createStringColumn(ColumnMetadata.named("WCT_Task_Status_Name").withIndex(44));
    
    public final ShortColumn wctTaskStatusType = createSmallIntColumn(ColumnMetadata.named("WCT_Task_Status_Type").withIndex(45));
    
    public final StringColumn wctTaskStatusTranslTag = createStringColumn(ColumnMetadata.named("WCT_Task_Status_Transl_Tag").withIndex(46));
    
    /**
     * WCT_Icon_URL at 47 and WCTT_Icon_URL at 26 are distinct columns, mapped to wctIconURL and
     * wcttIconURL.
     */
    public final StringColumn wctIconURL = createStringColumn(ColumnMetadata.named("WCT_Icon_URL").withIndex(47));
    
    public final ShortColumn wctTaskStatusDisplayOrder = createSmallIntColumn(ColumnMetadata.named("WCT_Task_Status_Display_Order").withIndex(48));
    
    public final ObjectIDColumn wctTaskOwnerID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Owner_ID").withIndex(49));
    
    /**
     * The owner, delegate, creator and previous-owner ids are ObjectID columns, while the group
     * markers WCT_Group_Owner and WCT_Previous_Owner_Group are boolean.
     */
    public final ObjectIDColumn wctTaskDelegateID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Delegate_ID").withIndex(50));
    
    public final BooleanColumn wctGroupOwner = createBooleanColumn(ColumnMetadata.named("WCT_Group_Owner").withIndex(51));
    
    public final ObjectIDColumn wctTaskCreatorID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_creator_ID").withIndex(52));
    
    public final ObjectIDColumn wctTaskCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Creator_Delegate_ID").withIndex(53));
    
    public final ObjectIDColumn wctPrevOwnerID = createObjectIDColumn(ColumnMetadata.named("WCT_Prev_Owner_ID").withIndex(54));
    
    public final BooleanColumn wctPreviousOwnerGroup = createBooleanColumn(ColumnMetadata.named("WCT_Previous_Owner_Group").withIndex(55));
    
    public final TimestampColumn wctDueDate = createTimestampColumn(ColumnMetadata.named("WCT_Due_Date").withIndex(56));
    
    public final TimestampColumn wctStartedDate = createTimestampColumn(ColumnMetadata.named("WCT_Started_Date").withIndex(57));
    
    /**
     * As with the WCTT_ name above, the capitalisation inside these quoted names is the view's own
     * and must stay as written for the column to match.
     */
    public final TimestampColumn wctEstimatedDate = createTimestampColumn(ColumnMetadata.named("WCT_Estimated_DAte").withIndex(58));
    
    public final TimestampColumn wctCompletedDate = createTimestampColumn(ColumnMetadata.named("WCT_Completed_DAte").withIndex(59));
    
    public final TimestampColumn wctCreatedDate = createTimestampColumn(ColumnMetadata.named("WCT_Created_Date").withIndex(60));
    
    public final IntColumn wctLeadTime = createIntColumn(ColumnMetadata.named("WCT_Lead_Time").withIndex(61));
    
    /**
     * The boolean WCT_OverDue_Notification_Sent and the timestamp at 63 are separate columns, and
     * nothing here ties their values together.
     */
    public final BooleanColumn wctOverDueNotificationSent = createBooleanColumn(ColumnMetadata.named("WCT_OverDue_Notification_Sent").withIndex(62));
    
    public final TimestampColumn wctODueNotificationSentAt = createTimestampColumn(ColumnMetadata.named("WCT_ODue_Notification_Sent_At").withIndex(63));
    
    public final BooleanColumn wctLinkPredecessorsDocs = createBooleanColumn(ColumnMetadata.named("WCT_Link_Predecessors_Docs").withIndex(64));
    
    public final ShortColumn wctStartTaskCondition = createSmallIntColumn(ColumnMetadata.named("WCT_Start_Task_Condition").withIndex(65));
    
    public final BooleanColumn wctAllowManualStart = createBooleanColumn(ColumnMetadata.named("WCT_Allow_Manual_Start").withIndex(66));
    
    public final ObjectIDColumn wctNewProjectStatusID = createObjectIDColumn(ColumnMetadata.named("WCT_New_Project_Status_ID").withIndex(67));
    
    public final ObjectIDColumn wctMasterID = createObjectIDColumn(ColumnMetadata.named("WCT_Master_ID").withIndex(68));
    
    public final ObjectIDColumn wctMainAssigneeID = createObjectIDColumn(ColumnMetadata.named("WCT_Main_Assignee_ID").withIndex(69));
    
    public final BooleanColumn wctIsWF = createBooleanColumn(ColumnMetadata.named("WCT_isWF").withIndex(70));
    
    /**
     * This is the WCT_ copy of the due-date pair. wcttDueDateAttributeID and wcttDueDateOffset, at
     * 33 and 34, are the WCTT_ ones.
     */
    public final ObjectIDColumn wctDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("WCT_DueDate_Attribute_ID").withIndex(71));
    
    public final IntColumn wctDueDateOffset = createIntColumn(ColumnMetadata.named("WCT_DueDate_Offset").withIndex(72));
    
    public final BooleanColumn wctSignedTask = createBooleanColumn(ColumnMetadata.named("WCT_Signed_Task").withIndex(73));
    
    /**
     * The last block, WCPTD_, takes positions 74 to 76. A column added after it should be declared
     * below WCPTD_Deleted with index 77.
     */
    public final ObjectIDColumn wcptdDocVersionID = createObjectIDColumn(ColumnMetadata.named("WCPTD_doc_version_ID").withIndex(74));
    
    public final StringColumn wcptdDocName = createStringColumn(ColumnMetadata.named("WCPTD_doc_name").withIndex(75));
    
    public final BooleanColumn wcptdDeleted = createBooleanColumn(ColumnMetadata.named("WCPTD_Deleted").withIndex(76));
}
