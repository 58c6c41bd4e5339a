/*
 * Maps the Approval_Rule_StageQ view to 22 typed column objects that a QueryDSL-style query
 * builder can select, filter and join on. The WRelationalPath base supplies the create*Column
 * factories. Each field passes one of them a ColumnMetadata with the exact SQL name and a position
 * from 1 to 22. Queries either use the static TABLE instance or construct an aliased copy when the
 * view must appear more than once.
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

public class QApprovalRuleStageQView extends WRelationalPath<QApprovalRuleStageQView> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Approval_Rule_StageQ";

	/**
	 * This instance is built during class initialization. TABLE_NAME is a compile-time constant,
	 * so it already holds its value when this constructor runs. A single shared instance covers
	 * one reference to the view per query. Two references in the same query need distinct aliases.
	 */
	public static final QApprovalRuleStageQView TABLE = new QApprovalRuleStageQView();

	public final ObjectIDColumn id = createObjectIDColumn(ColumnMetadata.named("id").withIndex(1));
	public final BooleanColumn deleted = createBooleanColumn(ColumnMetadata.named("deleted").withIndex(2));
	public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("project_id").withIndex(3));
	public final ObjectIDColumn folderID = createObjectIDColumn(ColumnMetadata.named("folder_id").withIndex(4));
	public final ObjectIDColumn documentID = createObjectIDColumn(ColumnMetadata.named("document_id").withIndex(5));
	public final ObjectIDColumn docVersionID = createObjectIDColumn(ColumnMetadata.named("DocVersion_Id").withIndex(6));
	/**
	 * SMALLINT columns are created through createSmallIntColumn and typed as ShortColumn. The
	 * numeric codes stored in uponNewVersion, uponRejection and requireReviewState are not
	 * interpreted anywhere in this class.
	 */
	public final ShortColumn uponNewVersion = createSmallIntColumn(ColumnMetadata.named("UponNewVersion").withIndex(7));
	public final ObjectIDColumn approvalRuleID = createObjectIDColumn(ColumnMetadata.named("Approval_Rule_ID").withIndex(8));
	public final ObjectIDColumn stageID = createObjectIDColumn(ColumnMetadata.named("stage_id").withIndex(9));
	public final BooleanColumn stageDeleted = createBooleanColumn(ColumnMetadata.named("stage_deleted").withIndex(10));
	public final StringColumn stageName = createStringColumn(ColumnMetadata.named("Stage_Name").withIndex(11));
	public final ShortColumn stageCounter = createSmallIntColumn(ColumnMetadata.named("Stage_Counter").withIndex(12));
	/**
	 * dueDate is a timestamp, while leadTime and dueDateOffset are plain INT columns. This class
	 * only declares their SQL types and does no date arithmetic between them.
	 */
	public final TimestampColumn dueDate = createTimestampColumn(ColumnMetadata.named("Due_Date").withIndex(13));
	public final IntColumn leadTime = createIntColumn(ColumnMetadata.named("Lead_Time").withIndex(14));
	public final BooleanColumn condApprovalAllowed = createBooleanColumn(ColumnMetadata.named("Cond_Approval_Allowed").withIndex(15));
	public final BooleanColumn fwdApprovalLinkAllowed = createBooleanColumn(ColumnMetadata.named("Fwd_Approval_Link_Allowed").withIndex(16));
	public final BooleanColumn keepFwdAppUponNewVersion = createBooleanColumn(ColumnMetadata.named("Keep_Fwd_App_Upon_New_Version").withIndex(17));
	public final ShortColumn uponRejection = createSmallIntColumn(ColumnMetadata.named("Upon_Rejection").withIndex(18));
	public final ShortColumn requireReviewState = createSmallIntColumn(ColumnMetadata.named("Require_Review_State").withIndex(19));
	public final BooleanColumn inheritPreviousApprovals = createBooleanColumn(ColumnMetadata.named("Inherit_Previous_Approvals").withIndex(20));
	public final ObjectIDColumn dueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("DueDate_Attribute_ID").withIndex(21));
	public final IntColumn dueDateOffset = createIntColumn(ColumnMetadata.named("DueDate_Offset").withIndex(22));

	/**
	 * An alias lets the same view appear twice in one query, for example new
	 * QApprovalRuleStageQView("s2") alongside TABLE, so that each copy's columns can be told
	 * apart.
	 */
	public QApprovalRuleStageQView(String alias) {
		super(QApprovalRuleStageQView.class, alias, TABLE_NAME);
	}

	public QApprovalRuleStageQView() {
		super(QApprovalRuleStageQView.class, TABLE_NAME);
	}
}
