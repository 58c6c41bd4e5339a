/*
 * Describes the database view WcTasks_RelationsQ as typed Querydsl column paths, so queries can
 * select, filter and join on its columns through Java fields. Each field binds one view column
 * name to its position and to a value type chosen by the create method that builds it. The columns
 * fall into three runs by prefix: R at 1 to 3, WCT at 4 to 34 and PRED at 35 to 64. The PRED run
 * repeats the WCT columns in the same order with one left out. Use the shared TABLE instance, or
 * build an aliased one when the view occurs twice in one query.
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
 * QWcTasksRelationsQView is a Querydsl query type for the WcTasks_RelationsQ view.
 */
public class QWcTasksRelationsQView extends WRelationalPath<QWcTasksRelationsQView> {

    /**
     * Fixed serialization version; changing it makes instances serialized under the old value
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * View name as written into SQL. Being a compile-time constant, it is already set when TABLE
     * below is built during class initialization, even though the no-alias constructor reads it.
     */
    public static final String TABLE_NAME = "WcTasks_RelationsQ";
    /**
     * Default instance created once at class initialization. A self-join needs a second instance
     * from the alias constructor so the two sides' columns stay distinct.
     */
    public static final QWcTasksRelationsQView TABLE = new QWcTasksRelationsQView();

    /**
     * Every field gives its column name exactly as the view spells it, case included, and its
     * position with withIndex. Positions run 1 to 64 in declaration order with no gaps. The R run
     * covers only positions 1 to 3.
     */
    public final ObjectIDColumn rID = createObjectIDColumn(ColumnMetadata.named("R_id").withIndex(1));

    public final BooleanColumn rDeleted = createBooleanColumn(ColumnMetadata.named("R_Deleted").withIndex(2));

    public final TimestampColumn rLastModified = createTimestampColumn(ColumnMetadata.named("R_Last_Modified").withIndex(3));

    /**
     * The WCT run starts here at position 4 and ends with wctSignedTask at 34.
     */
    public final ObjectIDColumn wctID = createObjectIDColumn(ColumnMetadata.named("WCT_Id").withIndex(4));

    public final BooleanColumn wctDeleted = createBooleanColumn(ColumnMetadata.named("WCT_Deleted").withIndex(5));

    public final TimestampColumn wctLastModified = createTimestampColumn(ColumnMetadata.named("WCT_Last_Modified").withIndex(6));

    public final ObjectIDColumn wctProjectID = createObjectIDColumn(ColumnMetadata.named("WCT_Project_ID").withIndex(7));

    public final ObjectIDColumn wctTaskTypeID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_type_ID").withIndex(8));

    public final StringColumn wctTaskName = createStringColumn(ColumnMetadata.named("WCT_Task_Name").withIndex(9));

    public final StringColumn wctTaskDescription = createStringColumn(ColumnMetadata.named("WCT_Task_Description").withIndex(10));

    public final ObjectIDColumn wctTaskStatusID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Status_ID").withIndex(11));

    public final StringColumn wctTaskStatusName = createStringColumn(ColumnMetadata.named("WCT_Task_Status_Name").withIndex(12));

    public final ObjectIDColumn wctTaskOwnerID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Owner_ID").withIndex(13));

    public final ObjectIDColumn wctTaskDelegateID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Delegate_ID").withIndex(14));

    /**
     * Boolean columns such as this one take true or false in conditions. wctStartTaskCondition and
     * predStartTaskCondition are ShortColumn fields instead, so conditions on them take short
     * values.
     */
    public final BooleanColumn wctGroupOwner = createBooleanColumn(ColumnMetadata.named("WCT_Group_Owner").withIndex(15));

    public final ObjectIDColumn wctTaskCreatorID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_creator_ID").withIndex(16));

    public final ObjectIDColumn wctTaskCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Creator_Delegate_ID").withIndex(17));

    public final ObjectIDColumn wctPrevOwnerID = createObjectIDColumn(ColumnMetadata.named("WCT_Prev_Owner_ID").withIndex(18));

