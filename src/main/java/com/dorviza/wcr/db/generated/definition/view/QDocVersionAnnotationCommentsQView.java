/*
 * Describes the database view DocVersion_AnnotationCommentsQ as a typed query path whose fields
 * stand for its columns. Each field is created through a create call inherited from
 * WRelationalPath, given the SQL column name and its position. The columns come in three
 * consecutive blocks: DVANNC_ columns at positions 1 to 10, V_ columns at 11 to 30, and U_ columns
 * at 31 to 49. Queries can use the shared TABLE instance, or build a separately named instance
 * with the String constructor when the view appears more than once in one query.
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

public class QDocVersionAnnotationCommentsQView extends WRelationalPath<QDocVersionAnnotationCommentsQView> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * This is a compile-time constant, so it is already set when TABLE below is created during
	 * class initialization.
	 */
	public static final String TABLE_NAME="DocVersion_AnnotationCommentsQ";
	/**
	 * Shared instance built with the no-argument constructor.
	 */
	public static final QDocVersionAnnotationCommentsQView TABLE = new QDocVersionAnnotationCommentsQView(); 
	
	
	/**
	 * Positions run from 1 to 49 without gaps, in declaration order, so a column appended at the
	 * end would take 50. The string given to named must match the view's column name exactly,
	 * since that is the name the query refers to.
	 */
	public final ObjectIDColumn dvanncID=createObjectIDColumn(ColumnMetadata.named("DVANNC_Id").withIndex(1));
	public final BooleanColumn dvanncDeleted=createBooleanColumn(ColumnMetadata.named("DVANNC_Deleted").withIndex(2));
	public final TimestampColumn dvanncLastModified=createTimestampColumn(ColumnMetadata.named("DVANNC_Last_Modified").withIndex(3));
	public final ObjectIDColumn dvanncUserID=createObjectIDColumn(ColumnMetadata.named("DVANNC_User_ID").withIndex(4));
	public final ObjectIDColumn dvanncDelegateID=createObjectIDColumn(ColumnMetadata.named("DVANNC_Delegate_ID").withIndex(5));
	public final ObjectIDColumn dvanncProjectID=createObjectIDColumn(ColumnMetadata.named("DVANNC_Project_ID").withIndex(6));
	public final ObjectIDColumn dvanncDocVerID=createObjectIDColumn(ColumnMetadata.named("DVANNC_DocVer_ID").withIndex(7));
	public final StringColumn dvanncAnnotationFile=createStringColumn(ColumnMetadata.named("DVANNC_Annotation_File").withIndex(8));
	public final StringColumn dvanncAnnotationText=createStringColumn(ColumnMetadata.named("DVANNC_Annotation_Text").withIndex(9));
	/**
	 * The page index uses an IntColumn, while the small whole-number V_ fields below use
	 * ShortColumn. The create call chosen fixes the Java type a query reads back for that column.
	 */
	public final IntColumn dvanncPageIndex=createIntColumn(ColumnMetadata.named("DVANNC_Page_Index").withIndex(10));
	
	//DocVersion 
	public final ObjectIDColumn vID=createObjectIDColumn(ColumnMetadata.named("V_Id").withIndex(11));
	/**
	 * The V_ block continues the numbering without gaps from 11 (vID) to 30 (vRevision).
	 */
	public final BooleanColumn vDeleted=createBooleanColumn(ColumnMetadata.named("V_Deleted").withIndex(12));
	public final TimestampColumn vLastModified=createTimestampColumn(ColumnMetadata.named("V_Last_Modified").withIndex(13));
	public final ObjectIDColumn vDocID=createObjectIDColumn(ColumnMetadata.named("V_Doc_Id").withIndex(14));
	public final StringColumn vEncodedName=createStringColumn(ColumnMetadata.named("V_Encoded_Name").withIndex(15));
	public final ObjectIDColumn vDocDataFPID=createObjectIDColumn(ColumnMetadata.named("V_Doc_Data_FP_ID").withIndex(16));
	public final StringColumn vComments=createStringColumn(ColumnMetadata.named("V_Comments").withIndex(17));
	public final ObjectIDColumn vCategoryID=createObjectIDColumn(ColumnMetadata.named("V_Category_Id").withIndex(18));
	public final ObjectIDColumn vAuthorID=createObjectIDColumn(ColumnMetadata.named("V_Author_Id").withIndex(19));
	public final TimestampColumn vCreatedDate=createTimestampColumn(ColumnMetadata.named("V_Created_Date").withIndex(20));
	public final StringColumn vRomd=createStringColumn(ColumnMetadata.named("V_Romd").withIndex(21));
	public final ObjectIDColumn vRomdDataFPID=createObjectIDColumn(ColumnMetadata.named("V_ROMD_Data_FP_ID").withIndex(22));
	/**
	 * createSmallIntColumn yields a ShortColumn, so this field and vPDFProofing, vAppCycle and
	 * vRevision are read as Java short values, which range from -32768 to 32767.
	 */
	public final ShortColumn vVersionCounter=createSmallIntColumn(ColumnMetadata.named("V_Version_counter").withIndex(23));
	public final ObjectIDColumn vDocTypeID=createObjectIDColumn(ColumnMetadata.named("V_doc_type_id").withIndex(24));
	public final StringColumn vOrigFileName=createStringColumn(ColumnMetadata.named("V_Orig_file_name").withIndex(25));
	public final ShortColumn vPDFProofing=createSmallIntColumn(ColumnMetadata.named("V_PDF_proofing").withIndex(26));
	/**
	 * The file size is a DoubleColumn rather than an integer type, so a query reads it back as a
	 * double.
	 */
	public final DoubleColumn vFileSize=createDoubleColumn(ColumnMetadata.named("V_File_Size").withIndex(27));
	public final ObjectIDColumn vAppStatusID=createObjectIDColumn(ColumnMetadata.named("V_App_Status_ID").withIndex(28));
	public final ShortColumn vAppCycle=createSmallIntColumn(ColumnMetadata.named("V_App_Cycle").withIndex(29));
	public final ShortColumn vRevision=createSmallIntColumn(ColumnMetadata.named("V_Revision").withIndex(30));
	
	// User
	public final ObjectIDColumn uID=createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(31));
	/**
	 * Field names such as uDeleted, uUserName and uActiveUntil match fields in the Doc_ThreadsQ
	 * view class, but the positions differ (uDeleted is 32 here). Each class's positions belong to
	 * its own view and cannot be copied between classes.
	 */
	public final BooleanColumn uDeleted=createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(32));
	public final TimestampColumn uLastModified=createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(33));
	public final StringColumn uUserName=createStringColumn(ColumnMetadata.named("U_UserName").withIndex(34));
	public final StringColumn uPwrd=createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(35));
	public final ObjectIDColumn uLocationID=createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(36));
	public final StringColumn uLastName=createStringColumn(ColumnMetadata.named("U_LastName").withIndex(37));
	
	public final StringColumn uFirstName=createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(38));
	
	
	/**
	 * The contact and access columns from here to position 43 have no counterparts in the U_ block
	 * of the Doc_ThreadsQ view class.
	 */
	public final StringColumn uEmail=createStringColumn(ColumnMetadata.named("U_Email").withIndex(39));
	public final BooleanColumn uGuaranteedAccess=createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(40));
	public final StringColumn uPhoneNumber=createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(41));
	public final StringColumn uMobileNumber=createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(42));
	public final StringColumn uFunction=createStringColumn(ColumnMetadata.named("U_Function").withIndex(43));
	public final TimestampColumn uActiveUntil=createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(44));
	public final BooleanColumn uRegisteredUser=createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(45));
	public final StringColumn uAvatarFilename=createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(46));
	public final ObjectIDColumn uAvatarID=createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(47));
	public final StringColumn uTimezoneID=createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(48));
	/**
	 * Last column; the next free position is 50.
	 */
	public final TimestampColumn uCreationDate=createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(49));
	

	/**
	 * The variable names this instance. Field initializers run only after this super call returns,
	 * so each column is created for a path that already has its class, variable and view name.
	 */
	public QDocVersionAnnotationCommentsQView(String variable) {
		super(QDocVersionAnnotationCommentsQView.class, variable, TABLE_NAME);
	}

	/**
	 * The no-variable form, which the TABLE field uses.
	 */
	public QDocVersionAnnotationCommentsQView() {
		super(QDocVersionAnnotationCommentsQView.class, TABLE_NAME);
	}
}
