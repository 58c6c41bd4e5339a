/*
 * Maps the PROJECT_WCTasks table for QueryDSL SQL queries. Its 36 column fields are each built
 * from a field name and a ColumnMetadata. The metadata holds the database column name, a position
 * from 1 to 36 matching declaration order, an optional size, and notNull where the column is
 * required. Fields are created on every construction, after the base constructor. TABLE is the
 * shared default instance, and the alias constructor makes further ones.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BinaryColumn;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.IntColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.ShortColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

public class QPROJECTWCTasksTable extends QDSLWebcenterTable<QPROJECTWCTasksTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "PROJECT_WCTasks";
	/**
	 * TABLE_NAME is a compile-time constant, so static initialization can pass it to this
	 * constructor safely.
	 */
	public static final QPROJECTWCTasksTable TABLE = new QPROJECTWCTasksTable();

	public final ObjectIDColumn id = createObjectIDColumn("id",
			ColumnMetadata.named("Id").notNull().withIndex(1));

	public final BooleanColumn deleted = createBooleanColumn("deleted",
			ColumnMetadata.named("Deleted").withIndex(2));

	public final TimestampColumn lastModified = createTimestampColumn("lastModified",
			ColumnMetadata.named("Last_Modified").notNull().withIndex(3));

	/**
	 * Project_ID, Task_type_ID, Task_Status_ID and Task_Creator_ID are marked notNull.
	 * Task_Owner_ID and the other id columns below may be null.
	 */
	public final ObjectIDColumn projectID = createObjectIDColumn("projectID",
			ColumnMetadata.named("Project_ID").notNull().withIndex(4));

	public final ObjectIDColumn taskTypeID = createObjectIDColumn("taskTypeID",
			ColumnMetadata.named("Task_type_ID").notNull().withIndex(5));

	public final StringColumn taskName = createStringColumn("taskName",
			ColumnMetadata.named("Task_Name").notNull().withSize(250).withIndex(6));

	public final StringColumn taskDescription = createStringColumn("taskDescription",
			ColumnMetadata.named("Task_Description").withSize(800).withIndex(7));

	public final ObjectIDColumn taskStatusID = createObjectIDColumn("taskStatusID",
			ColumnMetadata.named("Task_Status_ID").notNull().withIndex(8));

	public final ObjectIDColumn taskOwnerID = createObjectIDColumn("taskOwnerID",
			ColumnMetadata.named("Task_Owner_ID").withIndex(9));

	public final ObjectIDColumn taskCreatorID = createObjectIDColumn("taskCreatorID",
			ColumnMetadata.named("Task_Creator_ID").notNull().withIndex(10));

	/**
	 * Due_Date is required, while Started_Date, Estimated_DAte and Completed_DAte may be null. A
	 * task row therefore always carries a due date but need not have the others.
	 */
	public final TimestampColumn dueDate = createTimestampColumn("dueDate",
			ColumnMetadata.named("Due_Date").notNull().withIndex(11));

	public final TimestampColumn startedDate = createTimestampColumn("startedDate",
			ColumnMetadata.named("Started_Date").withIndex(12));

	/**
	 * The metadata names keep the mixed case "DAte", and the field names copy it. Renaming a field
	 * changes only the Java name, not the column it maps to.
	 */
	public final TimestampColumn estimatedDAte = createTimestampColumn("estimatedDAte",
			ColumnMetadata.named("Estimated_DAte").withIndex(13));

	public final TimestampColumn completedDAte = createTimestampColumn("completedDAte",
			ColumnMetadata.named("Completed_DAte").withIndex(14));

	/**
	 * prev_owner_id and created_date are written in lowercase in the metadata, unlike most other
	 * columns here.
	 */
	public final ObjectIDColumn prevOwnerId = createObjectIDColumn("prevOwnerId",
			ColumnMetadata.named("prev_owner_id").withIndex(15));

	public final TimestampColumn createdDate = createTimestampColumn("createdDate",
			ColumnMetadata.named("created_date").notNull().withIndex(16));

	/**
	 * This flag may be null, yet OverDue_Notification_Sent_At further down is notNull. Every row
	 * must therefore supply that timestamp whatever the flag holds.
	 */
	public final BooleanColumn overDueNotificationSent = createBooleanColumn("overDueNotificationSent",
			ColumnMetadata.named("OverDue_Notification_Sent").withIndex(17));

	public final BooleanColumn groupOwner = createBooleanColumn("groupOwner",
			ColumnMetadata.named("Group_Owner").withIndex(18));

	public final BooleanColumn previousOwnerGroup = createBooleanColumn("previousOwnerGroup",
			ColumnMetadata.named("Previous_Owner_Group").withIndex(19));

	/**
	 * A required smallint: createSmallIntColumn returns a ShortColumn, limiting values to -32768
	 * through 32767.
	 */
	public final ShortColumn startTaskCondition = createSmallIntColumn("startTaskCondition",
			ColumnMetadata.named("Start_Task_Condition").notNull().withIndex(20));

	public final BooleanColumn allowManualStart = createBooleanColumn("allowManualStart",
			ColumnMetadata.named("Allow_Manual_Start").withIndex(21));

	public final ObjectIDColumn newProjectStatusID = createObjectIDColumn("newProjectStatusID",
			ColumnMetadata.named("New_Project_Status_ID").withIndex(22));

	/**
	 * Lead_Time is a required 32-bit int column, so it takes -2147483648 to 2147483647.
	 */
	public final IntColumn leadTime = createIntColumn("leadTime",
			ColumnMetadata.named("Lead_Time").notNull().withIndex(23));

	public final BooleanColumn linkPredecessorsDocs = createBooleanColumn("linkPredecessorsDocs",
			ColumnMetadata.named("Link_Predecessors_Docs").withIndex(24));

	/**
	 * Both XML columns are BinaryColumns, so they hold raw bytes rather than strings. Turning them
	 * into text is left to the code that reads them.
	 */
	public final BinaryColumn workflowXML = createBinaryColumn("workflowXML",
			ColumnMetadata.named("Workflow_XML").withIndex(25));

	public final BinaryColumn wfReportXML = createBinaryColumn("wfReportXML",
			ColumnMetadata.named("Wf_Report_XML").withIndex(26));

	public final ObjectIDColumn masterID = createObjectIDColumn("masterID",
			ColumnMetadata.named("Master_ID").withIndex(27));

	public final TimestampColumn overDueNotificationSentAt = createTimestampColumn("overDueNotificationSentAt",
			ColumnMetadata.named("OverDue_Notification_Sent_At").notNull().withIndex(28));

	public final ObjectIDColumn mainAssigneeID = createObjectIDColumn("mainAssigneeID",
			ColumnMetadata.named("Main_Assignee_ID").withIndex(29));

	/**
	 * The field keeps the metadata's odd casing; its column name is ISWF.
	 */
	public final BooleanColumn iSWF = createBooleanColumn("iSWF",
			ColumnMetadata.named("ISWF").withIndex(30));

	public final ObjectIDColumn dueDateAttributeID = createObjectIDColumn("dueDateAttributeID",
			ColumnMetadata.named("DueDate_Attribute_ID").withIndex(31));

	/**
	 * DueDate_Offset is notNull even though DueDate_Attribute_ID above may be null. Rows need an
	 * offset value whether or not an attribute id is set.
	 */
	public final IntColumn dueDateOffset = createIntColumn("dueDateOffset",
			ColumnMetadata.named("DueDate_Offset").notNull().withIndex(32));

	public final ObjectIDColumn delegateId = createObjectIDColumn("delegateId",
			ColumnMetadata.named("Delegate_Id").withIndex(33));

	public final ObjectIDColumn creatorDelegateId = createObjectIDColumn("creatorDelegateId",
			ColumnMetadata.named("Creator_Delegate_Id").withIndex(34));

	public final BooleanColumn signedTask = createBooleanColumn("signedTask",
			ColumnMetadata.named("Signed_Task").withIndex(35));

	/**
	 * Workflow_Signature is nullable, with a declared size of 1024.
	 */
	public final StringColumn workflowSignature = createStringColumn("workflowSignature",
			ColumnMetadata.named("Workflow_Signature").withSize(1024).withIndex(36));

	/**
	 * Passes the alias and TABLE_NAME to the base class. All 36 column fields are then created
	 * again for this new instance.
	 */
	public QPROJECTWCTasksTable(String alias) {
		super(QPROJECTWCTasksTable.class, alias, TABLE_NAME);
	}

	public QPROJECTWCTasksTable() {
		super(QPROJECTWCTasksTable.class, TABLE_NAME);
	}

}
