/*
 * Describes the database view Project_WCTask_DocVersionInfoQ as a typed Querydsl path: the class
 * names the view, and each final field binds one view column, by exact name and 1-based position,
 * to a typed column wrapper. The column groups sit in a fixed order: PFDV fields at positions 1–8,
 * PTDV at 9–15, WCT at 16–18, P_ID at 19, WCTT at 20–49, and WCT again at 50–80. Each field is
 * built by an inherited create*Column helper from a Querydsl ColumnMetadata. Java runs these
 * initializers in declaration order, after the superclass constructor has received the class and
 * view name. Queries can use the shared TABLE instance or build an aliased copy.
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
 * Query definition for the view Project_WCTask_DocVersionInfoQ
 */
public class QProjectWCTaskDocVersionInfoQView extends WRelationalPath<QProjectWCTaskDocVersionInfoQView> {

	private static final long serialVersionUID = 1L;
	/**
	 * The query table name Project_WCTask_DocVersionInfoQ.
	 */
	public static final String TABLE_NAME = "Project_WCTask_DocVersionInfoQ";

	/**
	 * Single shared instance made with the no-alias constructor during class initialization.
	 * TABLE_NAME is a compile-time constant, so it is already set when this runs. Callers that
	 * need a second copy of the view in the same query must use the alias constructor instead.
	 */
	public static final QProjectWCTaskDocVersionInfoQView TABLE = new QProjectWCTaskDocVersionInfoQView();

