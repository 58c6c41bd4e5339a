/*
 * Exposes the WCtask_type_statusQ view to typed queries as 41 columns in three prefixed groups:
 * WCT_ (1 to 4), WCTT_ (5 to 34) and WCS_ (35 to 41). The WCT_ group holds a task status id and a
 * task type id. The wider WCTT_ group mixes smallint, int, Boolean, string, timestamp and id
 * columns, and only WCTT_ has a last-modified column. A shared TABLE and an alias constructor both
 * pass TABLE_NAME to WRelationalPath before the column fields are built in declaration order.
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
 * QWCTaskTypeStatusQView is a Querydsl query type for the WCtask_type_statusQ view.
 */
public class QWCTaskTypeStatusQView extends WRelationalPath<QWCTaskTypeStatusQView> {

    /**
     * A fixed value that keeps the serialized form stable across recompiles with the same fields.
     */
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "WCtask_type_statusQ";
    /**
     * Shared instance created once at class load with the no-alias constructor.
     */
    public static final QWCTaskTypeStatusQView TABLE = new QWCTaskTypeStatusQView();

    public final ObjectIDColumn wctID = createObjectIDColumn(ColumnMetadata.named("WCT_Id").withIndex(1));

    public final BooleanColumn wctDeleted = createBooleanColumn(ColumnMetadata.named("WCT_Deleted").withIndex(2));

    /**
     * Object ids for the task status and task type. They sit beside WCTT_Id at 5 and WCS_Id at 35,
     * each in its own column.
     */
    public final ObjectIDColumn wctTaskStatusID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_Status_ID").withIndex(3));

    public final ObjectIDColumn wctTaskTypeID = createObjectIDColumn(ColumnMetadata.named("WCT_Task_type_ID").withIndex(4));

    public final ObjectIDColumn wcttID = createObjectIDColumn(ColumnMetadata.named("WCTT_Id").withIndex(5));

    public final BooleanColumn wcttDeleted = createBooleanColumn(ColumnMetadata.named("WCTT_Deleted").withIndex(6));

    public final TimestampColumn wcttLastModified = createTimestampColumn(ColumnMetadata.named("WCTT_Last_Modified").withIndex(7));

    public final StringColumn wcttTypeName = createStringColumn(ColumnMetadata.named("WCTT_type_Name").withIndex(8));

    public final StringColumn wcttDescription = createStringColumn(ColumnMetadata.named("WCTT_Description").withIndex(9));

    /**
     * A smallint read as Short. The metadata string is the identifier sent to the database, so it
     * must match the view's column name character for character.
     */
    public final ShortColumn wcttFinishIfCompleted = createSmallIntColumn(ColumnMetadata.named("WCTT_Finish_if_Compeleted").withIndex(10));

    /**
     * WCTT_Approximate_Length and WCTT_Approximate_Time are both smallints, so their values come
     * back as Short.
     */
    public final ShortColumn wcttApproximateLength = createSmallIntColumn(ColumnMetadata.named("WCTT_Approximate_Length").withIndex(11));

    public final ShortColumn wcttApproximateTime = createSmallIntColumn(ColumnMetadata.named("WCTT_Approximate_Time").withIndex(12));

    public final ObjectIDColumn wcttCreatorID = createObjectIDColumn(ColumnMetadata.named("WCTT_Creator_ID").withIndex(13));

    /**
     * An int, not a smallint. The preference and context columns at 17 to 19 are ints too, so
     * their values come back as Integer.
     */
    public final IntColumn wcttProperties = createIntColumn(ColumnMetadata.named("WCTT_Properties").withIndex(14));

    public final ObjectIDColumn wcttDefDocAttrCatID = createObjectIDColumn(ColumnMetadata.named("WCTT_def_doc_attr_cat_id").withIndex(15));

    public final StringColumn wcttDefDocFolderName = createStringColumn(ColumnMetadata.named("WCTT_def_doc_folder_name").withIndex(16));

    public final IntColumn wcttDocumentsPrefs = createIntColumn(ColumnMetadata.named("WCTT_documents_prefs").withIndex(17));

    public final IntColumn wcttDiscussionsPrefs = createIntColumn(ColumnMetadata.named("WCTT_discussions_prefs").withIndex(18));

    public final IntColumn wcttDiscussionContext = createIntColumn(ColumnMetadata.named("WCTT_Discussion_Context").withIndex(19));

    public final ShortColumn wcttShowDocumentDiscussions = createSmallIntColumn(ColumnMetadata.named("WCTT_Show_Document_Discussions").withIndex(20));

