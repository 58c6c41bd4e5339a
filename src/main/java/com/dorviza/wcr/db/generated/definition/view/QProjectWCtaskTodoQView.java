/*
 * Describes the database view Project_WCtask_TodoQ as a typed query path with eighty-three
 * columns, each built from a ColumnMetadata holding the exact SQL name and a position index from 1
 * to 83 in declaration order. The create method used for each field fixes its Java type, so flags
 * appear variously as BooleanColumn, ShortColumn or StringColumn, and filters must match the
 * declared type. Column prefixes do not form strictly separate blocks: WCT_ columns open the list
 * at indices 1 to 3 and resume at 44, P_ and WCTT_ columns sit between them, and a single PUGR_
 * column falls inside the second WCT_ run. Queries use the shared TABLE instance, or the alias
 * constructor when the view is referenced more than once; every instance builds its own column
 * objects after the WRelationalPath constructor has run.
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

/**
 * The database view Project_WCtask_TodoQ
 * 
 */
public class QProjectWCtaskTodoQView extends WRelationalPath<QProjectWCtaskTodoQView> {

	/**
	 * Java serialization compares this identifier with the loaded class, and a fixed value keeps
	 * it stable across recompilation.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A compile-time constant, so the view name is already available when TABLE is built on the
	 * next line and when either constructor passes it to WRelationalPath.
	 */
	public static final String TABLE_NAME = "Project_WCtask_TodoQ";
	/**
	 * Shared unaliased instance; a second reference to the view in the same query needs its own
	 * aliased instance instead of this one.
	 */
	public static final QProjectWCtaskTodoQView TABLE = new QProjectWCtaskTodoQView();
	
