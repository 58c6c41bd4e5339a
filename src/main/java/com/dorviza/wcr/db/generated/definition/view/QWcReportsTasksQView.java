/*
 * Maps the relation WcReports_TasksQ as a typed path of 57 columns. Positions 1 to 32 hold task
 * data and 33 to 57 hold project data under the same column names that QWcReportsProjectsQView
 * uses. The positions of those project columns differ between the two views: Project_Name is 34
 * here but 2 there, and Project_StatusId is 44 here but 13 there. Column objects are created per
 * instance by inherited factories after the superclass constructor runs. TABLE is the shared
 * instance, and the string constructor builds others.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QWcReportsTasksQView extends WRelationalPath<QWcReportsTasksQView> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "WcReports_TasksQ" ;
	/**
	 * TABLE_NAME is a compile-time constant, so it is set before this instance is created during
	 * class initialization. Keep it that way, or declare any computed name above this line.
	 */
	public static final QWcReportsTasksQView TABLE = new QWcReportsTasksQView();
	/**
	 * Indices run without gaps from 1 to 57 in field order. Inserting a column in the task block
	 * means moving every later index, the project block included.
	 */
	public final ObjectIDColumn taskID = createObjectIDColumn(ColumnMetadata.named("Task_Id").withIndex(1));
	public final StringColumn taskName = createStringColumn(ColumnMetadata.named("Task_Name").withIndex(2));
	public final StringColumn taskDescription = createStringColumn(ColumnMetadata.named("Task_Description").withIndex(3));
	/**
	 * Six timestamp columns follow at positions 4 to 9, each mapped on its own with no ordering
	 * between them enforced here.
	 */
	public final TimestampColumn taskCreatedDate = createTimestampColumn(ColumnMetadata.named("Task_CreatedDate").withIndex(4));
	public final TimestampColumn taskStartedDate = createTimestampColumn(ColumnMetadata.named("Task_StartedDate").withIndex(5));
	public final TimestampColumn taskCompletedDate = createTimestampColumn(ColumnMetadata.named("Task_CompletedDate").withIndex(6));
	public final TimestampColumn taskDueDate = createTimestampColumn(ColumnMetadata.named("Task_DueDate").withIndex(7));
	public final TimestampColumn taskEstimatedDate = createTimestampColumn(ColumnMetadata.named("Task_EstimatedDate").withIndex(8));
	public final TimestampColumn taskModifiedDate = createTimestampColumn(ColumnMetadata.named("Task_ModifiedDate").withIndex(9));
	/**
	 * The lead time is an int, unlike the double duration at 29.
	 */
	public final IntColumn taskLeadTime = createIntColumn(ColumnMetadata.named("Task_LeadTime").withIndex(10));
	public final ObjectIDColumn taskStatusID = createObjectIDColumn(ColumnMetadata.named("Task_StatusId").withIndex(11));
	public final StringColumn taskStatusName = createStringColumn(ColumnMetadata.named("Task_StatusName").withIndex(12));
	/**
	 * createSmallIntColumn gives a ShortColumn, so status types are compared as short values.
	 */
	public final ShortColumn taskStatusType = createSmallIntColumn(ColumnMetadata.named("Task_StatusType").withIndex(13));
	/**
	 * The assignee comes as a boolean at 14, an id at 15 and a display string at 16. The previous
	 * assignee at 19 to 21 follows the same three-column pattern.
	 */
	public final BooleanColumn taskAssigneeIsGroup = createBooleanColumn(ColumnMetadata.named("Task_AssigneeIsGroup").withIndex(14));
	public final ObjectIDColumn taskAssigneeID = createObjectIDColumn(ColumnMetadata.named("Task_AssigneeId").withIndex(15));
	public final StringColumn taskAssignee = createStringColumn(ColumnMetadata.named("Task_Assignee").withIndex(16));
	/**
	 * The delegate has only an id and a name, with no group flag.
	 */
	public final ObjectIDColumn taskDelegateID = createObjectIDColumn(ColumnMetadata.named("Task_DelegateId").withIndex(17));
	public final StringColumn taskDelegate = createStringColumn(ColumnMetadata.named("Task_Delegate").withIndex(18));
	public final BooleanColumn taskPreviousAssigneeIsGroup = createBooleanColumn(ColumnMetadata.named("Task_PreviousAssigneeIsGroup").withIndex(19));
	public final ObjectIDColumn taskPreviousAssigneeID = createObjectIDColumn(ColumnMetadata.named("Task_PreviousAssigneeId").withIndex(20));
	public final StringColumn taskPreviousAssignee = createStringColumn(ColumnMetadata.named("Task_PreviousAssignee").withIndex(21));
	public final ObjectIDColumn taskCreatorID = createObjectIDColumn(ColumnMetadata.named("Task_CreatorId").withIndex(22));
	public final StringColumn taskCreator = createStringColumn(ColumnMetadata.named("Task_Creator").withIndex(23));
	public final ObjectIDColumn taskCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("Task_CreatorDelegateId").withIndex(24));
	public final StringColumn taskCreatorDelegate = createStringColumn(ColumnMetadata.named("Task_CreatorDelegate").withIndex(25));
	public final ObjectIDColumn taskTypeID = createObjectIDColumn(ColumnMetadata.named("Task_TypeId").withIndex(26));
	public final StringColumn taskTypeName = createStringColumn(ColumnMetadata.named("Task_TypeName").withIndex(27));
	public final StringColumn taskTypeDescription = createStringColumn(ColumnMetadata.named("Task_TypeDescription").withIndex(28));
	/**
	 * A double, so it can hold fractional days, the same as the project duration in
	 * QWcReportsProjectsQView.
	 */
	public final DoubleColumn taskDurationDays = createDoubleColumn(ColumnMetadata.named("Task_Duration_Days").withIndex(29));
	public final ObjectIDColumn taskMasterID = createObjectIDColumn(ColumnMetadata.named("Task_MasterId").withIndex(30));
	/**
	 * These two are mapped as booleans, unlike the short status type at 13.
	 */
	public final BooleanColumn taskHasWorkflow = createBooleanColumn(ColumnMetadata.named("Task_HasWorkflow").withIndex(31));
	public final BooleanColumn taskIsSigned = createBooleanColumn(ColumnMetadata.named("Task_IsSigned").withIndex(32));
	/**
	 * The project block starts here. It has no attribute category, duration or source project and
	 * template columns, so a query that needs them must read them from QWcReportsProjectsQView.
	 */
	public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("Project_Id").withIndex(33));
	public final StringColumn projectName = createStringColumn(ColumnMetadata.named("Project_Name").withIndex(34));
	public final StringColumn projectDescription = createStringColumn(ColumnMetadata.named("Project_Description").withIndex(35));
	public final StringColumn projectThumbnailUrl = createStringColumn(ColumnMetadata.named("Project_ThumbnailUrl").withIndex(36));
	public final TimestampColumn projectCreatedDate = createTimestampColumn(ColumnMetadata.named("Project_CreatedDate").withIndex(37));
	public final ObjectIDColumn projectCreatorID = createObjectIDColumn(ColumnMetadata.named("Project_CreatorId").withIndex(38));
	public final StringColumn projectCreator = createStringColumn(ColumnMetadata.named("Project_Creator").withIndex(39));
	public final ObjectIDColumn projectCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("Project_CreatorDelegateId").withIndex(40));
	public final StringColumn projectCreatorDelegate = createStringColumn(ColumnMetadata.named("Project_CreatorDelegate").withIndex(41));
	public final TimestampColumn projectModifiedDate = createTimestampColumn(ColumnMetadata.named("Project_ModifiedDate").withIndex(42));
	public final TimestampColumn projectDueDate = createTimestampColumn(ColumnMetadata.named("Project_DueDate").withIndex(43));
	public final ObjectIDColumn projectStatusID = createObjectIDColumn(ColumnMetadata.named("Project_StatusId").withIndex(44));
	public final StringColumn projectStatusName = createStringColumn(ColumnMetadata.named("Project_StatusName").withIndex(45));
	/**
	 * Read as a short, the same as in QWcReportsProjectsQView, while the manager group flag next
	 * to it is a boolean.
	 */
	public final ShortColumn projectIsActive = createSmallIntColumn(ColumnMetadata.named("Project_IsActive").withIndex(46));
	public final BooleanColumn projectManagerIsGroup = createBooleanColumn(ColumnMetadata.named("Project_ManagerIsGroup").withIndex(47));
	public final ObjectIDColumn projectManagerID = createObjectIDColumn(ColumnMetadata.named("Project_ManagerId").withIndex(48));
	public final StringColumn projectManager = createStringColumn(ColumnMetadata.named("Project_Manager").withIndex(49));
	public final ObjectIDColumn projectSalesPersonID = createObjectIDColumn(ColumnMetadata.named("Project_SalesPersonId").withIndex(50));
	public final StringColumn projectSalesPerson = createStringColumn(ColumnMetadata.named("Project_SalesPerson").withIndex(51));
	public final ObjectIDColumn projectCustomerID = createObjectIDColumn(ColumnMetadata.named("Project_CustomerId").withIndex(52));
	public final ObjectIDColumn projectCustomerLocationID = createObjectIDColumn(ColumnMetadata.named("Project_CustomerLocationId").withIndex(53));
	public final StringColumn projectCustomerLocation = createStringColumn(ColumnMetadata.named("Project_CustomerLocation").withIndex(54));
	public final StringColumn projectCustomerLocationShort = createStringColumn(ColumnMetadata.named("Project_CustomerLocationShort").withIndex(55));
	public final StringColumn projectCustomer = createStringColumn(ColumnMetadata.named("Project_Customer").withIndex(56));
	public final StringColumn projectCustomerLegalName = createStringColumn(ColumnMetadata.named("Project_CustomerLegalName").withIndex(57));
	
	/**
	 * Hands the variable, the class and TABLE_NAME to the superclass for an instance separate from
	 * TABLE. Its columns are created fresh by the field initializers.
	 */
	public QWcReportsTasksQView(String variable) {
		super(QWcReportsTasksQView.class, variable, TABLE_NAME);
	}

	public QWcReportsTasksQView() {
		super(QWcReportsTasksQView.class, TABLE_NAME);
	}

	}
