/*
 * Describes the database view Project_WCTask_DocVersionQ as a typed Querydsl path: the class names
 * the view, and each final field maps one column, by exact name and 1-based position, to a typed
 * column wrapper. The fields run from 1 to 50 in five groups: D at 1–13, V at 14–34, PFDV at
 * 35–42, a single DVAI column at 43, and PTDV at 44–50. Each is built by an inherited
 * create*Column helper from a Querydsl ColumnMetadata, and Java runs these initializers in
 * declaration order after the superclass constructor. The PFDV and PTDV column names also appear
 * in the Info view class, but at different positions.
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
 * Query definition for the view Project_WCTask_DocVersionQ
 */
public class QProjectWCTaskDocVersionQView extends WRelationalPath<QProjectWCTaskDocVersionQView> {

	private static final long serialVersionUID = 1L;

	/**
	 * The query table name Project_WCTask_DocVersionQ.
	 */
	public static final String TABLE_NAME = "Project_WCTask_DocVersionQ";

	/**
	 * Single shared instance built without an alias when the class is initialized. Queries that
	 * join the view to itself need a second instance made with the alias constructor.
	 */
	public static final QProjectWCTaskDocVersionQView TABLE = new QProjectWCTaskDocVersionQView();

	/* - Sub-section for directly owned columns */
	public final ObjectIDColumn dID = createObjectIDColumn(ColumnMetadata.named("D_Id").withIndex(1));
	/**
	 * The D columns take positions 1–13. Each withIndex value is unique and increases by one per
	 * field, and the next group continues straight on at 14.
	 */
	public final BooleanColumn dDeleted = createBooleanColumn(ColumnMetadata.named("D_Deleted").withIndex(2));
	public final TimestampColumn dLastModified = createTimestampColumn(ColumnMetadata.named("D_Last_Modified").withIndex(3));
	public final StringColumn dDocName = createStringColumn(ColumnMetadata.named("D_DocName").withIndex(4));
	public final StringColumn dDescription = createStringColumn(ColumnMetadata.named("D_Description").withIndex(5));
	public final ObjectIDColumn dCheckedOwnerID = createObjectIDColumn(
		ColumnMetadata.named("D_Checked_Owner_Id").withIndex(6));
	public final TimestampColumn dCheckedTS = createTimestampColumn(ColumnMetadata.named("D_Checked_TS").withIndex(7));
	public final StringColumn dThumbnailUrl = createStringColumn(ColumnMetadata.named("D_Thumbnail_Url").withIndex(8));
	public final ObjectIDColumn dThumbnailFPID = createObjectIDColumn(
		ColumnMetadata.named("D_Thumbnail_FP_ID").withIndex(9));
	/**
	 * The version index and revision counters are small-integer columns, so they are read as
	 * ShortColumn.
	 */
	public final ShortColumn dLastVersionIndex = createSmallIntColumn(
		ColumnMetadata.named("D_Last_Version_Index").withIndex(10));
	public final BooleanColumn dIsUrl = createBooleanColumn(ColumnMetadata.named("D_IsUrl").withIndex(11));
	public final StringColumn dURLName = createStringColumn(ColumnMetadata.named("D_URLName").withIndex(12));
	public final ShortColumn dLastRevision = createSmallIntColumn(ColumnMetadata.named("D_last_revision").withIndex(13));
	/**
	 * The V columns fill positions 14 through 34. Adding a field inside this run would mean
	 * renumbering every later index, through 50.
	 */
	public final ObjectIDColumn vID = createObjectIDColumn(ColumnMetadata.named("V_Id").withIndex(14));
	public final BooleanColumn vDeleted = createBooleanColumn(ColumnMetadata.named("V_Deleted").withIndex(15));
	public final TimestampColumn vLastModified = createTimestampColumn(ColumnMetadata.named("V_Last_Modified").withIndex(16));
	public final ObjectIDColumn vDocID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Id").withIndex(17));
	public final StringColumn vEncodedName = createStringColumn(ColumnMetadata.named("V_Encoded_Name").withIndex(18));
	public final ObjectIDColumn vDocDataFPID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Data_FP_ID").withIndex(19));
	public final StringColumn vComments = createStringColumn(ColumnMetadata.named("V_Comments").withIndex(20));
	public final ObjectIDColumn vCategoryID = createObjectIDColumn(ColumnMetadata.named("V_Category_Id").withIndex(21));
	public final ObjectIDColumn vAuthorID = createObjectIDColumn(ColumnMetadata.named("V_Author_Id").withIndex(22));
	public final TimestampColumn vCreatedDate = createTimestampColumn(ColumnMetadata.named("V_Created_Date").withIndex(23));
	public final StringColumn vRomd = createStringColumn(ColumnMetadata.named("V_Romd").withIndex(24));
	public final ObjectIDColumn vRomdDataFPID = createObjectIDColumn(ColumnMetadata.named("V_ROMD_Data_FP_ID").withIndex(25));
	public final ShortColumn vVersionCounter = createSmallIntColumn(ColumnMetadata.named("V_Version_counter").withIndex(26));
	public final ObjectIDColumn vDocTypeID = createObjectIDColumn(ColumnMetadata.named("V_doc_type_id").withIndex(27));
	public final StringColumn vOrigFileName = createStringColumn(ColumnMetadata.named("V_Orig_file_name").withIndex(28));
	public final ShortColumn vPDFProofing = createSmallIntColumn(ColumnMetadata.named("V_PDF_proofing").withIndex(29));
	/**
	 * The file size is the only DoubleColumn in either view class.
	 */
	public final DoubleColumn vFileSize = createDoubleColumn(ColumnMetadata.named("V_File_Size").withIndex(30));
	public final ObjectIDColumn vAppStatusID = createObjectIDColumn(ColumnMetadata.named("V_App_Status_ID").withIndex(31));
	public final ShortColumn vAppCycle = createSmallIntColumn(ColumnMetadata.named("V_App_Cycle").withIndex(32));
	public final ShortColumn vRevision = createSmallIntColumn(ColumnMetadata.named("V_Revision").withIndex(33));
	public final BooleanColumn vView3D = createBooleanColumn(ColumnMetadata.named("V_View3D").withIndex(34));
	/**
	 * These PFDV names are the same as in the Info view, but the positions differ. PFDV_Id, for
	 * example, is at 1 there and at 35 here, so an index copied between the two classes would
	 * point at a different column.
	 */
	public final ObjectIDColumn pfdvID = createObjectIDColumn(ColumnMetadata.named("PFDV_Id").withIndex(35));
	public final BooleanColumn pfdvDeleted = createBooleanColumn(ColumnMetadata.named("PFDV_Deleted").withIndex(36));
	public final TimestampColumn pfdvLastModified = createTimestampColumn(
		ColumnMetadata.named("PFDV_Last_Modified").withIndex(37));
	public final ObjectIDColumn pfdvProjectID = createObjectIDColumn(ColumnMetadata.named("PFDV_Project_Id").withIndex(38));
	public final ObjectIDColumn pfdvFolderID = createObjectIDColumn(ColumnMetadata.named("PFDV_Folder_Id").withIndex(39));
	public final ObjectIDColumn pfdvDocID = createObjectIDColumn(ColumnMetadata.named("PFDV_Doc_Id").withIndex(40));
	public final ObjectIDColumn pfdvVersionID = createObjectIDColumn(ColumnMetadata.named("PFDV_Version_Id").withIndex(41));
	public final BooleanColumn pfdvTemplateLink = createBooleanColumn(
		ColumnMetadata.named("PFDV_Template_Link").withIndex(42));
	/**
	 * A single DVAI column at 43, between the PFDV and PTDV groups. It is typed as ObjectIDColumn.
	 */
	public final ObjectIDColumn dvaiApprovalState = createObjectIDColumn(
		ColumnMetadata.named("DVAI_ApprovalState").withIndex(43));
	/**
	 * The PTDV columns run from 44 to 50, with the same names and casing as positions 9–15 in the
	 * Info view.
	 */
	public final ObjectIDColumn ptdvID = createObjectIDColumn(ColumnMetadata.named("PTDV_ID").withIndex(44));
	public final BooleanColumn ptdvDeleted = createBooleanColumn(ColumnMetadata.named("PTDV_deleted").withIndex(45));
	public final TimestampColumn ptdvLastModified = createTimestampColumn(
		ColumnMetadata.named("PTDV_Last_Modified").withIndex(46));
	public final ObjectIDColumn ptdvProjectID = createObjectIDColumn(ColumnMetadata.named("PTDV_Project_ID").withIndex(47));
	public final ObjectIDColumn ptdvTaskID = createObjectIDColumn(ColumnMetadata.named("PTDV_Task_ID").withIndex(48));
	public final ObjectIDColumn ptdvDocVersionID = createObjectIDColumn(ColumnMetadata.named("PTDV_doc_version_ID").withIndex(49));
	/**
	 * The last column is at 50. A new one would take 51.
	 */
	public final StringColumn ptdvTaskName = createStringColumn(ColumnMetadata.named("PTDV_Task_Name").withIndex(50));
	/* - End of Sub-section */

	public QProjectWCTaskDocVersionQView() {
		// Hands over the class and view name. The column fields are created only after this call
		// returns.
		super(QProjectWCTaskDocVersionQView.class, TABLE_NAME);
	}

	/**
	 * Also passes the caller's alias. Every instance, aliased or not, creates its own column
	 * fields.
	 */
	public QProjectWCTaskDocVersionQView(final String alias) {
		super(QProjectWCTaskDocVersionQView.class, alias, TABLE_NAME);
	}
}
