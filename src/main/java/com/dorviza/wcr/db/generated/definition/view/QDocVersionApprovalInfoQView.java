/*
 * Describes the columns of the database view named by TABLE_NAME as typed QueryDSL column paths,
 * so queries can select and filter its rows without raw SQL. Each public field is one view column,
 * built from a name and a 1-based index through the inherited create*Column helpers. The two
 * constructors differ only in whether an alias is passed to WRelationalPath. The shared static
 * TABLE instance serves unaliased queries, and aliased instances serve the same view more than
 * once in a query.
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
 * Field initializers run after the super(...) call in either constructor returns, so every column
 * below is created against the path that WRelationalPath has already set up.
 */
public class QDocVersionApprovalInfoQView extends WRelationalPath<QDocVersionApprovalInfoQView> {
	private static final long serialVersionUID = 1L;

	/**
	 * This string is the SQL identifier for the view and is passed to every constructor, so it
	 * must match the database object's name exactly.
	 */
	public static final String TABLE_NAME = "DocVersion_ApprovalInfoQ";
	/**
	 * Shared unaliased instance, built during class initialization; TABLE_NAME is a compile-time
	 * constant, so it is already set when this runs.
	 */
	public static final QDocVersionApprovalInfoQView TABLE = new QDocVersionApprovalInfoQView();