    /**
     * Boolean, like WCTT_Empty_Spec_Clean_ProjAttr and the three deleted columns. Nearby settings
     * such as WCTT_Notify_Creator and WCTT_Deep_Validation are smallints instead.
     */
    public final BooleanColumn wcttRestrictAssignees = createBooleanColumn(ColumnMetadata.named("WCTT_restrict_assignees").withIndex(21));

    public final ObjectIDColumn wcttMainAssigneeID = createObjectIDColumn(ColumnMetadata.named("WCTT_Main_Assignee_ID").withIndex(22));

    public final BooleanColumn wcttEmptySpecCleanProjAttr = createBooleanColumn(ColumnMetadata.named("WCTT_Empty_Spec_Clean_ProjAttr").withIndex(23));

    public final ShortColumn wcttNotifyCreator = createSmallIntColumn(ColumnMetadata.named("WCTT_Notify_Creator").withIndex(24));

    public final ShortColumn wcttAutomaticallyDeleted = createSmallIntColumn(ColumnMetadata.named("WCTT_Automatically_Deleted").withIndex(25));

    public final ShortColumn wcttDeepValidation = createSmallIntColumn(ColumnMetadata.named("WCTT_Deep_Validation").withIndex(26));

    /**
     * WCTT_DueDate_Attribute_ID and WCTT_DueDate_Offset match the P_DueDate_Attribute_ID and
     * P_DueDate_Offset pair of the own-projects view, with the same object id and int types.
     */
    public final ObjectIDColumn wcttDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("WCTT_DueDate_Attribute_ID").withIndex(27));

    public final IntColumn wcttDueDateOffset = createIntColumn(ColumnMetadata.named("WCTT_DueDate_Offset").withIndex(28));

    public final ShortColumn wcttDueDateEditable = createSmallIntColumn(ColumnMetadata.named("WCTT_DueDate_Editable").withIndex(29));

    public final ShortColumn wcttPasswdReqOnCompletion = createSmallIntColumn(ColumnMetadata.named("WCTT_Passwd_Req_On_Completion").withIndex(30));

    /**
     * Three dashboard id columns at 31 to 33. A smallint at 34 closes the WCTT_ group.
     */
    public final ObjectIDColumn wcttDashboardID = createObjectIDColumn(ColumnMetadata.named("WCTT_Dashboard_ID").withIndex(31));

    public final ObjectIDColumn wcttCreationDashboardID = createObjectIDColumn(ColumnMetadata.named("WCTT_Creation_Dashboard_ID").withIndex(32));

    public final ObjectIDColumn wcttExecutionDashboardID = createObjectIDColumn(ColumnMetadata.named("WCTT_Execution_Dashboard_ID").withIndex(33));

    public final ShortColumn wcttExecutionDashboardOpensViewer = createSmallIntColumn(ColumnMetadata.named("WCTT_Execution_Dashboard_Opens_Viewer").withIndex(34));

    /**
     * The WCS_ group fills 35 to 41. Its display order column at 41 is a smallint read as Short,
     * so ordering by it is numeric.
     */
    public final ObjectIDColumn wcsID = createObjectIDColumn(ColumnMetadata.named("WCS_Id").withIndex(35));

    public final BooleanColumn wcsDeleted = createBooleanColumn(ColumnMetadata.named("WCS_Deleted").withIndex(36));

    public final StringColumn wcsStatusName = createStringColumn(ColumnMetadata.named("WCS_Status_Name").withIndex(37));

    public final ShortColumn wcsStatusType = createSmallIntColumn(ColumnMetadata.named("WCS_Status_Type").withIndex(38));

    public final StringColumn wcsTranslationTag = createStringColumn(ColumnMetadata.named("WCS_Translation_Tag").withIndex(39));

    public final StringColumn wcsIconURL = createStringColumn(ColumnMetadata.named("WCS_Icon_URL").withIndex(40));

    public final ShortColumn wcsDisplayOrder = createSmallIntColumn(ColumnMetadata.named("WCS_Display_Order").withIndex(41));

    /**
     * Aliased instance for a query that names the view twice. The alias is set before any column
     * is built.
     */
    public QWCTaskTypeStatusQView(String alias) {
        super(QWCTaskTypeStatusQView.class, alias, TABLE_NAME);
    }

    /**
     * Used by TABLE, and passes only the class and TABLE_NAME.
     */
    public QWCTaskTypeStatusQView() {
        super(QWCTaskTypeStatusQView.class, TABLE_NAME);
    }

}
