/*
 * Describes the database view Submitted_ApprovalsQ as a typed query path, so that queries built on
 * the WRelationalPath base can refer to its 77 columns through fields instead of raw names. Each
 * public final field is made by one of the base's column factories from a ColumnMetadata that
 * carries the SQL column name and its 1-based position. The Java type of each field decides how
 * that column's values are typed in expressions. The shared instance TABLE serves plain use, while
 * the String constructor builds further instances that carry a variable name, each with its own
 * set of column objects.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QSubmittedApprovalsQView extends WRelationalPath<QSubmittedApprovalsQView> {

    private static final long serialVersionUID = 1L;
    
    /**
     * Exact view name that both constructors hand to the base. As a compile-time constant it is
     * already set when TABLE is created on the next line during class initialization, so the
     * declaration order of these two fields does not leave TABLE with a null name.
     */
    public static final String TABLE_NAME = "Submitted_ApprovalsQ"; 
    
    /**
     * Created once, when the class is initialized, through the no-argument constructor. Code that
     * needs an instance under its own variable name builds one with the String constructor instead
     * of reusing this one.
     */
    public static final QSubmittedApprovalsQView TABLE = new QSubmittedApprovalsQView();
    
    /**
     * Instance field initializers run after the super constructor returns and in declaration
     * order, so each instance builds its own 77 column objects through its own factory calls. The
     * withIndex values run 1 through 77 with no gaps, in the same order as the fields, so a new
     * column takes index 78. The string given to named, not the Java field name, is the column
     * name, and it must match the view's spelling exactly.
     */
    public final ObjectIDColumn id = createObjectIDColumn(ColumnMetadata.named("Id").withIndex(1));
    public final BooleanColumn deleted = createBooleanColumn(ColumnMetadata.named("Deleted").withIndex(2));
    public final TimestampColumn lastModified = createTimestampColumn(ColumnMetadata.named("Last_Modified").withIndex(3));
    public final ObjectIDColumn docVersionID = createObjectIDColumn(ColumnMetadata.named("DocVersion_Id").withIndex(4));
    public final ObjectIDColumn docID = createObjectIDColumn(ColumnMetadata.named("Doc_Id").withIndex(5));
    public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("Project_Id").withIndex(6));
    public final ObjectIDColumn submittedApprovalStatusID = createObjectIDColumn(ColumnMetadata.named("Submitted_Approval_Status_ID").withIndex(7));
    public final ObjectIDColumn approvalStatus = createObjectIDColumn(ColumnMetadata.named("Approval_Status").withIndex(8));
    public final TimestampColumn submittedDate = createTimestampColumn(ColumnMetadata.named("Submitted_Date").withIndex(9));
    public final StringColumn approvalComment = createStringColumn(ColumnMetadata.named("Approval_Comment").withIndex(10));
    public final TextColumn reasonsForRejection = createTextColumn(ColumnMetadata.named("ReasonsForRejection").withIndex(11));
    public final ObjectIDColumn userID = createObjectIDColumn(ColumnMetadata.named("User_ID").withIndex(12));
    public final ObjectIDColumn delegateID = createObjectIDColumn(ColumnMetadata.named("Delegate_ID").withIndex(13));
    public final ObjectIDColumn groupID = createObjectIDColumn(ColumnMetadata.named("Group_ID").withIndex(14));
    public final ObjectIDColumn approverID = createObjectIDColumn(ColumnMetadata.named("Approver_ID").withIndex(15));
    public final ObjectIDColumn approverGroupID = createObjectIDColumn(ColumnMetadata.named("Approver_Group_ID").withIndex(16));
    public final ObjectIDColumn forwardedApproverID = createObjectIDColumn(ColumnMetadata.named("Forwarded_Approver_ID").withIndex(17));
    /**
     * createSmallIntColumn hands back a ShortColumn, so every column made with it is typed as
     * ShortColumn. Fields made with createIntColumn, such as dvaiDueDateOffset at index 75, get
     * IntColumn instead.
     */
    public final ShortColumn versionPageIndex = createSmallIntColumn(ColumnMetadata.named("VersionPageIndex").withIndex(18));
    public final ObjectIDColumn stageID = createObjectIDColumn(ColumnMetadata.named("Stage_ID").withIndex(19));
    public final StringColumn stageName = createStringColumn(ColumnMetadata.named("Stage_Name").withIndex(20));
    public final ShortColumn stageCounter = createSmallIntColumn(ColumnMetadata.named("Stage_Counter").withIndex(21));
    public final StringColumn copiedFrom = createStringColumn(ColumnMetadata.named("CopiedFrom").withIndex(22));
    public final ShortColumn copiedFromCounter = createSmallIntColumn(ColumnMetadata.named("CopiedFrom_Counter").withIndex(23));
    public final TimestampColumn copiedFromSubmittedDate = createTimestampColumn(ColumnMetadata.named("CopiedFrom_SubmittedDate").withIndex(24));
    public final ShortColumn signedApproval = createSmallIntColumn(ColumnMetadata.named("Signed_Approval").withIndex(25));
    /**
     * From here on, the SQL names carry prefixes that group the remaining columns: P_ at 26–28, G_
     * at 29, V_ in either case at 30–49, D_ in either case at 50–62, and DVAI at 63–77. The Java
     * fields keep the prefix in lower case, so P_ProjectName becomes pProjectName.
     */
    public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(26));
    public final ObjectIDColumn pStatusID = createObjectIDColumn(ColumnMetadata.named("P_Status_id").withIndex(27));
    public final ShortColumn pIsProjectStatusActive = createSmallIntColumn(ColumnMetadata.named("P_Is_project_status_active").withIndex(28));
    public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(29));
    public final ObjectIDColumn vID = createObjectIDColumn(ColumnMetadata.named("V_Id").withIndex(30));
    public final BooleanColumn vDeleted = createBooleanColumn(ColumnMetadata.named("V_Deleted").withIndex(31));
    public final TimestampColumn vLastModified = createTimestampColumn(ColumnMetadata.named("V_Last_Modified").withIndex(32));
    public final ObjectIDColumn vDocID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Id").withIndex(33));
    public final StringColumn vEncodedName = createStringColumn(ColumnMetadata.named("V_Encoded_Name").withIndex(34));
    public final ObjectIDColumn vDocDataFPID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Data_FP_ID").withIndex(35));
    public final StringColumn vComments = createStringColumn(ColumnMetadata.named("V_Comments").withIndex(36));
    public final ObjectIDColumn vCategoryID = createObjectIDColumn(ColumnMetadata.named("V_Category_Id").withIndex(37));
    public final ObjectIDColumn vAuthorID = createObjectIDColumn(ColumnMetadata.named("V_Author_Id").withIndex(38));
    public final TimestampColumn vCreatedDate = createTimestampColumn(ColumnMetadata.named("V_Created_Date").withIndex(39));
    public final StringColumn vROMD = createStringColumn(ColumnMetadata.named("V_ROMD").withIndex(40));
    public final ObjectIDColumn vRomdDataFPID = createObjectIDColumn(ColumnMetadata.named("V_ROMD_Data_FP_ID").withIndex(41));
    public final ShortColumn vVersionCounter = createSmallIntColumn(ColumnMetadata.named("V_Version_counter").withIndex(42));
    public final ObjectIDColumn vDocTypeID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Type_Id").withIndex(43));
    /**
     * The SQL names at indexes 44, 45, 46 and 47 begin with a lower-case v_, while the Java fields
     * still use the vName form. The string in named keeps the view's own casing.
     */
    public final StringColumn vOrigFileName = createStringColumn(ColumnMetadata.named("v_orig_file_name").withIndex(44));
    public final ShortColumn vPDFProofing = createSmallIntColumn(ColumnMetadata.named("v_PDF_proofing").withIndex(45));
    /**
     * The only DoubleColumn in this view, so v_File_Size is the one column here typed as a double.
     */
    public final DoubleColumn vFileSize = createDoubleColumn(ColumnMetadata.named("v_File_Size").withIndex(46));
    public final ObjectIDColumn vAppStatusID = createObjectIDColumn(ColumnMetadata.named("v_App_Status_ID").withIndex(47));
    public final ShortColumn vAppCycle = createSmallIntColumn(ColumnMetadata.named("V_App_Cycle").withIndex(48));
    public final ShortColumn vRevision = createSmallIntColumn(ColumnMetadata.named("V_Revision").withIndex(49));
    public final StringColumn dDocName = createStringColumn(ColumnMetadata.named("D_DocName").withIndex(50));
    public final ObjectIDColumn dID = createObjectIDColumn(ColumnMetadata.named("D_id").withIndex(51));
    public final BooleanColumn dDeleted = createBooleanColumn(ColumnMetadata.named("D_Deleted").withIndex(52));
    public final TimestampColumn dLastModified = createTimestampColumn(ColumnMetadata.named("d_Last_Modified").withIndex(53));
    public final StringColumn dDescription = createStringColumn(ColumnMetadata.named("d_Description").withIndex(54));
    public final ObjectIDColumn dCheckedOwnerID = createObjectIDColumn(ColumnMetadata.named("D_Checked_Owner_Id").withIndex(55));
    public final TimestampColumn dCheckedTS = createTimestampColumn(ColumnMetadata.named("D_Checked_TS").withIndex(56));
    public final StringColumn dThumbnailUrl = createStringColumn(ColumnMetadata.named("D_Thumbnail_Url").withIndex(57));
    public final ObjectIDColumn dThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("D_Thumbnail_FP_ID").withIndex(58));
    public final ShortColumn dLastVersionIndex = createSmallIntColumn(ColumnMetadata.named("D_Last_Version_Index").withIndex(59));
    public final BooleanColumn dIsUrl = createBooleanColumn(ColumnMetadata.named("D_isUrl").withIndex(60));
    public final StringColumn dUrlName = createStringColumn(ColumnMetadata.named("D_UrlName").withIndex(61));
    public final ShortColumn dLastRevision = createSmallIntColumn(ColumnMetadata.named("D_last_revision").withIndex(62));
    public final ObjectIDColumn dvaiID = createObjectIDColumn(ColumnMetadata.named("DVAI_Id").withIndex(63));
    public final BooleanColumn dvaiDeleted = createBooleanColumn(ColumnMetadata.named("DVAI_Deleted").withIndex(64));
    public final TimestampColumn dvaiLastModified = createTimestampColumn(ColumnMetadata.named("DVAI_Last_Modified").withIndex(65));
    public final ShortColumn dvaiApprovalCycleState = createSmallIntColumn(ColumnMetadata.named("DVAI_ApprovalCycleState").withIndex(66));
    public final ObjectIDColumn dvaiApprovalState = createObjectIDColumn(ColumnMetadata.named("DVAI_ApprovalState").withIndex(67));
    public final TimestampColumn dvaiApprovalDueDate = createTimestampColumn(ColumnMetadata.named("DVAI_Approval_Due_Date").withIndex(68));
    public final BooleanColumn dvaiOverDueNotificationSent = createBooleanColumn(ColumnMetadata.named("DVAI_OverDue_Notification_Sent").withIndex(69));
    /**
     * The field name does not follow the SQL spelling. The column is
     * DVAIODue_Notification_Sent_At, with no underscore after DVAI, and that string is what has to
     * match the view.
     */
    public final TimestampColumn dvaiODueNotificationSentAt = createTimestampColumn(ColumnMetadata.named("DVAIODue_Notification_Sent_At").withIndex(70));
    public final StringColumn dvaiStageName = createStringColumn(ColumnMetadata.named("DVAI_Stage_Name").withIndex(71));
    public final ShortColumn dvaiStageCounter = createSmallIntColumn(ColumnMetadata.named("DVAI_Stage_Counter").withIndex(72));
    public final ShortColumn dvaiCondApprovalAllowed = createSmallIntColumn(ColumnMetadata.named("DVAI_Cond_Approval_Allowed").withIndex(73));
    public final ObjectIDColumn dvaiDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("DVAI_DueDate_Attribute_ID").withIndex(74));
    public final IntColumn dvaiDueDateOffset = createIntColumn(ColumnMetadata.named("DVAI_DueDate_Offset").withIndex(75));
    public final ObjectIDColumn dvaiWorkflowTaskID = createObjectIDColumn(ColumnMetadata.named("DVAI_Workflow_Task_ID").withIndex(76));
    public final IntColumn dvaiNewVersionPinStatus = createIntColumn(ColumnMetadata.named("DVAI_NewVersionPinStatus").withIndex(77));
    
    /**
     * Forwards a caller-chosen variable name to the base, together with this class and TABLE_NAME.
     * All 77 column fields are then created through this new instance rather than shared with
     * TABLE.
     */
    public QSubmittedApprovalsQView(String variable) {
        super(QSubmittedApprovalsQView.class, variable, TABLE_NAME);
    }
    
    /**
     * Builds TABLE. The base gets only the class and TABLE_NAME, with no variable name.
     */
    public QSubmittedApprovalsQView() {
        super(QSubmittedApprovalsQView.class, TABLE_NAME);
    }

}
