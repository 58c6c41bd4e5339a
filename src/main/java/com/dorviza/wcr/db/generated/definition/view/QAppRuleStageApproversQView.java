/*
 * Maps the 29 columns of the App_Rule_Stage_ApproversQ view to typed QueryDSL paths, each with its
 * column name and 1-based position. It adds a shared TABLE instance and an alias constructor. Most
 * columns are object IDs (13) or small integers (7); five are boolean, two integer, one string and
 * one timestamp.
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
 * QAppRuleStageApproversQView is a Querydsl query type for the App_Rule_Stage_ApproversQ view.
 */
public class QAppRuleStageApproversQView extends WRelationalPath<QAppRuleStageApproversQView> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "App_Rule_Stage_ApproversQ";
    /**
     * Built with the no-argument constructor, so it carries no alias of its own.
     */
    public static final QAppRuleStageApproversQView TABLE = new QAppRuleStageApproversQView();

    /**
     * Metadata names mix lower case, such as "id" and "project_id", with upper and mixed case,
     * such as "DELETED" and "Approval_Rule_ID". They are passed on exactly as written.
     */
    public final ObjectIDColumn id = createObjectIDColumn(ColumnMetadata.named("id").withIndex(1));

    /**
     * One of five boolean columns, along with positions 14, 15, 16 and 19.
     */
    public final BooleanColumn deleted = createBooleanColumn(ColumnMetadata.named("DELETED").withIndex(2));

    public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("project_id").withIndex(3));

    public final ObjectIDColumn folderID = createObjectIDColumn(ColumnMetadata.named("folder_id").withIndex(4));

    public final ObjectIDColumn documentID = createObjectIDColumn(ColumnMetadata.named("document_id").withIndex(5));

    public final ObjectIDColumn docversionID = createObjectIDColumn(ColumnMetadata.named("docversion_id").withIndex(6));

    /**
     * Small-integer columns come back as ShortColumn values in the Java short range, -32768 to
     * 32767. Positions 7, 11, 17, 18, 25, 28 and 29 use this type.
     */
    public final ShortColumn uponNewVersion = createSmallIntColumn(ColumnMetadata.named("UponNewVersion").withIndex(7));

    public final ObjectIDColumn approvalRuleID = createObjectIDColumn(ColumnMetadata.named("Approval_Rule_ID").withIndex(8));

    public final ObjectIDColumn stageID = createObjectIDColumn(ColumnMetadata.named("stage_id").withIndex(9));

    /**
     * The only string column in this view.
     */
    public final StringColumn stageName = createStringColumn(ColumnMetadata.named("stage_name").withIndex(10));

    public final ShortColumn stageCounter = createSmallIntColumn(ColumnMetadata.named("Stage_Counter").withIndex(11));

    /**
     * The only timestamp column.
     */
    public final TimestampColumn dueDate = createTimestampColumn(ColumnMetadata.named("Due_Date").withIndex(12));

    /**
     * The plain integer columns are this one and DueDate_Offset at position 21.
     */
    public final IntColumn leadTime = createIntColumn(ColumnMetadata.named("Lead_Time").withIndex(13));

    public final BooleanColumn condApprovalAllowed = createBooleanColumn(ColumnMetadata.named("Cond_Approval_Allowed").withIndex(14));

    public final BooleanColumn fwdApprovalLinkAllowed = createBooleanColumn(ColumnMetadata.named("Fwd_Approval_Link_Allowed").withIndex(15));

    public final BooleanColumn keepFwdAppUponNewVersion = createBooleanColumn(ColumnMetadata.named("Keep_Fwd_App_Upon_New_Version").withIndex(16));

    public final ShortColumn uponRejection = createSmallIntColumn(ColumnMetadata.named("Upon_Rejection").withIndex(17));

    public final ShortColumn requireReviewState = createSmallIntColumn(ColumnMetadata.named("Require_Review_State").withIndex(18));

    public final BooleanColumn inheritPreviousApprovals = createBooleanColumn(ColumnMetadata.named("Inherit_Previous_Approvals").withIndex(19));

    public final ObjectIDColumn dueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("DueDate_Attribute_ID").withIndex(20));

    public final IntColumn dueDateOffset = createIntColumn(ColumnMetadata.named("DueDate_Offset").withIndex(21));

    public final ObjectIDColumn saID = createObjectIDColumn(ColumnMetadata.named("SA_ID").withIndex(22));

    public final ObjectIDColumn userID = createObjectIDColumn(ColumnMetadata.named("User_ID").withIndex(23));

    public final ObjectIDColumn groupID = createObjectIDColumn(ColumnMetadata.named("Group_ID").withIndex(24));

    public final ShortColumn approverType = createSmallIntColumn(ColumnMetadata.named("approver_type").withIndex(25));

    /**
     * Original_Approver_ID, Original_Approver_Group_ID and Original_Approver_Type at positions 26
     * to 28 mirror the types of User_ID, Group_ID and approver_type at 23 to 25.
     */
    public final ObjectIDColumn originalApproverID = createObjectIDColumn(ColumnMetadata.named("Original_Approver_ID").withIndex(26));

    public final ObjectIDColumn originalApproverGroupID = createObjectIDColumn(ColumnMetadata.named("Original_Approver_Group_ID").withIndex(27));

    public final ShortColumn originalApproverType = createSmallIntColumn(ColumnMetadata.named("Original_Approver_Type").withIndex(28));

    /**
     * A small-integer column, not a boolean one like DELETED at position 2, so filters on it
     * compare short values.
     */
    public final ShortColumn active = createSmallIntColumn(ColumnMetadata.named("Active").withIndex(29));

    /**
     * The alias is passed to the superclass together with the view name.
     */
    public QAppRuleStageApproversQView(String alias) {
        super(QAppRuleStageApproversQView.class, alias, TABLE_NAME);
    }

    /**
     * No-argument form used for TABLE.
     */
    public QAppRuleStageApproversQView() {
        super(QAppRuleStageApproversQView.class, TABLE_NAME);
    }

}
