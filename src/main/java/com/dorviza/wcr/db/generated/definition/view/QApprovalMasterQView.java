/*
 * Describes the Approval_MasterQ view to the query layer as a WRelationalPath whose public fields
 * are typed columns. Each field is bound to the database only by the exact name given to
 * ColumnMetadata.named and by its position from withIndex. The field names differ from the column
 * names in case and underscores, so renaming a view column means changing that string, not the
 * field. TABLE serves queries that need the view once.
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

/**
 * QApprovalMasterQView is a Querydsl query type for the Approval_MasterQ view.
 */
public class QApprovalMasterQView extends WRelationalPath<QApprovalMasterQView> {

    /**
     * Fixes the serial version instead of leaving Java to compute one from the class shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * A compile-time constant, so it already holds the view name when TABLE, declared next, runs
     * the no-argument constructor during class initialization.
     */
    public static final String TABLE_NAME = "Approval_MasterQ";
    /**
     * One shared instance; a query that refers to the view twice needs a second instance from the
     * String constructor so that the two uses get different aliases.
     */
    public static final QApprovalMasterQView TABLE = new QApprovalMasterQView();

    /**
     * withIndex is the column's position in the view counted from 1; here the positions run from 1
     * to 60 without gaps, in the order the fields are declared.
     */
    public final ObjectIDColumn id = createObjectIDColumn(ColumnMetadata.named("id").withIndex(1));

    /**
     * deleted, V_Deleted, D_Deleted and DVAI_Deleted are four separate flag columns, as are the
     * four Last_Modified timestamps; a condition must use the one whose prefix matches the rows it
     * means.
     */
    public final BooleanColumn deleted = createBooleanColumn(ColumnMetadata.named("deleted").withIndex(2));

    public final TimestampColumn lastModified = createTimestampColumn(ColumnMetadata.named("Last_Modified").withIndex(3));

    public final ObjectIDColumn docVersionID = createObjectIDColumn(ColumnMetadata.named("DocVersion_Id").withIndex(4));

    public final ObjectIDColumn userID = createObjectIDColumn(ColumnMetadata.named("User_ID").withIndex(5));

    public final ObjectIDColumn groupID = createObjectIDColumn(ColumnMetadata.named("Group_ID").withIndex(6));