	/* - Sub-section for directly owned columns */
	public final ObjectIDColumn pfdvID = createObjectIDColumn(ColumnMetadata.named("PFDV_Id").withIndex(1));
	/**
	 * The PFDV columns take positions 1–8. The index given to withIndex is what ties a field to
	 * its position, so the indexes here must follow the view's column order and may not repeat.
	 * The column names are passed exactly as written, mixed case included.
	 */
	public final BooleanColumn pfdvDeleted = createBooleanColumn(ColumnMetadata.named("PFDV_Deleted").withIndex(2));
	/**
	 * Timestamp columns are wrapped as TimestampColumn. The statement spans two lines only because
	 * of its length.
	 */
	public final TimestampColumn pfdvLastModified = createTimestampColumn(
		ColumnMetadata.named("PFDV_Last_Modified").withIndex(3));
	public final ObjectIDColumn pfdvProjectID = createObjectIDColumn(ColumnMetadata.named("PFDV_Project_Id").withIndex(4));
	public final ObjectIDColumn pfdvFolderID = createObjectIDColumn(ColumnMetadata.named("PFDV_Folder_Id").withIndex(5));
	public final ObjectIDColumn pfdvDocID = createObjectIDColumn(ColumnMetadata.named("PFDV_Doc_Id").withIndex(6));
	public final ObjectIDColumn pfdvVersionID = createObjectIDColumn(ColumnMetadata.named("PFDV_Version_Id").withIndex(7));
	public final BooleanColumn pfdvTemplateLink = createBooleanColumn(
		ColumnMetadata.named("PFDV_Template_Link").withIndex(8));
	/**
	 * The PTDV columns run from 9 to 15. Their names mix cases ("PTDV_ID", "PTDV_deleted",
	 * "PTDV_doc_version_ID"), and each string is used exactly as written, so matching a column
	 * name in the view depends on that exact spelling.
	 */
	public final ObjectIDColumn ptdvID = createObjectIDColumn(ColumnMetadata.named("PTDV_ID").withIndex(9));
	public final BooleanColumn ptdvDeleted = createBooleanColumn(ColumnMetadata.named("PTDV_deleted").withIndex(10));
	public final TimestampColumn ptdvLastModified = createTimestampColumn(
		ColumnMetadata.named("PTDV_Last_Modified").withIndex(11));
	public final ObjectIDColumn ptdvProjectID = createObjectIDColumn(ColumnMetadata.named("PTDV_Project_ID").withIndex(12));
	public final ObjectIDColumn ptdvTaskID = createObjectIDColumn(ColumnMetadata.named("PTDV_Task_ID").withIndex(13));
	public final ObjectIDColumn ptdvDocVersionID = createObjectIDColumn(ColumnMetadata.named("PTDV_doc_version_ID").withIndex(14));
	public final StringColumn ptdvTaskName = createStringColumn(ColumnMetadata.named("PTDV_Task_Name").withIndex(15));
	/**
	 * The WCT block starts at 16 with only three columns (16–18). It stops for P_ID at 19 and the
	 * WCTT block at 20–49, then resumes at 50, so the WCT fields do not occupy one unbroken range
	 * of indexes.
	 */
	public final ObjectIDColumn wctTaskID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Id").withIndex(16));
	public final BooleanColumn wctDeleted = createBooleanColumn(ColumnMetadata.named("WCT_Deleted").withIndex(17));
	public final TimestampColumn wctLastModified = createTimestampColumn(
		ColumnMetadata.named("WCT_Last_Modified").withIndex(18));
	/**
	 * A lone ObjectIDColumn at position 19, between the WCT block and the WCTT block.
	 */
	public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_ID").withIndex(19));
	/**
	 * The WCTT columns fill positions 20 through 49, which makes 30 consecutive fields. Inserting
	 * a field in this run means shifting every later index up by one, through 80, to keep the
	 * positions unique and gap-free.
	 */
	public final ObjectIDColumn wcttID = createObjectIDColumn(ColumnMetadata.named("WCTT_Id").withIndex(20));
	public final BooleanColumn wcttDeleted = createBooleanColumn(ColumnMetadata.named("WCTT_Deleted").withIndex(21));
	public final TimestampColumn wcttLastModified = createTimestampColumn(
		ColumnMetadata.named("WCTT_Last_Modified").withIndex(22));
	public final StringColumn wcttTypeName = createStringColumn(ColumnMetadata.named("WCTT_type_Name").withIndex(23));
	public final StringColumn wcttDescription = createStringColumn(ColumnMetadata.named("WCTT_Description").withIndex(24));
	public final ObjectIDColumn wcttCreatorID = createObjectIDColumn(ColumnMetadata.named("WCTT_Creator_ID").withIndex(25));
	/**
	 * Columns created with createSmallIntColumn come back typed as ShortColumn, so this field and
	 * the other ShortColumn fields are read as Java short values. The column name is kept exactly
	 * as written.
	 */
	public final ShortColumn wcttFinishIfCompeleted = createSmallIntColumn(
		ColumnMetadata.named("WCTT_Finish_if_Compeleted").withIndex(26));
	public final ShortColumn wcttApproximateLength = createSmallIntColumn(
		ColumnMetadata.named("WCTT_Approximate_Length").withIndex(27));
	public final ShortColumn wcttApproximateTime = createSmallIntColumn(
		ColumnMetadata.named("WCTT_Approximate_Time").withIndex(28));
	/**
	 * Properties, preferences and offsets use IntColumn (createIntColumn), unlike the smaller
	 * fields around them, which use ShortColumn.
	 */
	public final IntColumn wcttProperties = createIntColumn(ColumnMetadata.named("WCTT_Properties").withIndex(29));
	public final ObjectIDColumn wcttDefDocAttrCatID = createObjectIDColumn(
		ColumnMetadata.named("WCTT_def_doc_attr_cat_id").withIndex(30));
	public final StringColumn wcttDefDocFolderName = createStringColumn(
		ColumnMetadata.named("WCTT_def_doc_folder_name").withIndex(31));
	public final IntColumn wcttDocumentsPrefs = createIntColumn(ColumnMetadata.named("WCTT_documents_prefs").withIndex(32));
	public final IntColumn wcttDiscussionsPrefs = createIntColumn(ColumnMetadata.named("WCTT_discussions_prefs").withIndex(33));
	public final IntColumn wcttDiscussionContext = createIntColumn(ColumnMetadata.named("WCTT_Discussion_Context").withIndex(34));
	public final ShortColumn wcttShowDocumentDiscussions = createSmallIntColumn(
		ColumnMetadata.named("WCTT_Show_Document_Discussions").withIndex(35));
	public final BooleanColumn wcttRestrictAssignees = createBooleanColumn(
		ColumnMetadata.named("WCTT_restrict_assignees").withIndex(36));
	public final ObjectIDColumn wcttMainAssigneeID = createObjectIDColumn(
		ColumnMetadata.named("WCTT_Main_Assignee_ID").withIndex(37));
	public final BooleanColumn wcttEmptySpecCleanProjAttr = createBooleanColumn(
		ColumnMetadata.named("WCTT_Empty_Spec_Clean_ProjAttr").withIndex(38));
	public final ShortColumn wcttNotifyCreator = createSmallIntColumn(
		ColumnMetadata.named("WCTT_Notify_Creator").withIndex(39));
	public final ShortColumn wcttAutomaticallyDeleted = createSmallIntColumn(
		ColumnMetadata.named("WCTT_Automatically_Deleted").withIndex(40));
	public final ShortColumn wcttDeepValidation = createSmallIntColumn(
		ColumnMetadata.named("WCTT_Deep_Validation").withIndex(41));
	public final ObjectIDColumn wcttDueDateAttributeID = createObjectIDColumn(
		ColumnMetadata.named("WCTT_DueDate_Attribute_ID").withIndex(42));
	public final IntColumn wcttDueDateOffset = createIntColumn(ColumnMetadata.named("WCTT_DueDate_Offset").withIndex(43));
	public final ShortColumn wcttDueDateEditable = createSmallIntColumn(
		ColumnMetadata.named("WCTT_DueDate_Editable").withIndex(44));
	public final ShortColumn wcttPasswdReqOnCompletion = createSmallIntColumn(
		ColumnMetadata.named("WCTT_Passwd_Req_On_Completion").withIndex(45));
	public final ObjectIDColumn wcttDashboardID = createObjectIDColumn(ColumnMetadata.named("WCTT_Dashboard_ID").withIndex(46));
	public final ObjectIDColumn wcttCreationDashboardID = createObjectIDColumn(
		ColumnMetadata.named("WCTT_Creation_Dashboard_ID").withIndex(47));
	public final ObjectIDColumn wcttExecutionDashboardID = createObjectIDColumn(
		ColumnMetadata.named("WCTT_Execution_Dashboard_ID").withIndex(48));
	public final ShortColumn wcttExecutionDashboardOpensViewer = createSmallIntColumn(
		ColumnMetadata.named("WCTT_Execution_Dashboard_Opens_Viewer").withIndex(49));
	/**
	 * The second WCT run starts here at 50 and continues unbroken to the final field at 80.
	 */
	public final StringColumn wctTaskName = createStringColumn(ColumnMetadata.named("WCT_Task_Name").withIndex(50));
	public final StringColumn wctTaskDescription = createStringColumn(
		ColumnMetadata.named("WCT_Task_Description").withIndex(51));
	public final ObjectIDColumn wctTaskStatusID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Status_ID").withIndex(52));
	public final StringColumn wctTaskStatusName = createStringColumn(
		ColumnMetadata.named("WCT_Task_Status_Name").withIndex(53));
	/**
	 * The status type is a small-integer column, while the status name and translation tag next to
	 * it are strings. Here, at positions 52–55, the status ID, name, type and tag sit side by
	 * side.
	 */
	public final ShortColumn wctTaskStatusType = createSmallIntColumn(
		ColumnMetadata.named("WCT_Task_Status_Type").withIndex(54));
	public final StringColumn wctTaskStatusTranslTag = createStringColumn(
		ColumnMetadata.named("WCT_Task_Status_Transl_Tag").withIndex(55));
	public final ObjectIDColumn wctTaskOwnerID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Owner_ID").withIndex(56));
	public final ObjectIDColumn wctTaskDelegateID = createObjectIDColumn(
		ColumnMetadata.named("WCT_Task_Delegate_ID").withIndex(57));
	public final BooleanColumn wctGroupOwner = createBooleanColumn(ColumnMetadata.named("WCT_Group_Owner").withIndex(58));
	public final ObjectIDColumn wctTaskCreatorID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_creator_ID").withIndex(59));
	public final ObjectIDColumn wctTaskCreatorDelegateID = createObjectIDColumn(
		ColumnMetadata.named("WCT_Task_Creator_Delegate_ID").withIndex(60));
	public final ObjectIDColumn wctPrevOwnerID = createObjectIDColumn(ColumnMetadata.named("WCT_Prev_Owner_ID").withIndex(61));
	public final BooleanColumn wctPreviousOwnerGroup = createBooleanColumn(
		ColumnMetadata.named("WCT_Previous_Owner_Group").withIndex(62));
	/**
	 * Five timestamp columns follow at 63–67. Two of them are named "WCT_Estimated_DAte" and
	 * "WCT_Completed_DAte", with that casing, and the strings are used exactly as written.
	 */
	public final TimestampColumn wctDueDate = createTimestampColumn(ColumnMetadata.named("WCT_Due_Date").withIndex(63));
	public final TimestampColumn wctStartedDate = createTimestampColumn(
		ColumnMetadata.named("WCT_Started_Date").withIndex(64));
	public final TimestampColumn wctEstimatedDate = createTimestampColumn(
		ColumnMetadata.named("WCT_Estimated_DAte").withIndex(65));
	public final TimestampColumn wctCompletedDate = createTimestampColumn(
		ColumnMetadata.named("WCT_Completed_DAte").withIndex(66));
	public final TimestampColumn wctCreatedDate = createTimestampColumn(ColumnMetadata.named("WCT_Created_Date").withIndex(67));
	public final IntColumn wctLeadTime = createIntColumn(ColumnMetadata.named("WCT_Lead_Time").withIndex(68));
	public final BooleanColumn wctOverDueNotificationSent = createBooleanColumn(
		ColumnMetadata.named("WCT_OverDue_Notification_Sent").withIndex(69));
	public final TimestampColumn wctODueNotificationSentAt = createTimestampColumn(
		ColumnMetadata.named("WCT_ODue_Notification_Sent_At").withIndex(70));
	public final BooleanColumn wctLinkPredecessorsDocs = createBooleanColumn(
		ColumnMetadata.named("WCT_Link_Predecessors_Docs").withIndex(71));
	public final ShortColumn wctStartTaskCondition = createSmallIntColumn(
		ColumnMetadata.named("WCT_Start_Task_Condition").withIndex(72));
	public final BooleanColumn wctAllowManualStart = createBooleanColumn(
		ColumnMetadata.named("WCT_Allow_Manual_Start").withIndex(73));
	public final ObjectIDColumn wctNewProjectStatusID = createObjectIDColumn(
		ColumnMetadata.named("WCT_New_Project_Status_ID").withIndex(74));
	public final ObjectIDColumn wctMasterID = createObjectIDColumn(ColumnMetadata.named("WCT_Master_ID").withIndex(75));
	public final ObjectIDColumn wctMainAssigneeID = createObjectIDColumn(
		ColumnMetadata.named("WCT_Main_Assignee_ID").withIndex(76));
	/**
	 * The flag at 77 is a BooleanColumn, like the other yes/no columns in the WCT run, unlike
	 * several WCTT flags that are stored as ShortColumn.
	 */
	public final BooleanColumn wctIsWF = createBooleanColumn(ColumnMetadata.named("WCT_isWF").withIndex(77));
	public final ObjectIDColumn wctDueDateAttributeID = createObjectIDColumn(
		ColumnMetadata.named("WCT_DueDate_Attribute_ID").withIndex(78));
	public final IntColumn wctDueDateOffset = createIntColumn(ColumnMetadata.named("WCT_DueDate_Offset").withIndex(79));
	/**
	 * The last declared column sits at position 80. A column added after it would take 81.
	 */
	public final BooleanColumn wctSignedTask = createBooleanColumn(ColumnMetadata.named("WCT_Signed_Task").withIndex(80));
	/* - End of Sub-section */

	public QProjectWCTaskDocVersionInfoQView() {
		// Passes the class and the view name to the superclass. The column fields are initialized
		// only after this call returns.
		super(QProjectWCTaskDocVersionInfoQView.class, TABLE_NAME);
	}

	/**
	 * Same as the no-argument constructor, but the caller's alias is passed along with TABLE_NAME.
	 * Each call builds a new set of column fields for that instance.
	 */
	public QProjectWCTaskDocVersionInfoQView(final String alias) {
		super(QProjectWCTaskDocVersionInfoQView.class, alias, TABLE_NAME);
	}
}