	/**
	 * WCT_ columns appear here at indices 1 to 3 only; the rest of the WCT_ run starts again at
	 * index 44.
	 */
	public final ObjectIDColumn wctTaskID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Id").withIndex(1));
	public final BooleanColumn wctDeleted = createBooleanColumn(ColumnMetadata.named("WCT_Deleted").withIndex(2));
	public final TimestampColumn wctLastModified = createTimestampColumn(ColumnMetadata.named("WCT_Last_Modified").withIndex(3));
	/**
	 * P_ columns take indices 4 to 11.
	 */
	public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_ID").withIndex(4));
	public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(5));
	public final ObjectIDColumn pStatusID = createObjectIDColumn(ColumnMetadata.named("P_Status_id").withIndex(6));
	/**
	 * createSmallIntColumn gives a ShortColumn, so this status flag is compared with short values,
	 * whereas P_Group_PM at index 8 is a BooleanColumn.
	 */
	public final ShortColumn pIsProjectStatusActive = createSmallIntColumn(ColumnMetadata.named("P_Is_project_status_active").withIndex(7));
	public final BooleanColumn pGroupPM = createBooleanColumn(ColumnMetadata.named("P_Group_PM").withIndex(8));
	public final ObjectIDColumn pManagerID = createObjectIDColumn(ColumnMetadata.named("P_Manager_Id").withIndex(9));
	/**
	 * The thumbnail is exposed both as a URL string and, at index 11, as an identifier column.
	 */
	public final StringColumn pThumbnailUrl = createStringColumn(ColumnMetadata.named("P_Thumbnail_Url").withIndex(10));
	public final ObjectIDColumn pThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("P_Thumbnail_FP_ID").withIndex(11));
	/**
	 * WCTT_ columns take indices 12 to 43, a block of thirty-two columns.
	 */
	public final ObjectIDColumn wcttID = createObjectIDColumn(ColumnMetadata.named("WCTT_Id").withIndex(12));
	public final BooleanColumn wcttDeleted = createBooleanColumn(ColumnMetadata.named("WCTT_Deleted").withIndex(13));
	public final TimestampColumn wcttLastModified = createTimestampColumn(ColumnMetadata.named("WCTT_Last_Modified").withIndex(14));
	public final StringColumn wcttTypeName = createStringColumn(ColumnMetadata.named("WCTT_type_Name").withIndex(15));
	public final StringColumn wcttDescription = createStringColumn(ColumnMetadata.named("WCTT_Description").withIndex(16));
	public final ObjectIDColumn wcttCreatorID = createObjectIDColumn(ColumnMetadata.named("WCTT_Creator_ID").withIndex(17));
	public final ShortColumn wcttFinishIfCompeleted = createSmallIntColumn(ColumnMetadata.named("WCTT_Finish_if_Compeleted").withIndex(18));
	public final ShortColumn wcttApproximateLength = createSmallIntColumn(ColumnMetadata.named("WCTT_Approximate_Length").withIndex(19));
	public final ShortColumn wcttApproximateTime = createSmallIntColumn(ColumnMetadata.named("WCTT_Approximate_Time").withIndex(20));
	/**
	 * WCTT_Properties and the preference columns at indices 24 to 26 use IntColumn rather than
	 * ShortColumn, so their values are not limited to the short range.
	 */
	public final IntColumn wcttProperties = createIntColumn(ColumnMetadata.named("WCTT_Properties").withIndex(21));
	public final ObjectIDColumn wcttDefDocAttrCatID = createObjectIDColumn(ColumnMetadata.named("WCTT_def_doc_attr_cat_id").withIndex(22));
	public final StringColumn wcttDefDocFolderName = createStringColumn(ColumnMetadata.named("WCTT_def_doc_folder_name").withIndex(23));
	public final IntColumn wcttDocumentsPrefs = createIntColumn(ColumnMetadata.named("WCTT_documents_prefs").withIndex(24));
	public final IntColumn wcttDiscussionsPrefs = createIntColumn(ColumnMetadata.named("WCTT_discussions_prefs").withIndex(25));
	public final IntColumn wcttDiscussionContext = createIntColumn(ColumnMetadata.named("WCTT_Discussion_Context").withIndex(26));
	public final ShortColumn wcttShowDocumentDiscussions = createSmallIntColumn(ColumnMetadata.named("WCTT_Show_Document_Discussions").withIndex(27));
	/**
	 * WCTT_restrict_assignees and WCTT_Empty_Spec_Clean_ProjAttr are BooleanColumn, while the
	 * neighbouring flags at indices 31 to 33 are ShortColumn.
	 */
	public final BooleanColumn wcttRestrictAssignees = createBooleanColumn(ColumnMetadata.named("WCTT_restrict_assignees").withIndex(28));
	public final ObjectIDColumn wcttMainAssigneeID = createObjectIDColumn(ColumnMetadata.named("WCTT_Main_Assignee_ID").withIndex(29));
	public final BooleanColumn wcttEmptySpecCleanProjAttr = createBooleanColumn(ColumnMetadata.named("WCTT_Empty_Spec_Clean_ProjAttr").withIndex(30));
	public final ShortColumn wcttNotifyCreator = createSmallIntColumn(ColumnMetadata.named("WCTT_Notify_Creator").withIndex(31));
	public final ShortColumn wcttAutomaticallyDeleted = createSmallIntColumn(ColumnMetadata.named("WCTT_Automatically_Deleted").withIndex(32));
	public final ShortColumn wcttDeepValidation = createSmallIntColumn(ColumnMetadata.named("WCTT_Deep_Validation").withIndex(33));
	public final StringColumn wcttIconURL = createStringColumn(ColumnMetadata.named("WCTT_Icon_URL").withIndex(34));
	/**
	 * WCTT_HasWorkflow is created as a StringColumn, so filters on it compare strings, unlike
	 * WCT_isWF at index 74, which is a BooleanColumn.
	 */
	public final StringColumn wcttHasWorkflow = createStringColumn(ColumnMetadata.named("WCTT_HasWorkflow").withIndex(35));
	/**
	 * This WCTT_ due-date pair of attribute identifier and int offset is a separate pair of
	 * columns from the WCT_ pair at indices 75 and 76; both are selectable.
	 */
	public final ObjectIDColumn wcttDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("WCTT_DueDate_Attribute_ID").withIndex(36));
	public final IntColumn wcttDueDateOffset = createIntColumn(ColumnMetadata.named("WCTT_DueDate_Offset").withIndex(37));
	public final ShortColumn wcttDueDateEditable = createSmallIntColumn(ColumnMetadata.named("WCTT_DueDate_Editable").withIndex(38));
	public final ShortColumn wcttPasswdReqOnCompletion = createSmallIntColumn(ColumnMetadata.named("WCTT_Passwd_Req_On_Completion").withIndex(39));
	/**
	 * Three dashboard identifiers occupy indices 40 to 42, followed by a ShortColumn flag at 43
	 * that closes the WCTT_ block.
	 */
	public final ObjectIDColumn wcttDashboardID = createObjectIDColumn(ColumnMetadata.named("WCTT_Dashboard_ID").withIndex(40));
	public final ObjectIDColumn wcttCreationDashboardID = createObjectIDColumn(ColumnMetadata.named("WCTT_Creation_Dashboard_ID").withIndex(41));
	public final ObjectIDColumn wcttExecutionDashboardID = createObjectIDColumn(ColumnMetadata.named("WCTT_Execution_Dashboard_ID").withIndex(42));
	public final ShortColumn wcttExecutionDashboardOpensViewer = createSmallIntColumn(ColumnMetadata.named("WCTT_Execution_Dashboard_Opens_Viewer").withIndex(43));
	/**
	 * The WCT_ run resumes here at index 44 and continues to index 78, apart from index 55.
	 */
	public final StringColumn wctTaskName = createStringColumn(ColumnMetadata.named("WCT_Task_Name").withIndex(44));
	public final StringColumn wctTaskDescription = createStringColumn(ColumnMetadata.named("WCT_Task_Description").withIndex(45));
	public final ObjectIDColumn wctTaskStatusID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Status_ID").withIndex(46));
	public final StringColumn wctTaskStatusName = createStringColumn(ColumnMetadata.named("WCT_Task_Status_Name").withIndex(47));
	/**
	 * The status type is a ShortColumn, while the status identifier at index 46 is an
	 * ObjectIDColumn and the name and tag are StringColumns.
	 */
	public final ShortColumn wctTaskStatusType = createSmallIntColumn(ColumnMetadata.named("WCT_Task_Status_Type").withIndex(48));
	public final StringColumn wctTaskStatusTranslTag = createStringColumn(ColumnMetadata.named("WCT_Task_Status_Transl_Tag").withIndex(49));
	public final StringColumn wctIconURL = createStringColumn(ColumnMetadata.named("WCT_Icon_URL").withIndex(50));
	public final ObjectIDColumn wctTaskOwnerID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Owner_ID").withIndex(51));
	public final ObjectIDColumn wctTaskDelegateID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Delegate_ID").withIndex(52));
	/**
	 * WCT_Group_Owner and WCT_Owner_Is_Role are BooleanColumns, whereas the group name shown for
	 * the assignment at index 55 is a StringColumn.
	 */
	public final BooleanColumn wctGroupOwner = createBooleanColumn(ColumnMetadata.named("WCT_Group_Owner").withIndex(53));
	public final BooleanColumn wctOwnerIsRole = createBooleanColumn(ColumnMetadata.named("WCT_Owner_Is_Role").withIndex(54));
	/**
	 * The only PUGR_ column sits at index 55, inside the WCT_ run, so column order here does not
	 * follow the prefix.
	 */
	public final StringColumn pugrAssignedToGroup = createStringColumn(ColumnMetadata.named("PUGR_Assigned_To_Group").withIndex(55));
	public final ObjectIDColumn wctTaskCreatorID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_creator_ID").withIndex(56));
	public final ObjectIDColumn wctTaskCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Creator_Delegate_ID").withIndex(57));
	public final ObjectIDColumn wctPrevOwnerID = createObjectIDColumn(ColumnMetadata.named("WCT_Prev_Owner_ID").withIndex(58));
	public final BooleanColumn wctPreviousOwnerGroup = createBooleanColumn(ColumnMetadata.named("WCT_Previous_Owner_Group").withIndex(59));
	/**
	 * The five date columns at indices 60 to 64 are all TimestampColumn; the SQL names at 62 and
	 * 63 keep their exact capitalisation, which the string must match.
	 */
	public final TimestampColumn wctDueDate = createTimestampColumn(ColumnMetadata.named("WCT_Due_Date").withIndex(60));
	public final TimestampColumn wctStartedDate = createTimestampColumn(ColumnMetadata.named("WCT_Started_Date").withIndex(61));
	public final TimestampColumn wctEstimatedDate = createTimestampColumn(ColumnMetadata.named("WCT_Estimated_DAte").withIndex(62));
	public final TimestampColumn wctCompletedDate = createTimestampColumn(ColumnMetadata.named("WCT_Completed_DAte").withIndex(63));
	public final TimestampColumn wctCreatedDate = createTimestampColumn(ColumnMetadata.named("WCT_Created_Date").withIndex(64));
	/**
	 * Lead time is an IntColumn, not a timestamp, so it is compared as a number.
	 */
	public final IntColumn wctLeadTime = createIntColumn(ColumnMetadata.named("WCT_Lead_Time").withIndex(65));
	public final BooleanColumn wctOverDueNotificationSent = createBooleanColumn(ColumnMetadata.named("WCT_OverDue_Notification_Sent").withIndex(66));
	/**
	 * The overdue notification has a boolean at index 66 and a timestamp here at 67.
	 */
	public final TimestampColumn wctODueNotificationSentAt = createTimestampColumn(ColumnMetadata.named("WCT_ODue_Notification_Sent_At").withIndex(67));
	public final BooleanColumn wctLinkPredecessorsDocs = createBooleanColumn(ColumnMetadata.named("WCT_Link_Predecessors_Docs").withIndex(68));
	/**
	 * The start condition is a ShortColumn, and manual start at index 70 is a BooleanColumn.
	 */
	public final ShortColumn wctStartTaskCondition = createSmallIntColumn(ColumnMetadata.named("WCT_Start_Task_Condition").withIndex(69));
	public final BooleanColumn wctAllowManualStart = createBooleanColumn(ColumnMetadata.named("WCT_Allow_Manual_Start").withIndex(70));
	public final ObjectIDColumn wctNewProjectStatusID = createObjectIDColumn(ColumnMetadata.named("WCT_New_Project_Status_ID").withIndex(71));
	public final ObjectIDColumn wctMasterID = createObjectIDColumn(ColumnMetadata.named("WCT_Master_ID").withIndex(72));
	public final ObjectIDColumn wctMainAssigneeID = createObjectIDColumn(ColumnMetadata.named("WCT_Main_Assignee_ID").withIndex(73));
	public final BooleanColumn wctIsWF = createBooleanColumn(ColumnMetadata.named("WCT_isWF").withIndex(74));
	public final ObjectIDColumn wctDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("WCT_DueDate_Attribute_ID").withIndex(75));
	public final IntColumn wctDueDateOffset = createIntColumn(ColumnMetadata.named("WCT_DueDate_Offset").withIndex(76));
	public final BooleanColumn wctSignedTask = createBooleanColumn(ColumnMetadata.named("WCT_Signed_Task").withIndex(77));
	/**
	 * Last WCT_ column, at index 78.
	 */
	public final ObjectIDColumn wctOwnerUserID = createObjectIDColumn(ColumnMetadata.named("WCT_Owner_User_Id").withIndex(78));
	public final StringColumn todoOwnerGroupName = createStringColumn(ColumnMetadata.named("TODO_Owner_Group_Name").withIndex(79));
	public final StringColumn todoPrevOwnerGroupName = createStringColumn(ColumnMetadata.named("TODO_Prev_Owner_Group_Name").withIndex(80));
	public final BooleanColumn todoPrevOwnerIsRole = createBooleanColumn(ColumnMetadata.named("TODO_Prev_Owner_Is_Role").withIndex(81));
	public final StringColumn todoPrevOwnerUserFName = createStringColumn(ColumnMetadata.named("TODO_Prev_Owner_User_FName").withIndex(82));
	public final StringColumn todoPrevOwnerUserLName = createStringColumn(ColumnMetadata.named("TODO_Prev_Owner_User_LName").withIndex(83));

	public QProjectWCtaskTodoQView(String alias) {
		super(QProjectWCtaskTodoQView.class, alias, TABLE_NAME);
	}
	
	/**
	 * Unaliased constructor, used to build TABLE.
	 */
	public QProjectWCtaskTodoQView() {
		super(QProjectWCtaskTodoQView.class, TABLE_NAME);
	}
}
