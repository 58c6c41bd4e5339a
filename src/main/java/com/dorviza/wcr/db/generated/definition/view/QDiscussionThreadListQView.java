/*
 * Maps the Discussion_Thread_ListQ view to typed Querydsl column handles in a 36-column row. The
 * row holds DT_ columns together with P_, D_, T_, OU_, ODU_, PP_, DP_ and TP_ groups. Callers use
 * the shared TABLE instance or an aliased one, and each field registers one column, with its name
 * and position, through a create method inherited from WRelationalPath. Several flags are typed as
 * numbers rather than booleans, which shapes how conditions on them must be written.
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
 * QDiscussionThreadListQView is a Querydsl query type for the Discussion_Thread_ListQ view.
 */
public class QDiscussionThreadListQView extends WRelationalPath<QDiscussionThreadListQView> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Discussion_Thread_ListQ";
    /**
     * This instance is built once at class initialization from the no-alias constructor and is
     * reused by callers.
     */
    public static final QDiscussionThreadListQView TABLE = new QDiscussionThreadListQView();

    /**
     * Positions run from 1 to 36 in declaration order. The SQL name here is DT_Id while the field
     * is dtID, so a search by SQL name must use the exact spelling.
     */
    public final ObjectIDColumn dtID = createObjectIDColumn(ColumnMetadata.named("DT_Id").withIndex(1));

    public final TimestampColumn dtLastModified = createTimestampColumn(ColumnMetadata.named("DT_Last_Modified").withIndex(2));

    public final TimestampColumn dtLastMessageTimestamp = createTimestampColumn(ColumnMetadata.named("DT_Last_Message_Timestamp").withIndex(3));

    public final ObjectIDColumn dtLastMessageID = createObjectIDColumn(ColumnMetadata.named("DT_Last_Message_Id").withIndex(4));

    public final ObjectIDColumn dtProjectID = createObjectIDColumn(ColumnMetadata.named("DT_Project_ID").withIndex(5));

    public final ObjectIDColumn dtDocumentID = createObjectIDColumn(ColumnMetadata.named("DT_Document_ID").withIndex(6));

    public final ObjectIDColumn dtTaskID = createObjectIDColumn(ColumnMetadata.named("DT_Task_ID").withIndex(7));

    public final ObjectIDColumn dtOwnerUserID = createObjectIDColumn(ColumnMetadata.named("DT_Owner_User_ID").withIndex(8));

    public final ObjectIDColumn dtOwnerDelegateID = createObjectIDColumn(ColumnMetadata.named("DT_Owner_Delegate_ID").withIndex(9));

    public final StringColumn dtSubject = createStringColumn(ColumnMetadata.named("DT_Subject").withIndex(10));

    /**
     * DT_Read_Only and DT_Resolved are smallint columns exposed as ShortColumn, not BooleanColumn.
     * Conditions on them therefore compare against short values rather than true or false.
     */
    public final ShortColumn dtReadOnly = createSmallIntColumn(ColumnMetadata.named("DT_Read_Only").withIndex(11));

    public final ShortColumn dtResolved = createSmallIntColumn(ColumnMetadata.named("DT_Resolved").withIndex(12));

    /**
     * pID (P_Id) and ppProjectID, dpProjectID and tpProjectID (PP_Id, DP_Id and TP_Id, at
     * positions 34 to 36) are four separate handles. Each maps to its own column, so they are not
     * interchangeable in conditions.
     */
    public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_Id").withIndex(13));

    public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(14));

    public final StringColumn pThumbnailUrl = createStringColumn(ColumnMetadata.named("P_Thumbnail_Url").withIndex(15));

    /**
     * dName reads D_DocName and dDocTypeID reads D_upload_doc_type_id, so the field names differ
     * from the SQL names.
     */
    public final StringColumn dName = createStringColumn(ColumnMetadata.named("D_DocName").withIndex(16));

    public final StringColumn dThumbnailUrl = createStringColumn(ColumnMetadata.named("D_Thumbnail_Url").withIndex(17));

    public final ObjectIDColumn dDocTypeID = createObjectIDColumn(ColumnMetadata.named("D_upload_doc_type_id").withIndex(18));

    public final StringColumn tTaskName = createStringColumn(ColumnMetadata.named("T_Task_Name").withIndex(19));

    /**
     * tThumbnailUrl is bound to the T_Icon_URL column.
     */
    public final StringColumn tThumbnailUrl = createStringColumn(ColumnMetadata.named("T_Icon_URL").withIndex(20));

    /**
     * T_Task_Is_Workflow is a plain int column, unlike the smallint flags above, so its values
     * come back as Integer.
     */
    public final IntColumn tTaskIsWorkflow = createIntColumn(ColumnMetadata.named("T_Task_Is_Workflow").withIndex(21));

    /**
     * The OU_ and ODU_ groups hold the same six columns in the same order, at 22 to 27 and 28 to
     * 33. Each field therefore sits six positions before its counterpart; for example, ouEmail is
     * 25 and oduEmail is 31.
     */
    public final StringColumn ouUsername = createStringColumn(ColumnMetadata.named("OU_UserName").withIndex(22));

    public final StringColumn ouFirstName = createStringColumn(ColumnMetadata.named("OU_FirstName").withIndex(23));

    public final StringColumn ouLastName = createStringColumn(ColumnMetadata.named("OU_LastName").withIndex(24));

    public final StringColumn ouEmail = createStringColumn(ColumnMetadata.named("OU_Email").withIndex(25));

    public final TimestampColumn ouActiveUntil = createTimestampColumn(ColumnMetadata.named("OU_Active_Until").withIndex(26));

    public final BooleanColumn ouRegisteredUser = createBooleanColumn(ColumnMetadata.named("OU_Registered_User").withIndex(27));

    public final StringColumn oduUsername = createStringColumn(ColumnMetadata.named("ODU_UserName").withIndex(28));

    public final StringColumn oduFirstName = createStringColumn(ColumnMetadata.named("ODU_FirstName").withIndex(29));

    public final StringColumn oduLastName = createStringColumn(ColumnMetadata.named("ODU_LastName").withIndex(30));

    public final StringColumn oduEmail = createStringColumn(ColumnMetadata.named("ODU_Email").withIndex(31));

    public final TimestampColumn oduActiveUntil = createTimestampColumn(ColumnMetadata.named("ODU_Active_Until").withIndex(32));

    public final BooleanColumn oduRegisteredUser = createBooleanColumn(ColumnMetadata.named("ODU_Registered_User").withIndex(33));

    public final ObjectIDColumn ppProjectID = createObjectIDColumn(ColumnMetadata.named("PP_Id").withIndex(34));

    public final ObjectIDColumn dpProjectID = createObjectIDColumn(ColumnMetadata.named("DP_Id").withIndex(35));

    public final ObjectIDColumn tpProjectID = createObjectIDColumn(ColumnMetadata.named("TP_Id").withIndex(36));

    /**
     * The alias and view name go to the base class first, and this instance's column fields are
     * built afterwards.
     */
    public QDiscussionThreadListQView(String alias) {
        super(QDiscussionThreadListQView.class, alias, TABLE_NAME);
    }

    public QDiscussionThreadListQView() {
        super(QDiscussionThreadListQView.class, TABLE_NAME);
    }

}
