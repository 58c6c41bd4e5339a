/*
 * Describes, for QueryDSL SQL queries, the 28 columns of docVersion_approval_info, where each row
 * names a document version and a project and holds stage, due date, overdue notice and start
 * details. Each public field maps a Java property to a column with its type, nullability, size and
 * position. The shared TABLE instance serves most queries, and the alias constructor gives a
 * further instance for a query that names the table again.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.IntColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.ShortColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

/**
 * Column layout of docVersion_approval_info, with positions in declaration order.
 */
public class QDocVersionApprovalInfoTable extends QDSLWebcenterTable<QDocVersionApprovalInfoTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "docVersion_approval_info";
	public static final QDocVersionApprovalInfoTable TABLE = new QDocVersionApprovalInfoTable();

	/**
	 * Only eight columns are marked not-null: Id, Last_Modified, Project_ID, DocVer_ID,
	 * OverDue_Notification_Sent, version_counter, DueDate_Offset and NewVersionPinStatus. Every
	 * other column may hold null.
	 */
	public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));
	public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));
	public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));
	public final ObjectIDColumn projectID = createObjectIDColumn("projectID", ColumnMetadata.named("Project_ID").notNull().withIndex(4));
	public final ObjectIDColumn docVerID = createObjectIDColumn("docVerID", ColumnMetadata.named("DocVer_ID").notNull().withIndex(5));
	public final ObjectIDColumn approvalState = createObjectIDColumn("approvalState", ColumnMetadata.named("ApprovalState").withIndex(6));
	/**
	 * createSmallIntColumn returns a ShortColumn, so smallint values such as this cycle state are
	 * read and written as short.
	 */
	public final ShortColumn approvalCycleState = createSmallIntColumn("approvalCycleState", ColumnMetadata.named("ApprovalCycleState").withIndex(7));
	public final TimestampColumn approvalDueDate = createTimestampColumn("approvalDueDate", ColumnMetadata.named("Approval_Due_Date").withIndex(8));
	public final BooleanColumn overDueNotificationSent = createBooleanColumn("overDueNotificationSent", ColumnMetadata.named("OverDue_Notification_Sent").notNull().withIndex(9));
	/**
	 * Column names keep the spelling given here. Lowercase names such as doc_id and
	 * version_counter sit beside capitalised ones such as DocVer_ID. The property name is set
	 * separately from the column name, so the docId property reads doc_id.
	 */
	public final ObjectIDColumn docId = createObjectIDColumn("docId", ColumnMetadata.named("doc_id").withIndex(10));
	public final IntColumn versionCounter = createIntColumn("versionCounter", ColumnMetadata.named("version_counter").notNull().withIndex(11));
	public final ObjectIDColumn authorId = createObjectIDColumn("authorId", ColumnMetadata.named("author_id").withIndex(12));
	public final ObjectIDColumn stageID = createObjectIDColumn("stageID", ColumnMetadata.named("Stage_ID").withIndex(13));
	/**
	 * Stage_Name and CopiedFrom are the only sized columns, at 50 characters each.
	 */
	public final StringColumn stageName = createStringColumn("stageName", ColumnMetadata.named("Stage_Name").withSize(50).withIndex(14));
	public final ShortColumn stageCounter = createSmallIntColumn("stageCounter", ColumnMetadata.named("Stage_Counter").withIndex(15));
	/**
	 * Is_Current_Stage is a smallint column rather than a BooleanColumn like
	 * Cond_Approval_Allowed, so code reads it as a short, not a boolean.
	 */
	public final ShortColumn isCurrentStage = createSmallIntColumn("isCurrentStage", ColumnMetadata.named("Is_Current_Stage").withIndex(16));
	public final BooleanColumn condApprovalAllowed = createBooleanColumn("condApprovalAllowed", ColumnMetadata.named("Cond_Approval_Allowed").withIndex(17));
	public final StringColumn copiedFrom = createStringColumn("copiedFrom", ColumnMetadata.named("CopiedFrom").withSize(50).withIndex(18));
	public final TimestampColumn startedDate = createTimestampColumn("startedDate", ColumnMetadata.named("StartedDate").withIndex(19));
	public final ObjectIDColumn startedUserID = createObjectIDColumn("startedUserID", ColumnMetadata.named("StartedUserID").withIndex(20));
	public final TimestampColumn overDueNotificationSentAt = createTimestampColumn("overDueNotificationSentAt", ColumnMetadata.named("OverDue_Notification_Sent_At").withIndex(21));
	public final ObjectIDColumn dueDateAttributeID = createObjectIDColumn("dueDateAttributeID", ColumnMetadata.named("DueDate_Attribute_ID").withIndex(22));
	public final IntColumn dueDateOffset = createIntColumn("dueDateOffset", ColumnMetadata.named("DueDate_Offset").notNull().withIndex(23));
	public final ObjectIDColumn startedDelegateID = createObjectIDColumn("startedDelegateID", ColumnMetadata.named("StartedDelegateID").withIndex(24));
	public final ObjectIDColumn workflowTaskID = createObjectIDColumn("workflowTaskID", ColumnMetadata.named("Workflow_Task_ID").withIndex(25));
	public final IntColumn newVersionPinStatus = createIntColumn("newVersionPinStatus", ColumnMetadata.named("NewVersionPinStatus").notNull().withIndex(26));
	/**
	 * The last two columns are smallints as well, at positions 27 and 28. A column added after
	 * them would take index 29.
	 */
	public final ShortColumn fwdApprovalLinkAllowed = createSmallIntColumn("fwdApprovalLinkAllowed", ColumnMetadata.named("Fwd_Approval_Link_Allowed").withIndex(27));
	public final ShortColumn keepFwdAppUponNewVersion = createSmallIntColumn("keepFwdAppUponNewVersion", ColumnMetadata.named("Keep_Fwd_App_Upon_New_Version").withIndex(28));

	public QDocVersionApprovalInfoTable(String alias) {
		super(QDocVersionApprovalInfoTable.class, alias, TABLE_NAME);
	}

	public QDocVersionApprovalInfoTable() {
		super(QDocVersionApprovalInfoTable.class, TABLE_NAME);
	}
}

