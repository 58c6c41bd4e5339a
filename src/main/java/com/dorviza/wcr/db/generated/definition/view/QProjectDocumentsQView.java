/*
 * Describes the database view Project_DocumentsQ as typed column objects, so queries can name its
 * columns through Java fields instead of string literals. Each public final field is built during
 * construction by one of the inherited create...Column factories, from a ColumnMetadata that
 * carries the exact SQL column name and its 1-based position. The factory chosen (object id,
 * boolean, timestamp, string, small int or double) fixes the Java value type used to read and
 * compare that column. Plain queries use the shared TABLE instance, and the alias constructor
 * yields a separate instance for a query that needs the view under another name. Columns run from
 * 1 to 79 in declaration order, grouped by name prefix.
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

public class QProjectDocumentsQView extends WRelationalPath<QProjectDocumentsQView> {

    /**
     * Fixed so that a serialized instance stays readable after the class is recompiled; otherwise
     * Java computes a value from the class shape, which changes whenever a column field is added
     * or removed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exact view name that both constructors pass to the superclass; as a compile-time constant it
     * is inlined where used, so it is already set when TABLE below is built.
     */
    public static final String TABLE_NAME = "Project_DocumentsQ";
    /**
     * Shared default instance, created once at class initialization with no alias; build an
     * aliased instance instead whenever the view must appear more than once in one query.
     */
    public static final QProjectDocumentsQView TABLE = new QProjectDocumentsQView();

    /**
     * Indexes start at 1 here and rise by one per field in declaration order up to 79, so a new
     * column takes its name exactly as the view spells it and the index of its position.
     */
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(1));

    public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(2));

    public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(3));

    public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(4));

    public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(5));

    public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(6));

    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(7));

    public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(8));

    public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(9));

    public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(10));

    public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(11));

    public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(12));

    public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(13));

    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(14));

    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(15));

    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(16));

    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(17));

    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(18));

    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(19));

    /**
     * The DEL_ group starts at index 20 and repeats several U_ suffixes (Id, UserName, LastName,
     * FirstName, Email, Active_Until, Registered_User), so only the prefix keeps the SQL names and
     * the Java fields of the two groups apart.
     */
    public final ObjectIDColumn delID = createObjectIDColumn(ColumnMetadata.named("DEL_Id").withIndex(20));

    public final StringColumn delUserName = createStringColumn(ColumnMetadata.named("DEL_UserName").withIndex(21));

    public final StringColumn delLastName = createStringColumn(ColumnMetadata.named("DEL_LastName").withIndex(22));

    public final StringColumn delFirstName = createStringColumn(ColumnMetadata.named("DEL_FirstName").withIndex(23));

    public final StringColumn delEmail = createStringColumn(ColumnMetadata.named("DEL_Email").withIndex(24));

    public final TimestampColumn delActiveUntil = createTimestampColumn(ColumnMetadata.named("DEL_Active_Until").withIndex(25));

    public final BooleanColumn delRegisteredUser = createBooleanColumn(ColumnMetadata.named("DEL_Registered_User").withIndex(26));

    /**
     * The F_ columns (indexes 27 to 33) have the same SQL names as the first seven columns of the
     * folders view, but different positions, so an index always belongs to one view and cannot be
     * copied across.
     */
    public final ObjectIDColumn fFolderID = createObjectIDColumn(ColumnMetadata.named("F_Folder_ID").withIndex(27));

    public final BooleanColumn fDeleted = createBooleanColumn(ColumnMetadata.named("F_Deleted").withIndex(28));

    public final TimestampColumn fLastModified = createTimestampColumn(ColumnMetadata.named("F_Last_Modified").withIndex(29));

    public final StringColumn fFolderName = createStringColumn(ColumnMetadata.named("F_FolderName").withIndex(30));

    public final StringColumn fDescription = createStringColumn(ColumnMetadata.named("F_Description").withIndex(31));

    public final StringColumn fThumbnailUrl = createStringColumn(ColumnMetadata.named("F_Thumbnail_Url").withIndex(32));

    public final ObjectIDColumn fThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("F_Thumbnail_FP_ID").withIndex(33));

    public final ObjectIDColumn dID = createObjectIDColumn(ColumnMetadata.named("D_Id").withIndex(34));

    public final BooleanColumn dDeleted = createBooleanColumn(ColumnMetadata.named("D_Deleted").withIndex(35));

    public final TimestampColumn dLastModified = createTimestampColumn(ColumnMetadata.named("D_Last_Modified").withIndex(36));

    public final StringColumn dDocName = createStringColumn(ColumnMetadata.named("D_DocName").withIndex(37));

    public final StringColumn dDescription = createStringColumn(ColumnMetadata.named("D_Description").withIndex(38));

    public final ObjectIDColumn dCheckedOwnerID = createObjectIDColumn(ColumnMetadata.named("D_Checked_Owner_Id").withIndex(39));

    public final TimestampColumn dCheckedTS = createTimestampColumn(ColumnMetadata.named("D_Checked_TS").withIndex(40));

    public final StringColumn dThumbnailUrl = createStringColumn(ColumnMetadata.named("D_Thumbnail_Url").withIndex(41));

    public final ObjectIDColumn dThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("D_Thumbnail_FP_ID").withIndex(42));

    /**
     * Built with createSmallIntColumn but declared as ShortColumn, like every other small-int
     * column in this view, so values are handled as Java short.
     */
    public final ShortColumn dLastVersionIndex = createSmallIntColumn(ColumnMetadata.named("D_Last_Version_Index").withIndex(43));

    public final BooleanColumn dIsUrl = createBooleanColumn(ColumnMetadata.named("D_IsUrl").withIndex(44));

    public final StringColumn dURLName = createStringColumn(ColumnMetadata.named("D_URLName").withIndex(45));

    /**
     * The SQL name keeps its lowercase spelling, and the field name is camel-cased separately;
     * renaming the field never changes the column that is read, only the string passed to named()
     * does.
     */
    public final ShortColumn dLastRevision = createSmallIntColumn(ColumnMetadata.named("D_last_revision").withIndex(46));

    public final ObjectIDColumn vID = createObjectIDColumn(ColumnMetadata.named("V_Id").withIndex(47));

    public final BooleanColumn vDeleted = createBooleanColumn(ColumnMetadata.named("V_Deleted").withIndex(48));

    public final TimestampColumn vLastModified = createTimestampColumn(ColumnMetadata.named("V_Last_Modified").withIndex(49));

    public final ObjectIDColumn vDocID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Id").withIndex(50));

    public final StringColumn vEncodedName = createStringColumn(ColumnMetadata.named("V_Encoded_Name").withIndex(51));

    public final ObjectIDColumn vDocDataFPID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Data_FP_ID").withIndex(52));

    public final StringColumn vComments = createStringColumn(ColumnMetadata.named("V_Comments").withIndex(53));

    public final ObjectIDColumn vCategoryID = createObjectIDColumn(ColumnMetadata.named("V_Category_Id").withIndex(54));

    public final ObjectIDColumn vAuthorID = createObjectIDColumn(ColumnMetadata.named("V_Author_Id").withIndex(55));

    public final ObjectIDColumn vDelegateID = createObjectIDColumn(ColumnMetadata.named("V_Delegate_Id").withIndex(56));

    public final TimestampColumn vCreatedDate = createTimestampColumn(ColumnMetadata.named("V_Created_Date").withIndex(57));

    public final StringColumn vRomd = createStringColumn(ColumnMetadata.named("V_Romd").withIndex(58));

    public final ObjectIDColumn vRomdDataFPID = createObjectIDColumn(ColumnMetadata.named("V_ROMD_Data_FP_ID").withIndex(59));

    /**
     * Mixed-case SQL names such as V_Version_counter and V_doc_type_id must stay exactly as
     * written in named(), whatever the matching field is called.
     */
    public final ShortColumn vVersionCounter = createSmallIntColumn(ColumnMetadata.named("V_Version_counter").withIndex(60));

    public final ObjectIDColumn vDocTypeID = createObjectIDColumn(ColumnMetadata.named("V_doc_type_id").withIndex(61));

    public final StringColumn vOrigFileName = createStringColumn(ColumnMetadata.named("V_Orig_file_name").withIndex(62));

    public final ShortColumn vPDFProofing = createSmallIntColumn(ColumnMetadata.named("V_PDF_proofing").withIndex(63));

    /**
     * V_File_Size is the only floating-point column in this view, read through DoubleColumn rather
     * than an integer type.
     */
    public final DoubleColumn vFileSize = createDoubleColumn(ColumnMetadata.named("V_File_Size").withIndex(64));

    public final ObjectIDColumn vAppStatusID = createObjectIDColumn(ColumnMetadata.named("V_App_Status_ID").withIndex(65));

    public final ShortColumn vAppCycle = createSmallIntColumn(ColumnMetadata.named("V_App_Cycle").withIndex(66));

    public final ShortColumn vRevision = createSmallIntColumn(ColumnMetadata.named("V_Revision").withIndex(67));

    public final BooleanColumn vView3D = createBooleanColumn(ColumnMetadata.named("V_View3D").withIndex(68));

    /**
     * The PFDV_ group (indexes 69 to 77) has its own Project, Folder, Doc and Version id columns,
     * separate from the id columns of the F_, D_ and V_ groups above.
     */
    public final ObjectIDColumn pfdvID = createObjectIDColumn(ColumnMetadata.named("PFDV_Id").withIndex(69));

    public final BooleanColumn pfdvDeleted = createBooleanColumn(ColumnMetadata.named("PFDV_Deleted").withIndex(70));

    public final TimestampColumn pfdvLastModified = createTimestampColumn(ColumnMetadata.named("PFDV_Last_Modified").withIndex(71));

    public final ObjectIDColumn pfdvProjectID = createObjectIDColumn(ColumnMetadata.named("PFDV_Project_Id").withIndex(72));

    public final ObjectIDColumn pfdvFolderID = createObjectIDColumn(ColumnMetadata.named("PFDV_Folder_Id").withIndex(73));

    public final ObjectIDColumn pfdvDocID = createObjectIDColumn(ColumnMetadata.named("PFDV_Doc_Id").withIndex(74));

    public final ObjectIDColumn pfdvVersionID = createObjectIDColumn(ColumnMetadata.named("PFDV_Version_Id").withIndex(75));

    public final BooleanColumn pfdvTemplateLink = createBooleanColumn(ColumnMetadata.named("PFDV_Template_Link").withIndex(76));

    public final ShortColumn pfdvPushThroughStatus = createSmallIntColumn(ColumnMetadata.named("PFDV_PushThrough_Status").withIndex(77));

    /**
     * DVAI_ApprovalState is an object id column, while DVAI_ApprovalCycleState below is a
     * ShortColumn, so the two take different value types despite their similar names; index 79 is
     * the last position.
     */
    public final ObjectIDColumn dvaiApprovalState = createObjectIDColumn(ColumnMetadata.named("DVAI_ApprovalState").withIndex(78));

    public final ShortColumn dvaiApprovalCycleState = createSmallIntColumn(ColumnMetadata.named("DVAI_ApprovalCycleState").withIndex(79));

    /**
     * Passes a caller-chosen alias along with the view name, giving an instance separate from
     * TABLE; each construction creates all 79 column objects again through the field initializers.
     */
    public QProjectDocumentsQView(String alias) {
        super(QProjectDocumentsQView.class, alias, TABLE_NAME);
    }

    /**
     * TABLE is built with this form, which passes only the view name and no alias.
     */
    public QProjectDocumentsQView() {
        super(QProjectDocumentsQView.class, TABLE_NAME);
    }

}