    public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("Project_Id").withIndex(7));

    public final BooleanColumn pmIsMaster = createBooleanColumn(ColumnMetadata.named("PMIsMaster").withIndex(8));

    public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(9));

    public final ObjectIDColumn pStatusID = createObjectIDColumn(ColumnMetadata.named("P_Status_id").withIndex(10));

    /**
     * Though named like a yes/no flag, this is a small-int column exposed as ShortColumn, not a
     * BooleanColumn, so conditions compare it with numbers.
     */
    public final ShortColumn pIsProjectStatusActive = createSmallIntColumn(ColumnMetadata.named("P_Is_project_status_active").withIndex(11));

    public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(12));

    /**
     * id, V_Id, D_Id and DVAI_Id are four distinct object id columns of each row of the view.
     */
    public final ObjectIDColumn vID = createObjectIDColumn(ColumnMetadata.named("V_Id").withIndex(13));

    public final BooleanColumn vDeleted = createBooleanColumn(ColumnMetadata.named("V_Deleted").withIndex(14));

    public final TimestampColumn vLastModified = createTimestampColumn(ColumnMetadata.named("V_Last_Modified").withIndex(15));

    public final ObjectIDColumn vDocID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Id").withIndex(16));

    public final StringColumn vEncodedName = createStringColumn(ColumnMetadata.named("V_Encoded_Name").withIndex(17));

    public final ObjectIDColumn vDocDataFPID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Data_FP_ID").withIndex(18));

    public final StringColumn vComments = createStringColumn(ColumnMetadata.named("V_Comments").withIndex(19));

    public final ObjectIDColumn vCategoryID = createObjectIDColumn(ColumnMetadata.named("V_Category_Id").withIndex(20));

    public final ObjectIDColumn vAuthorID = createObjectIDColumn(ColumnMetadata.named("V_Author_Id").withIndex(21));

    public final TimestampColumn vCreatedDate = createTimestampColumn(ColumnMetadata.named("V_Created_Date").withIndex(22));

    public final StringColumn vRomd = createStringColumn(ColumnMetadata.named("V_Romd").withIndex(23));

    public final ObjectIDColumn vRomdDataFPID = createObjectIDColumn(ColumnMetadata.named("V_ROMD_Data_FP_ID").withIndex(24));

    /**
     * V_Version_counter, V_App_Cycle, V_Revision and the other small-int columns use
     * createSmallIntColumn, which returns the ShortColumn type rather than an IntColumn.
     */
    public final ShortColumn vVersionCounter = createSmallIntColumn(ColumnMetadata.named("V_Version_counter").withIndex(25));

    public final ObjectIDColumn vDocTypeID = createObjectIDColumn(ColumnMetadata.named("V_doc_type_id").withIndex(26));

    public final StringColumn vOrigFileName = createStringColumn(ColumnMetadata.named("V_Orig_file_name").withIndex(27));

    public final ShortColumn vPDFProofing = createSmallIntColumn(ColumnMetadata.named("V_PDF_proofing").withIndex(28));

    /**
     * V_File_Size is the only DoubleColumn in this view, so sizes are handled as floating-point
     * values, not integers.
     */
    public final DoubleColumn vFileSize = createDoubleColumn(ColumnMetadata.named("V_File_Size").withIndex(29));

    public final ObjectIDColumn vAppStatusID = createObjectIDColumn(ColumnMetadata.named("V_App_Status_ID").withIndex(30));

    public final ShortColumn vAppCycle = createSmallIntColumn(ColumnMetadata.named("V_App_Cycle").withIndex(31));

    public final ShortColumn vRevision = createSmallIntColumn(ColumnMetadata.named("V_Revision").withIndex(32));

    public final StringColumn dDocName = createStringColumn(ColumnMetadata.named("D_DocName").withIndex(33));

    public final ObjectIDColumn dID = createObjectIDColumn(ColumnMetadata.named("D_Id").withIndex(34));

    public final BooleanColumn dDeleted = createBooleanColumn(ColumnMetadata.named("D_Deleted").withIndex(35));

    public final TimestampColumn dLastModified = createTimestampColumn(ColumnMetadata.named("D_Last_Modified").withIndex(36));

    public final StringColumn dDescription = createStringColumn(ColumnMetadata.named("D_Description").withIndex(37));

    public final ObjectIDColumn dCheckedOwnerID = createObjectIDColumn(ColumnMetadata.named("D_Checked_Owner_Id").withIndex(38));

    public final TimestampColumn dCheckedTS = createTimestampColumn(ColumnMetadata.named("D_Checked_TS").withIndex(39));

    public final StringColumn dThumbnailUrl = createStringColumn(ColumnMetadata.named("D_Thumbnail_Url").withIndex(40));

    public final ObjectIDColumn dThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("D_Thumbnail_FP_ID").withIndex(41));

    public final ShortColumn dLastVersionIndex = createSmallIntColumn(ColumnMetadata.named("D_Last_Version_Index").withIndex(42));

    public final BooleanColumn dIsUrl = createBooleanColumn(ColumnMetadata.named("D_IsUrl").withIndex(43));

    public final StringColumn dUrlName = createStringColumn(ColumnMetadata.named("D_UrlName").withIndex(44));

    public final ShortColumn dLastRevision = createSmallIntColumn(ColumnMetadata.named("D_last_revision").withIndex(45));

    public final ObjectIDColumn dvaiID = createObjectIDColumn(ColumnMetadata.named("DVAI_Id").withIndex(46));

    public final BooleanColumn dvaiDeleted = createBooleanColumn(ColumnMetadata.named("DVAI_Deleted").withIndex(47));

    public final TimestampColumn dvaiLastModified = createTimestampColumn(ColumnMetadata.named("DVAI_Last_Modified").withIndex(48));

    /**
     * DVAI_ApprovalCycleState is a small-int number, while DVAI_ApprovalState two fields below is
     * an object id column, so the two are compared with different kinds of values.
     */
    public final ShortColumn dvaiApprovalCycleState = createSmallIntColumn(ColumnMetadata.named("DVAI_ApprovalCycleState").withIndex(49));

    public final ObjectIDColumn dvaiApprovalState = createObjectIDColumn(ColumnMetadata.named("DVAI_ApprovalState").withIndex(50));

    public final TimestampColumn dvaiApprovalDueDate = createTimestampColumn(ColumnMetadata.named("DVAI_Approval_Due_Date").withIndex(51));

    /**
     * DVAI_OverDue_Notification_Sent is a flag, and the field after it is a timestamp; each string
     * passed to named must match the view's column name character for character.
     */
    public final BooleanColumn dvaiOverDueNotificationSent = createBooleanColumn(ColumnMetadata.named("DVAI_OverDue_Notification_Sent").withIndex(52));

    public final TimestampColumn dvaiODueNotificationSentAt = createTimestampColumn(ColumnMetadata.named("DVAIODue_Notification_Sent_At").withIndex(53));

    public final StringColumn dvaiStageName = createStringColumn(ColumnMetadata.named("DVAI_Stage_Name").withIndex(54));

    public final ShortColumn dvaiStageCounter = createSmallIntColumn(ColumnMetadata.named("DVAI_Stage_Counter").withIndex(55));

    public final BooleanColumn dvaiCondApprovalAllowed = createBooleanColumn(ColumnMetadata.named("DVAI_Cond_Approval_Allowed").withIndex(56));

    public final ObjectIDColumn dvaiDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("DVAI_DueDate_Attribute_ID").withIndex(57));

    /**
     * DVAI_DueDate_Offset and DVAI_NewVersionPinStatus are the only IntColumn fields here; the
     * other numeric counters in this view are small-int columns.
     */
    public final IntColumn dvaiDueDateOffset = createIntColumn(ColumnMetadata.named("DVAI_DueDate_Offset").withIndex(58));

    public final ObjectIDColumn dvaiWorkflowTaskID = createObjectIDColumn(ColumnMetadata.named("DVAI_Workflow_Task_ID").withIndex(59));

    public final IntColumn dvaiNewVersionPinStatus = createIntColumn(ColumnMetadata.named("DVAI_NewVersionPinStatus").withIndex(60));

    /**
     * Makes a separate instance for the same view under the given alias, as needed to join the
     * view to itself or to use it in two roles in one query.
     */
    public QApprovalMasterQView(String alias) {
        super(QApprovalMasterQView.class, alias, TABLE_NAME);
    }

    /**
     * Constructor without an alias argument; TABLE is built with it, and each call creates a new,
     * separate path object.
     */
    public QApprovalMasterQView() {
        super(QApprovalMasterQView.class, TABLE_NAME);
    }

}