	/**
	 * Indexes run from 1 to 65 with no gaps or repeats in column order; a new column needs the
	 * next free index and a matching column in the view.
	 */
	public final ObjectIDColumn dvaiID = createObjectIDColumn(ColumnMetadata.named("DVAI_Id").withIndex(1));
	public final BooleanColumn dvaiDeleted = createBooleanColumn(ColumnMetadata.named("DVAI_Deleted").withIndex(2));
	public final TimestampColumn dvaiLastModified = createTimestampColumn(ColumnMetadata.named("DVAI_Last_Modified").withIndex(3));
	public final ObjectIDColumn dvaiProjectID = createObjectIDColumn(ColumnMetadata.named("DVAI_Project_ID").withIndex(4));
	public final ObjectIDColumn dvaiDocVerID = createObjectIDColumn(ColumnMetadata.named("DVAI_DocVer_ID").withIndex(5));
	public final ObjectIDColumn dvaiApprovalState = createObjectIDColumn(ColumnMetadata.named("DVAI_ApprovalState").withIndex(6));
	/**
	 * createSmallIntColumn returns a ShortColumn, so SMALLINT columns are read and compared as
	 * Java shorts rather than ints.
	 */
	public final ShortColumn dvaiApprovalCycleState = createSmallIntColumn(ColumnMetadata.named("DVAI_ApprovalCycleState").withIndex(7));
	public final TimestampColumn dvaiApprovalDueDate = createTimestampColumn(ColumnMetadata.named("DVAI_Approval_Due_Date").withIndex(8));
	public final BooleanColumn dvaiOverDueNotificationSent = createBooleanColumn(ColumnMetadata.named("DVAI_OverDue_Notification_Sent").withIndex(9));
	/**
	 * The string passed to named() is the literal SQL column name and must match the view, even
	 * where it breaks the underscore pattern of the Java field name.
	 */
	public final TimestampColumn dvaiODueNotificationSentAt = createTimestampColumn(ColumnMetadata.named("DVAIODue_Notification_Sent_At").withIndex(10));
	public final ShortColumn dvaiCondApprovalAllowed = createSmallIntColumn(ColumnMetadata.named("DVAI_Cond_Approval_Allowed").withIndex(11));
	public final ShortColumn dvaiFwdApprovalLinkAllowed = createSmallIntColumn(ColumnMetadata.named("DVAI_Fwd_Approval_Link_Allowed").withIndex(12));
	public final ShortColumn dvaiKeepFwdAppNewVersion = createSmallIntColumn(ColumnMetadata.named("DVAI_Keep_Fwd_App_New_Version").withIndex(13));
	public final StringColumn dvaiStageName = createStringColumn(ColumnMetadata.named("DVAI_Stage_Name").withIndex(14));
	public final ShortColumn dvaiStageCounter = createSmallIntColumn(ColumnMetadata.named("DVAI_Stage_Counter").withIndex(15));
	public final ObjectIDColumn dvaiDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("DVAI_DueDate_Attribute_ID").withIndex(16));
	public final IntColumn dvaiDueDateOffset = createIntColumn(ColumnMetadata.named("DVAI_DueDate_Offset").withIndex(17));
	public final ObjectIDColumn dvaiWorkflowTaskID = createObjectIDColumn(ColumnMetadata.named("DVAI_Workflow_Task_ID").withIndex(18));
	public final IntColumn dvaiNewVersionPinStatus = createIntColumn(ColumnMetadata.named("DVAI_NewVersionPinStatus").withIndex(19));
	/**
	 * Columns 20 to 39 carry the V_ prefix, and the DVAI_ group above includes dvaiDocVerID at
	 * index 5.
	 */
	public final ObjectIDColumn vID = createObjectIDColumn(ColumnMetadata.named("V_Id").withIndex(20));
	public final BooleanColumn vDeleted = createBooleanColumn(ColumnMetadata.named("V_Deleted").withIndex(21));
	public final TimestampColumn vLastModified = createTimestampColumn(ColumnMetadata.named("V_Last_Modified").withIndex(22));
	public final ObjectIDColumn vDocID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Id").withIndex(23));
	public final StringColumn vEncodedName = createStringColumn(ColumnMetadata.named("V_Encoded_Name").withIndex(24));
	public final ObjectIDColumn vDocDataFPID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Data_FP_ID").withIndex(25));
	public final StringColumn vComments = createStringColumn(ColumnMetadata.named("V_Comments").withIndex(26));
	public final ObjectIDColumn vCategoryID = createObjectIDColumn(ColumnMetadata.named("V_Category_Id").withIndex(27));
	public final ObjectIDColumn vAuthorID = createObjectIDColumn(ColumnMetadata.named("V_Author_Id").withIndex(28));
	public final TimestampColumn vCreatedDate = createTimestampColumn(ColumnMetadata.named("V_Created_Date").withIndex(29));
	public final StringColumn vRomd = createStringColumn(ColumnMetadata.named("V_Romd").withIndex(30));
	public final ObjectIDColumn vRomdDataFPID = createObjectIDColumn(ColumnMetadata.named("V_ROMD_Data_FP_ID").withIndex(31));
	public final ShortColumn vVersionCounter = createSmallIntColumn(ColumnMetadata.named("V_Version_counter").withIndex(32));
	public final ObjectIDColumn vDocTypeID = createObjectIDColumn(ColumnMetadata.named("V_doc_type_id").withIndex(33));
	public final StringColumn vOrigFileName = createStringColumn(ColumnMetadata.named("V_Orig_file_name").withIndex(34));
	public final ShortColumn vPDFProofing = createSmallIntColumn(ColumnMetadata.named("V_PDF_proofing").withIndex(35));
	/**
	 * The only DoubleColumn in this view, so file-size comparisons use double values rather than
	 * integer ones.
	 */
	public final DoubleColumn vFileSize = createDoubleColumn(ColumnMetadata.named("V_File_Size").withIndex(36));
	public final ObjectIDColumn vAppStatusID = createObjectIDColumn(ColumnMetadata.named("V_App_Status_ID").withIndex(37));
	public final ShortColumn vAppCycle = createSmallIntColumn(ColumnMetadata.named("V_App_Cycle").withIndex(38));
	public final ShortColumn vRevision = createSmallIntColumn(ColumnMetadata.named("V_Revision").withIndex(39));
	/**
	 * Columns 40 to 58 carry the U_ prefix, and each becomes a separate field of its own type, in
	 * the same way as the groups above.
	 */
	public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(40));
	public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(41));
	public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(42));
	public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(43));
	public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(44));
	public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(45));
	public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(46));
	public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(47));
	public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(48));
	public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(49));
	public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(50));
	public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(51));
	public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(52));
	public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(53));
	public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(54));
	public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(55));
	public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(56));
	public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(57));
	public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(58));
	/**
	 * The last seven columns, 59 to 65, carry the DEL_ prefix and repeat a subset of the U_ column
	 * kinds under different SQL names.
	 */
	public final ObjectIDColumn delID = createObjectIDColumn(ColumnMetadata.named("DEL_Id").withIndex(59));
	public final StringColumn delUserName = createStringColumn(ColumnMetadata.named("DEL_UserName").withIndex(60));
	public final StringColumn delFirstName = createStringColumn(ColumnMetadata.named("DEL_FirstName").withIndex(61));
	public final StringColumn delLastName = createStringColumn(ColumnMetadata.named("DEL_LastName").withIndex(62));
	public final StringColumn delEmail = createStringColumn(ColumnMetadata.named("DEL_Email").withIndex(63));
	public final TimestampColumn delActiveUntil = createTimestampColumn(ColumnMetadata.named("DEL_Active_Until").withIndex(64));
	public final BooleanColumn delRegisteredUser = createBooleanColumn(ColumnMetadata.named("DEL_Registered_User").withIndex(65));

	/**
	 * Create a DocVersion_ApprovalInfoQ view object with an alias.
	 * 
	 * @param alias the alias for the view.
	 */
	public QDocVersionApprovalInfoQView(String alias) {
		// Passes the alias together with TABLE_NAME, so two instances with different aliases can
		// reference the same view in one query, for example in a self-join.
		super(QDocVersionApprovalInfoQView.class, alias, TABLE_NAME);
	}

	/**
	 * Create a DocVersion_ApprovalInfoQ view object.
	 * 
	 */
	public QDocVersionApprovalInfoQView() {
		// Passes no alias, which leaves alias handling to WRelationalPath; TABLE is built through
		// this constructor.
		super(QDocVersionApprovalInfoQView.class, TABLE_NAME);
	}
}