    public final BooleanColumn wctPreviousOwnerGroup = createBooleanColumn(ColumnMetadata.named("WCT_Previous_Owner_Group").withIndex(19));

    public final TimestampColumn wctDueDate = createTimestampColumn(ColumnMetadata.named("WCT_Due_Date").withIndex(20));

    public final ObjectIDColumn wctDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("WCT_DueDate_Attribute_ID").withIndex(21));

    public final IntColumn wctDueDateOffset = createIntColumn(ColumnMetadata.named("WCT_DueDate_Offset").withIndex(22));

    public final TimestampColumn wctStartedDate = createTimestampColumn(ColumnMetadata.named("WCT_Started_Date").withIndex(23));

    public final TimestampColumn wctEstimatedDate = createTimestampColumn(ColumnMetadata.named("WCT_Estimated_DAte").withIndex(24));

    public final TimestampColumn wctCompletedDate = createTimestampColumn(ColumnMetadata.named("WCT_Completed_DAte").withIndex(25));

    public final TimestampColumn wctCreatedDate = createTimestampColumn(ColumnMetadata.named("WCT_Created_Date").withIndex(26));

    public final BooleanColumn wctOverDueNotificationSent = createBooleanColumn(ColumnMetadata.named("WCT_OverDue_Notification_Sent").withIndex(27));

    public final TimestampColumn wctODueNotificationSentAt = createTimestampColumn(ColumnMetadata.named("WCT_ODue_Notification_Sent_At").withIndex(28));

    public final IntColumn wctLeadTime = createIntColumn(ColumnMetadata.named("WCT_Lead_Time").withIndex(29));

    public final BooleanColumn wctLinkPredecessorsDocs = createBooleanColumn(ColumnMetadata.named("WCT_Link_Predecessors_Docs").withIndex(30));

    public final ShortColumn wctStartTaskCondition = createSmallIntColumn(ColumnMetadata.named("WCT_Start_Task_Condition").withIndex(31));

    public final BooleanColumn wctAllowManualStart = createBooleanColumn(ColumnMetadata.named("WCT_Allow_Manual_Start").withIndex(32));

    public final ObjectIDColumn wctNewProjectStatusID = createObjectIDColumn(ColumnMetadata.named("WCT_New_Project_Status_ID").withIndex(33));

    public final BooleanColumn wctSignedTask = createBooleanColumn(ColumnMetadata.named("WCT_Signed_Task").withIndex(34));

    /**
     * The PRED run starts at 35, which is WCT position 4 plus 31. That offset holds through
     * predLeadTime at 60, which matches wctLeadTime at 29.
     */
    public final ObjectIDColumn predID = createObjectIDColumn(ColumnMetadata.named("PRED_Id").withIndex(35));

    public final BooleanColumn predDeleted = createBooleanColumn(ColumnMetadata.named("PRED_Deleted").withIndex(36));

    public final TimestampColumn predLastModified = createTimestampColumn(ColumnMetadata.named("PRED_Last_Modified").withIndex(37));

    public final ObjectIDColumn predProjectID = createObjectIDColumn(ColumnMetadata.named("PRED_Project_ID").withIndex(38));

    public final ObjectIDColumn predTaskTypeID = createObjectIDColumn(ColumnMetadata.named("PRED_Task_type_ID").withIndex(39));

    public final StringColumn predTaskName = createStringColumn(ColumnMetadata.named("PRED_Task_Name").withIndex(40));

    public final StringColumn predTaskDescription = createStringColumn(ColumnMetadata.named("PRED_Task_Description").withIndex(41));

    public final ObjectIDColumn predTaskStatusID = createObjectIDColumn(ColumnMetadata.named("PRED_Task_Status_ID").withIndex(42));

    public final StringColumn predTaskStatusName = createStringColumn(ColumnMetadata.named("PRED_Task_Status_Name").withIndex(43));

    public final ObjectIDColumn predTaskOwnerID = createObjectIDColumn(ColumnMetadata.named("PRED_Task_Owner_ID").withIndex(44));

    /**
     * The field name follows its WCT counterpart, but the column is named PRED_Delegate_Id without
     * Task. SQL uses the string given to named, not the field name. The same applies to
     * predTaskCreatorDelegateID at 48 and predPrevOwnerID at 49.
     */
    public final ObjectIDColumn predTaskDelegateID = createObjectIDColumn(ColumnMetadata.named("PRED_Delegate_Id").withIndex(45));

    public final BooleanColumn predGroupOwner = createBooleanColumn(ColumnMetadata.named("PRED_Group_Owner").withIndex(46));

    public final ObjectIDColumn predTaskCreatorID = createObjectIDColumn(ColumnMetadata.named("PRED_Task_Creator_ID").withIndex(47));

    public final ObjectIDColumn predTaskCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("PRED_Creator_Delegate_Id").withIndex(48));

    public final ObjectIDColumn predPrevOwnerID = createObjectIDColumn(ColumnMetadata.named("PRED_prev_owner_id").withIndex(49));

    public final BooleanColumn predPreviousOwnerGroup = createBooleanColumn(ColumnMetadata.named("PRED_Previous_Owner_Group").withIndex(50));

    public final TimestampColumn predDueDate = createTimestampColumn(ColumnMetadata.named("PRED_Due_Date").withIndex(51));

    public final ObjectIDColumn predDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("PRED_DueDate_Attribute_ID").withIndex(52));

    public final IntColumn predDueDateOffset = createIntColumn(ColumnMetadata.named("PRED_DueDate_Offset").withIndex(53));

    public final TimestampColumn predStartedDate = createTimestampColumn(ColumnMetadata.named("PRED_Started_Date").withIndex(54));

    public final TimestampColumn predEstimatedDate = createTimestampColumn(ColumnMetadata.named("PRED_Estimated_DAte").withIndex(55));

    public final TimestampColumn predCompletedDate = createTimestampColumn(ColumnMetadata.named("PRED_Completed_DAte").withIndex(56));

    public final TimestampColumn predCreatedDate = createTimestampColumn(ColumnMetadata.named("PRED_created_date").withIndex(57));

    public final BooleanColumn predOverDueNotificationSent = createBooleanColumn(ColumnMetadata.named("PRED_OverDue_Notification_Sent").withIndex(58));

    /**
     * The field keeps the short ODue form of wctODueNotificationSentAt, while the column name it
     * maps to spells out PRED_OverDue_Notification_Sent_At.
     */
    public final TimestampColumn predODueNotificationSentAt = createTimestampColumn(ColumnMetadata.named("PRED_OverDue_Notification_Sent_At").withIndex(59));

    public final IntColumn predLeadTime = createIntColumn(ColumnMetadata.named("PRED_Lead_Time").withIndex(60));

    /**
     * The PRED run has no counterpart of wctLinkPredecessorsDocs at 30, so from here the offset
     * drops to 30. For example, wctStartTaskCondition at 31 pairs with this column at 61, and
     * wctSignedTask at 34 pairs with predSignedTask at 64.
     */
    public final ShortColumn predStartTaskCondition = createSmallIntColumn(ColumnMetadata.named("PRED_Start_Task_Condition").withIndex(61));

    public final BooleanColumn predAllowManualStart = createBooleanColumn(ColumnMetadata.named("PRED_Allow_Manual_Start").withIndex(62));

    public final ObjectIDColumn predNewProjectStatusID = createObjectIDColumn(ColumnMetadata.named("PRED_New_Project_Status_ID").withIndex(63));

    public final BooleanColumn predSignedTask = createBooleanColumn(ColumnMetadata.named("PRED_Signed_Task").withIndex(64));

    /**
     * Builds an instance under the caller's alias, for queries that use the view more than once;
     * its columns are qualified by that alias while the view name stays TABLE_NAME.
     */
    public QWcTasksRelationsQView(String alias) {
        super(QWcTasksRelationsQView.class, alias, TABLE_NAME);
    }

    /**
     * Builds an instance from the view name alone; TABLE is created this way.
     */
    public QWcTasksRelationsQView() {
        super(QWcTasksRelationsQView.class, TABLE_NAME);
    }

}
