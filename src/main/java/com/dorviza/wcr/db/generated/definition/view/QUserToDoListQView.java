/*
 * Describes the User_ToDo_ListQ view, the widest of these views, to typed queries. It has 55
 * columns at positions 1 to 55, in prefixed groups: UTD_ (1 to 14), V_ (15 to 35), D_ (36 to 39),
 * P_ (40 to 42), G_ (43 to 44), DVAI_ (45 to 54) and one PUGR_ column at 55. The constructors pass
 * the class and TABLE_NAME, and optionally an alias, to WRelationalPath, after which the fields
 * build their columns in order. Several flag-named columns here are smallints read as Short, so
 * callers compare them as numbers, not as Booleans.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QUserToDoListQView is a Querydsl query type for the User_ToDo_ListQ view.
 */
public class QUserToDoListQView extends WRelationalPath<QUserToDoListQView> {

    /**
     * A fixed value that keeps the serialized form stable across recompiles with the same fields.
     */
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "User_ToDo_ListQ";
    /**
     * Shared instance built once at class load with the no-alias constructor.
     */
    public static final QUserToDoListQView TABLE = new QUserToDoListQView();

    public final ObjectIDColumn utdID = createObjectIDColumn(ColumnMetadata.named("UTD_Id").withIndex(1));

    /**
     * UTD_Deleted is a smallint read as Short. The deleted columns of the V_ and DVAI_ groups in
     * this view are Boolean.
     */
    public final ShortColumn utdDeleted = createSmallIntColumn(ColumnMetadata.named("UTD_Deleted").withIndex(2));

    public final TimestampColumn utdLastModified = createTimestampColumn(ColumnMetadata.named("UTD_Last_Modified").withIndex(3));

    /**
     * UTD_Doc_Version_Id and V_Id at 15 are distinct columns with their own fields.
     */
    public final ObjectIDColumn utdDocVersionID = createObjectIDColumn(ColumnMetadata.named("UTD_Doc_Version_Id").withIndex(4));

    public final ObjectIDColumn utdUserID = createObjectIDColumn(ColumnMetadata.named("UTD_User_Id").withIndex(5));

    public final ObjectIDColumn utdGroupID = createObjectIDColumn(ColumnMetadata.named("UTD_Group_Id").withIndex(6));

    /**
     * The approver, approver group, forwarded approver and stage approver each have their own id
     * column, at 7, 8, 12 and 13.
     */
    public final ObjectIDColumn utdApproverID = createObjectIDColumn(ColumnMetadata.named("UTD_Approver_Id").withIndex(7));

    public final ObjectIDColumn utdApproverGroupID = createObjectIDColumn(ColumnMetadata.named("UTD_Approver_Group_Id").withIndex(8));

    public final ObjectIDColumn utdProjectID = createObjectIDColumn(ColumnMetadata.named("UTD_Project_Id").withIndex(9));

    public final TimestampColumn utdApprovedDate = createTimestampColumn(ColumnMetadata.named("UTD_Approved_Date").withIndex(10));

    /**
     * A smallint read as Short, like UTD_Is_Project_status_active at 14.
     */
    public final ShortColumn utdIsApprovalMade = createSmallIntColumn(ColumnMetadata.named("UTD_Is_Approval_Made").withIndex(11));

    public final ObjectIDColumn utdForwardedApproverID = createObjectIDColumn(ColumnMetadata.named("UTD_Forwarded_Approver_Id").withIndex(12));

    public final ObjectIDColumn utdStageApproverID = createObjectIDColumn(ColumnMetadata.named("UTD_Stage_Approver_Id").withIndex(13));

    public final ShortColumn utdIsProjectStatusActive = createSmallIntColumn(ColumnMetadata.named("UTD_Is_Project_status_active").withIndex(14));

    /**
     * The V_ group begins at 15, and its deleted column at 16 is Boolean.
     */
    public final ObjectIDColumn vID = createObjectIDColumn(ColumnMetadata.named("V_Id").withIndex(15));

    public final BooleanColumn vDeleted = createBooleanColumn(ColumnMetadata.named("V_Deleted").withIndex(16));

    public final TimestampColumn vLastModified = createTimestampColumn(ColumnMetadata.named("V_Last_Modified").withIndex(17));

    public final ObjectIDColumn vDocID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Id").withIndex(18));

    public final StringColumn vEncodedName = createStringColumn(ColumnMetadata.named("V_Encoded_Name").withIndex(19));

    public final ObjectIDColumn vDocDataFPID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Data_FP_ID").withIndex(20));

    public final StringColumn vComments = createStringColumn(ColumnMetadata.named("V_Comments").withIndex(21));

    public final ObjectIDColumn vCategoryID = createObjectIDColumn(ColumnMetadata.named("V_Category_Id").withIndex(22));

    public final ObjectIDColumn vAuthorID = createObjectIDColumn(ColumnMetadata.named("V_Author_Id").withIndex(23));

    public final TimestampColumn vCreatedDate = createTimestampColumn(ColumnMetadata.named("V_Created_Date").withIndex(24));

    /**
     * V_ROMD is a string column, and V_ROMD_Data_FP_ID next to it is a separate object id column.
     */
    public final StringColumn vROMD = createStringColumn(ColumnMetadata.named("V_ROMD").withIndex(25));

