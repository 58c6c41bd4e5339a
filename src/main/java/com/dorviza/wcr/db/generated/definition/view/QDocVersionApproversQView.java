/*
 * Maps the DocVersion_ApproversQ view onto 30 typed column paths for queries built on
 * WRelationalPath. Construction builds each column with its exact SQL name and a 1-based index in
 * declaration order. The columns split into a DVAI_ group (1 to 20), an SA_ group (21 to 29) and
 * one more DVAI_ column at index 30. Use TABLE for a single reference, or an aliased instance when
 * the view appears more than once in a query.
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
 * QDocVersionApproversQView is a Querydsl query type for the DocVersion_ApproversQ view.
 */
public class QDocVersionApproversQView extends WRelationalPath<QDocVersionApproversQView> {

    /**
     * Java serialization checks this value when reading an instance back, so it stays fixed.
     */
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "DocVersion_ApproversQ";
    /**
     * Shared instance from the no-argument constructor.
     */
    public static final QDocVersionApproversQView TABLE = new QDocVersionApproversQView();

    /**
     * The DVAI_ group opens with Id, Deleted and Last_Modified at indices 1 to 3. Every column in
     * this class pairs a name string with a consecutive withIndex value.
     */
    public final ObjectIDColumn dvaiID = createObjectIDColumn(ColumnMetadata.named("DVAI_Id").withIndex(1));

    public final BooleanColumn dvaiDeleted = createBooleanColumn(ColumnMetadata.named("DVAI_Deleted").withIndex(2));

    public final TimestampColumn dvaiLastModified = createTimestampColumn(ColumnMetadata.named("DVAI_Last_Modified").withIndex(3));

    public final ObjectIDColumn dvaiProjectID = createObjectIDColumn(ColumnMetadata.named("DVAI_Project_ID").withIndex(4));

    public final ObjectIDColumn dvaiDocVerID = createObjectIDColumn(ColumnMetadata.named("DVAI_DocVer_ID").withIndex(5));

    public final ObjectIDColumn dvaiDocID = createObjectIDColumn(ColumnMetadata.named("DVAI_doc_id").withIndex(6));

    public final ObjectIDColumn dvaiApprovalState = createObjectIDColumn(ColumnMetadata.named("DVAI_ApprovalState").withIndex(7));

    /**
     * createSmallIntColumn yields a ShortColumn, so DVAI_ApprovalCycleState is compared with short
     * values.
     */
    public final ShortColumn dvaiApprovalCycleState = createSmallIntColumn(ColumnMetadata.named("DVAI_ApprovalCycleState").withIndex(8));

    public final TimestampColumn dvaiApprovalDueDate = createTimestampColumn(ColumnMetadata.named("DVAI_Approval_Due_Date").withIndex(9));

    public final BooleanColumn dvaiOverDueNotificationSent = createBooleanColumn(ColumnMetadata.named("DVAI_OverDue_Notification_Sent").withIndex(10));

    /**
     * The SQL name here is DVAIODue_Notification_Sent_At, without the underscore after DVAI that
     * the neighbouring names have. The string is sent exactly as written and must match the view's
     * column.
     */
    public final TimestampColumn dvaiODueNotificationSentAt = createTimestampColumn(ColumnMetadata.named("DVAIODue_Notification_Sent_At").withIndex(11));

    public final ObjectIDColumn dvaiStageID = createObjectIDColumn(ColumnMetadata.named("DVAI_Stage_ID").withIndex(12));

    public final StringColumn dvaiStageName = createStringColumn(ColumnMetadata.named("DVAI_Stage_Name").withIndex(13));

    public final ShortColumn dvaiStageCounter = createSmallIntColumn(ColumnMetadata.named("DVAI_Stage_Counter").withIndex(14));

    public final StringColumn dvaiCopiedFrom = createStringColumn(ColumnMetadata.named("DVAI_CopiedFrom").withIndex(15));

    public final BooleanColumn dvaiCondApprovalAllowed = createBooleanColumn(ColumnMetadata.named("DVAI_Cond_Approval_Allowed").withIndex(16));

    public final ObjectIDColumn dvaiDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("DVAI_DueDate_Attribute_ID").withIndex(17));

    public final IntColumn dvaiDueDateOffset = createIntColumn(ColumnMetadata.named("DVAI_DueDate_Offset").withIndex(18));

    public final ObjectIDColumn dvaiWorkflowTaskID = createObjectIDColumn(ColumnMetadata.named("DVAI_Workflow_Task_ID").withIndex(19));

    public final IntColumn dvaiNewVersionPinStatus = createIntColumn(ColumnMetadata.named("DVAI_NewVersionPinStatus").withIndex(20));

    /**
     * The SA_ group starts at index 21 and, unlike the DVAI_ group, has no Deleted or
     * Last_Modified column.
     */
    public final ObjectIDColumn saID = createObjectIDColumn(ColumnMetadata.named("SA_ID").withIndex(21));

    public final ObjectIDColumn saStageID = createObjectIDColumn(ColumnMetadata.named("SA_Stage_ID").withIndex(22));

    public final ObjectIDColumn saUserID = createObjectIDColumn(ColumnMetadata.named("SA_User_ID").withIndex(23));

    public final ObjectIDColumn saGroupID = createObjectIDColumn(ColumnMetadata.named("SA_Group_ID").withIndex(24));

    public final ShortColumn saApproverType = createSmallIntColumn(ColumnMetadata.named("SA_Approver_Type").withIndex(25));

    public final ObjectIDColumn saOriginalApproverID = createObjectIDColumn(ColumnMetadata.named("SA_Original_Approver_ID").withIndex(26));

    public final ObjectIDColumn saOriginalApproverGroupID = createObjectIDColumn(ColumnMetadata.named("SA_Original_Approver_Group_ID").withIndex(27));

    public final ShortColumn saOriginalApproverType = createSmallIntColumn(ColumnMetadata.named("SA_Original_Approver_Type").withIndex(28));

    /**
     * SA_Active is a ShortColumn, not a BooleanColumn, so filters compare it with short values.
     */
    public final ShortColumn saActive = createSmallIntColumn(ColumnMetadata.named("SA_Active").withIndex(29));

    /**
     * DVAI_IsIndirect sits after the SA_ group at index 30 and is int-typed, so it is compared
     * with int values.
     */
    public final IntColumn dvaiIsIndirect = createIntColumn(ColumnMetadata.named("DVAI_IsIndirect").withIndex(30));

    /**
     * Builds an instance under the given alias with its own 30 column fields. Columns from
     * different instances belong to different aliases.
     */
    public QDocVersionApproversQView(String alias) {
        super(QDocVersionApproversQView.class, alias, TABLE_NAME);
    }

    /**
     * Passes no alias to WRelationalPath. TABLE is built through this constructor.
     */
    public QDocVersionApproversQView() {
        super(QDocVersionApproversQView.class, TABLE_NAME);
    }

}
