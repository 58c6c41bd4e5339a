/*
 * Describes the project_wctasksQ view for type-safe SQL queries. The class extends WRelationalPath
 * and has one public final column field for each column of the view. Each field is built from
 * ColumnMetadata.named, which carries the column's SQL name and its position through withIndex.
 * The column fields are instance initializers, so Java creates them only after the superclass
 * constructor returns. As a result, every instance, whether the shared static TABLE or one built
 * with an alias, gets its own set of 89 column objects. Query code reaches a column through a path
 * such as TABLE.wctTaskName, and the quoted names, not the field names, identify the columns in
 * SQL.
 */
package com.dorviza.wcr.db.generated.definition.view;

import static com.querydsl.sql.ColumnMetadata.named;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;

/**
 * Project_WCTasksQ generated code (Table : project_wctasksQ / Class : QProjectWctasksQView)
 */
public class QProjectWctasksQView extends WRelationalPath<QProjectWctasksQView> {

	/**
	 * Fixes the serialization version so that it does not fall back to the default computed from
	 * the class shape, which would change whenever a column field is added or removed.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Database table name
	 */
	public static final String TABLE_NAME = "project_wctasksQ";

	/**
	 * Database table reference
	 */
	public static final QProjectWctasksQView TABLE = new QProjectWctasksQView();

	// Column definitions