    public final ObjectIDColumn vRomdDataFPID = createObjectIDColumn(ColumnMetadata.named("V_ROMD_Data_FP_ID").withIndex(26));

    public final ShortColumn vVersionCounter = createSmallIntColumn(ColumnMetadata.named("V_Version_counter").withIndex(27));

    public final ObjectIDColumn vDocTypeID = createObjectIDColumn(ColumnMetadata.named("V_doc_type_id").withIndex(28));

    public final StringColumn vOrigFileName = createStringColumn(ColumnMetadata.named("V_Orig_file_name").withIndex(29));

    public final ShortColumn vPDFProofing = createSmallIntColumn(ColumnMetadata.named("V_PDF_proofing").withIndex(30));

    /**
     * The only double column in this document's views, so file sizes come back as Double.
     */
    public final DoubleColumn vFileSize = createDoubleColumn(ColumnMetadata.named("V_File_Size").withIndex(31));

    public final ObjectIDColumn vAppStatusID = createObjectIDColumn(ColumnMetadata.named("V_App_Status_ID").withIndex(32));

    public final ShortColumn vAppCycle = createSmallIntColumn(ColumnMetadata.named("V_App_Cycle").withIndex(33));

    public final ShortColumn vRevision = createSmallIntColumn(ColumnMetadata.named("V_Revision").withIndex(34));

    /**
     * Last V_ column, at 35. The D_ group that follows has no id or deleted column and starts
     * directly with D_DocName at 36.
     */
    public final BooleanColumn vView3D = createBooleanColumn(ColumnMetadata.named("V_View3D").withIndex(35));

    public final StringColumn dDocName = createStringColumn(ColumnMetadata.named("D_DocName").withIndex(36));

    public final StringColumn dDescription = createStringColumn(ColumnMetadata.named("D_Description").withIndex(37));

    public final StringColumn dThumbnailUrl = createStringColumn(ColumnMetadata.named("D_Thumbnail_Url").withIndex(38));

    public final ObjectIDColumn dThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("D_Thumbnail_FP_ID").withIndex(39));

    /**
     * Only three P_ columns are exposed here, at 40 to 42, far fewer than in the own-projects
     * view.
     */
    public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_Id").withIndex(40));

    public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(41));

    public final ObjectIDColumn pStatusID = createObjectIDColumn(ColumnMetadata.named("P_Status_id").withIndex(42));

    /**
     * The G_ group at 43 to 44 has only a name and a Boolean role column. Group id columns appear
     * only in the UTD_ group.
     */
    public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(43));

    public final BooleanColumn gIsRole = createBooleanColumn(ColumnMetadata.named("G_IsRole").withIndex(44));

    /**
     * The DVAI_ group fills 45 to 54 and has its own id, stage id, Boolean deleted column and
     * last-modified timestamp.
     */
    public final ObjectIDColumn dvaiID = createObjectIDColumn(ColumnMetadata.named("DVAI_Id").withIndex(45));

    public final ObjectIDColumn dvaiStageID = createObjectIDColumn(ColumnMetadata.named("DVAI_Stage_ID").withIndex(46));

    public final BooleanColumn dvaiDeleted = createBooleanColumn(ColumnMetadata.named("DVAI_Deleted").withIndex(47));

    public final TimestampColumn dvaiLastModified = createTimestampColumn(ColumnMetadata.named("DVAI_Last_Modified").withIndex(48));

    /**
     * A smallint read as Short. DVAI_ApprovalState just below is an object id column, not a
     * number.
     */
    public final ShortColumn dvaiApprovalCycleState = createSmallIntColumn(ColumnMetadata.named("DVAI_ApprovalCycleState").withIndex(49));

    public final ObjectIDColumn dvaiApprovalState = createObjectIDColumn(ColumnMetadata.named("DVAI_ApprovalState").withIndex(50));

    public final TimestampColumn dvaiApprovalDueDate = createTimestampColumn(ColumnMetadata.named("DVAI_Approval_Due_Date").withIndex(51));

    /**
     * A Boolean column followed by a timestamp column at 53. They are separate columns with no
     * link in this class.
     */
    public final BooleanColumn dvaiOverDueNotificationSent = createBooleanColumn(ColumnMetadata.named("DVAI_OverDue_Notification_Sent").withIndex(52));

    public final TimestampColumn dvaiODueNotificationSentAt = createTimestampColumn(ColumnMetadata.named("DVAIODue_Notification_Sent_At").withIndex(53));

    public final BooleanColumn dvaiCondApprovalAllowed = createBooleanColumn(ColumnMetadata.named("DVAI_Cond_Approval_Allowed").withIndex(54));

    /**
     * The single PUGR_ column, a string, at the last position, 55.
     */
    public final StringColumn pugrAssignedToGroup = createStringColumn(ColumnMetadata.named("PUGR_Assigned_To_Group").withIndex(55));

    /**
     * Aliased instance for a query that uses the view more than once. The alias is passed before
     * the columns are built.
     */
    public QUserToDoListQView(String alias) {
        super(QUserToDoListQView.class, alias, TABLE_NAME);
    }

    /**
     * Used by TABLE, and passes only the class and TABLE_NAME.
     */
    public QUserToDoListQView() {
        super(QUserToDoListQView.class, TABLE_NAME);
    }

}