	public final ObjectIDColumn  wctTaskID = createObjectIDColumn(named("WCT_Task_Id").withIndex(1));
	/**
	 * Column positions run from 1 to 89 in declaration order, with no gap or repeat. The preceding
	 * wctTaskID holds position 1, so WCT_Deleted is 2 and WCT_Last_Modified is 3. These are the
	 * first three of the WCT_ columns.
	 */
	public final BooleanColumn wctDeleted = createBooleanColumn(named("WCT_Deleted").withIndex(2));
	public final TimestampColumn  wctLastModified = createTimestampColumn(named("WCT_Last_Modified").withIndex(3));
	/**
	 * Positions 4 through 34 hold the WCTT_ columns. The WCT_ columns resume at 35, and the P_
	 * columns close the list at 67 to 89, so a newly added column would take position 90.
	 */
	public final ObjectIDColumn  wcttID = createObjectIDColumn(named("WCTT_Id").withIndex(4));
	public final BooleanColumn wcttDeleted = createBooleanColumn(named("WCTT_Deleted").withIndex(5));
	public final TimestampColumn  wcttLastModified = createTimestampColumn(named("WCTT_Last_Modified").withIndex(6));
	public final StringColumn wcttTypeName = createStringColumn(named("WCTT_type_Name").withIndex(7));
	public final StringColumn wcttDescription = createStringColumn(named("WCTT_Description").withIndex(8));
	public final ObjectIDColumn  wcttCreatorID = createObjectIDColumn(named("WCTT_Creator_ID").withIndex(9));
	/**
	 * SMALLINT columns are read through ShortColumn, so their values stay within the Java short
	 * range of -32768 to 32767. The quoted name is copied character for character from the view,
	 * because that string, not the field name, is what the query must match.
	 */
	public final ShortColumn wcttFinishIfCompleted = createSmallIntColumn(named("WCTT_Finish_if_Compeleted").withIndex(10));
	public final ShortColumn wcttApproximateLength = createSmallIntColumn(named("WCTT_Approximate_Length").withIndex(11));
	public final ShortColumn wcttApproximateTime = createSmallIntColumn(named("WCTT_Approximate_Time").withIndex(12));
	/**
	 * Plain INTEGER columns use IntColumn and map to 32-bit Java int values, unlike the SMALLINT
	 * columns around them.
	 */
	public final IntColumn wcttProperties = createIntColumn(named("WCTT_Properties").withIndex(13));
	public final ObjectIDColumn  wcttDefDocAttrCatID = createObjectIDColumn(named("WCTT_def_doc_attr_cat_id").withIndex(14));
	public final StringColumn wcttDefDocFolderName = createStringColumn(named("WCTT_def_doc_folder_name").withIndex(15));
	public final IntColumn wcttDocumentsPrefs = createIntColumn(named("WCTT_documents_prefs").withIndex(16));
	public final IntColumn wcttDiscussionsPrefs = createIntColumn(named("WCTT_discussions_prefs").withIndex(17));
	public final IntColumn wcttDiscussionContext = createIntColumn(named("WCTT_Discussion_Context").withIndex(18));
	public final ShortColumn wcttShowDocumentDiscussions = createSmallIntColumn(named("WCTT_Show_Document_Discussions").withIndex(19));
	public final StringColumn wcttIconURL = createStringColumn(named("WCTT_Icon_URL").withIndex(20));
	/**
	 * Boolean columns such as this one use BooleanColumn, while other yes-or-no-looking columns in
	 * this view are declared SMALLINT. Filters on those must compare numbers, not true or false.
	 */
	public final BooleanColumn wcttRestrictAssignees = createBooleanColumn(named("WCTT_Restrict_Assignees").withIndex(21));
	public final ObjectIDColumn  wcttMainAssigneeID = createObjectIDColumn(named("WCTT_Main_Assignee_ID").withIndex(22));
	public final BooleanColumn wcttEmptySpecCleanProjAttr = createBooleanColumn(named("WCTT_Empty_Spec_Clean_ProjAttr").withIndex(23));
	public final ShortColumn wcttNotifyCreator = createSmallIntColumn(named("WCTT_Notify_Creator").withIndex(24));
	public final ShortColumn wcttAutomaticallyDeleted = createSmallIntColumn(named("WCTT_Automatically_Deleted").withIndex(25));
	public final ShortColumn wcttDeepValidation = createSmallIntColumn(named("WCTT_Deep_Validation").withIndex(26));
	/**
	 * WCTT_DueDate_Attribute_ID and WCTT_DueDate_Offset have namesakes in the WCT_ group at
	 * positions 64 and 65 and in the P_ group at 86 and 87. The prefix in both the SQL name and
	 * the Java field keeps the three pairs apart, so a query must pick the field from the intended
	 * group.
	 */
	public final ObjectIDColumn  wcttDueDateAttributeID = createObjectIDColumn(named("WCTT_DueDate_Attribute_ID").withIndex(27));
	public final IntColumn wcttDueDateOffset = createIntColumn(named("WCTT_DueDate_Offset").withIndex(28));
	public final ShortColumn wcttDueDateEditable = createSmallIntColumn(named("WCTT_DueDate_Editable").withIndex(29));
	public final ShortColumn wcttPasswdReqOnCompletion = createSmallIntColumn(named("WCTT_Passwd_Req_On_Completion").withIndex(30));
	public final ObjectIDColumn  wcttDashboardID = createObjectIDColumn(named("WCTT_Dashboard_ID").withIndex(31));
	public final ObjectIDColumn  wcttCreationDashboardID = createObjectIDColumn(named("WCTT_Creation_Dashboard_ID").withIndex(32));
	public final ObjectIDColumn  wcttExecutionDashboardID = createObjectIDColumn(named("WCTT_Execution_Dashboard_ID").withIndex(33));
	public final ShortColumn wcttExecutionDashboardOpensViewer = createSmallIntColumn(named("WCTT_Execution_Dashboard_Opens_Viewer").withIndex(34));
	/**
	 * The WCT_ columns resume here at position 35 and run through position 66.
	 */
	public final StringColumn wctTaskName = createStringColumn(named("WCT_Task_Name").withIndex(35));
	public final StringColumn wctTaskDescription = createStringColumn(named("WCT_Task_Description").withIndex(36));
	public final ObjectIDColumn  wctTaskStatusID = createObjectIDColumn(named("WCT_Task_Status_ID").withIndex(37));
	public final StringColumn wctTaskStatusName = createStringColumn(named("WCT_Task_Status_Name").withIndex(38));
	public final ShortColumn wctTaskStatusType = createSmallIntColumn(named("WCT_Task_Status_Type").withIndex(39));
	public final StringColumn wctTaskStatusTranslTag = createStringColumn(named("WCT_Task_Status_Transl_Tag").withIndex(40));
	public final ShortColumn wctTaskStatusDisplayOrder = createSmallIntColumn(named("WCT_Task_Status_Display_Order").withIndex(41));
	public final ObjectIDColumn  wctTaskOwnerID = createObjectIDColumn(named("WCT_Task_Owner_ID").withIndex(42));
	public final ObjectIDColumn  wctTaskDelegateID = createObjectIDColumn(named("WCT_Task_Delegate_ID").withIndex(43));
	public final BooleanColumn wctGroupOwner = createBooleanColumn(named("WCT_Group_Owner").withIndex(44));
	public final ObjectIDColumn  wctTaskCreatorID = createObjectIDColumn(named("WCT_Task_creator_ID").withIndex(45));
	public final ObjectIDColumn  wctTaskCreatorDelegateID = createObjectIDColumn(named("WCT_Task_Creator_Delegate_ID").withIndex(46));
	public final ObjectIDColumn  wctPrevOwnerID = createObjectIDColumn(named("WCT_Prev_Owner_ID").withIndex(47));
	public final BooleanColumn wctPreviousOwnerGroup = createBooleanColumn(named("WCT_Previous_Owner_Group").withIndex(48));
	/**
	 * Date and time columns use TimestampColumn. The next few quoted names keep the view's own
	 * capitalisation exactly, since the string is what must match the database identifier.
	 */
	public final TimestampColumn  wctDueDate = createTimestampColumn(named("WCT_Due_Date").withIndex(49));
	public final TimestampColumn  wctStartedDate = createTimestampColumn(named("WCT_Started_Date").withIndex(50));
	public final TimestampColumn  wctEstimatedDate = createTimestampColumn(named("WCT_Estimated_DAte").withIndex(51));
	public final TimestampColumn  wctCompletedDate = createTimestampColumn(named("WCT_Completed_DAte").withIndex(52));
	public final TimestampColumn  wctCreatedDate = createTimestampColumn(named("WCT_Created_Date").withIndex(53));
	public final IntColumn wctLeadTime = createIntColumn(named("WCT_Lead_Time").withIndex(54));
	public final BooleanColumn wctOverDueNotificationSent = createBooleanColumn(named("WCT_OverDue_Notification_Sent").withIndex(55));
	public final TimestampColumn  wctODueNotificationSentAt = createTimestampColumn(named("WCT_ODue_Notification_Sent_At").withIndex(56));
	public final BooleanColumn wctLinkPredecessorsDocs = createBooleanColumn(named("WCT_Link_Predecessors_Docs").withIndex(57));
	public final ShortColumn wctStartTaskCondition = createSmallIntColumn(named("WCT_Start_Task_Condition").withIndex(58));
	public final BooleanColumn wctAllowManualStart = createBooleanColumn(named("WCT_Allow_Manual_Start").withIndex(59));
	public final ObjectIDColumn  wctNewProjectStatusID = createObjectIDColumn(named("WCT_New_Project_Status_ID").withIndex(60));
	public final ObjectIDColumn  wctMasterID = createObjectIDColumn(named("WCT_Master_ID").withIndex(61));
	/**
	 * WCT_Main_Assignee_ID at position 62 is a separate column from WCTT_Main_Assignee_ID at
	 * position 22. Each has its own field, so choosing wctMainAssigneeID or wcttMainAssigneeID
	 * decides which column the query reads.
	 */
	public final ObjectIDColumn  wctMainAssigneeID = createObjectIDColumn(named("WCT_Main_Assignee_ID").withIndex(62));
	public final BooleanColumn wctIsWF = createBooleanColumn(named("WCT_ISWF").withIndex(63));
	public final ObjectIDColumn  wctDueDateAttributeID = createObjectIDColumn(named("WCT_DueDate_Attribute_ID").withIndex(64));
	public final IntColumn wctDueDateOffset = createIntColumn(named("WCT_DueDate_Offset").withIndex(65));
	public final BooleanColumn wctSignedTask = createBooleanColumn(named("WCT_Signed_Task").withIndex(66));
	/**
	 * The P_ block starts here at position 67 and runs to 89. Its quoted names are spelled as this
	 * view defines them, for example P_Id, and other view classes carry their own spellings.
	 */
	public final ObjectIDColumn  pID = createObjectIDColumn(named("P_Id").withIndex(67));
	public final BooleanColumn pDeleted = createBooleanColumn(named("P_Deleted").withIndex(68));
	public final TimestampColumn  pLastModified = createTimestampColumn(named("P_Last_Modified").withIndex(69));
	public final StringColumn pProjectName = createStringColumn(named("P_ProjectName").withIndex(70));
	public final ObjectIDColumn  pManagerID = createObjectIDColumn(named("P_Manager_Id").withIndex(71));
	public final StringColumn pDescription = createStringColumn(named("P_Description").withIndex(72));
	public final StringColumn pThumbnailUrl = createStringColumn(named("P_Thumbnail_Url").withIndex(73));
	public final ObjectIDColumn  pThumbnailFPID = createObjectIDColumn(named("P_Thumbnail_FP_ID").withIndex(74));
	public final BooleanColumn pIsTemplate = createBooleanColumn(named("P_IsTemplate").withIndex(75));
	public final ObjectIDColumn  pCustomerID = createObjectIDColumn(named("P_Customer_Id").withIndex(76));
	public final ObjectIDColumn  pLocationID = createObjectIDColumn(named("P_Location_Id").withIndex(77));
	public final ObjectIDColumn  pSalespersonID = createObjectIDColumn(named("P_Salesperson_Id").withIndex(78));
	public final TimestampColumn  pModifiedDate = createTimestampColumn(named("P_Modified_date").withIndex(79));
	public final ObjectIDColumn  pCategoryID = createObjectIDColumn(named("P_Category_Id").withIndex(80));
	public final TimestampColumn  pCreatedDate = createTimestampColumn(named("P_Created_Date").withIndex(81));
	public final ObjectIDColumn  pCreatorID = createObjectIDColumn(named("P_Creator_Id").withIndex(82));
	public final ObjectIDColumn  pCreatorDelegateID = createObjectIDColumn(named("P_Creator_Delegate_Id").withIndex(83));
	public final ObjectIDColumn  pStatusID = createObjectIDColumn(named("P_Status_id").withIndex(84));
	public final TimestampColumn  pDueDate = createTimestampColumn(named("P_Due_date").withIndex(85));
	public final ObjectIDColumn  pDueDateAttributeID = createObjectIDColumn(named("P_DueDate_Attribute_ID").withIndex(86));
	public final IntColumn pDueDateOffset = createIntColumn(named("P_DueDate_Offset").withIndex(87));
	public final BooleanColumn pGroupPM = createBooleanColumn(named("P_Group_PM").withIndex(88));
	/**
	 * The last column, at position 89, is held as SMALLINT and read as a Short rather than through
	 * a BooleanColumn, so filters on it compare with a number.
	 */
	public final ShortColumn pIsProjectStatusActive = createSmallIntColumn(named("P_Is_project_status_active").withIndex(89));
	
	/**
	 * Constructor with alias as argument
	 * 
	 * @param variable the alias of the view
	 */
	public QProjectWctasksQView(String variable) {
		// Builds another path over the same view under the given alias. This lets one query use
		// the view more than once, for example when joining it to itself, with each instance's
		// columns qualified by its own alias. It runs the same column initializers as the default
		// constructor, so the new instance gets a fresh set of 89 columns.
		super(QProjectWctasksQView.class, variable, TABLE_NAME);
	}

	/**
	 * Default constructor
	 */
	public QProjectWctasksQView() {
		// The no-alias form is what initializes the static TABLE. Code that needs only one
		// reference to the view can share TABLE instead of building another full set of column
		// objects.
		super(QProjectWctasksQView.class, TABLE_NAME);
	}
}
