/*
 * Describes the relation named Project_DocVersion_ApprovalQ as a typed query path. It has 49 final
 * column objects, each made from a column name and a 1-based position by factory methods inherited
 * from WRelationalPath. The columns fall into prefix groups, in order: AT_ (1), D_ (2 to 14), PD_
 * (15 to 21), DVAI_ (22 to 29) and V_ (30 to 49). Instance field initializers run in textual order
 * after the base constructor, so each column's position matches its place in the source. Callers
 * reuse TABLE or build an aliased instance.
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

public class QProjectDocVersionApprovalQView extends WRelationalPath<QProjectDocVersionApprovalQView> {

	/**
	 * Java serialization checks this value when a serialized instance is read back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Passed unchanged to the base constructor by both constructors. As a compile-time constant it
	 * is set before TABLE is built.
	 */
	public static final String TABLE_NAME = "Project_DocVersion_ApprovalQ";
	/**
	 * Shared default instance with no alias, made once when the class is initialized.
	 */
	public static final QProjectDocVersionApprovalQView TABLE = new QProjectDocVersionApprovalQView();

	/**
	 * A lone AT_ column holds position 1, ahead of every group, so all later positions are shifted
	 * by one relative to their group.
	 */
	public final ShortColumn atDisplayOrder = createSmallIntColumn(ColumnMetadata.named("AT_Display_Order").withIndex(1));
	/**
	 * D_DocName takes index 2, before D_Id at 3. Unlike the PD_, DVAI_ and V_ groups, the D_ group
	 * does not open with its Id column.
	 */
	public final StringColumn dDocName = createStringColumn(ColumnMetadata.named("D_DocName").withIndex(2));
	public final ObjectIDColumn dID = createObjectIDColumn(ColumnMetadata.named("D_Id").withIndex(3));
	public final BooleanColumn dDeleted = createBooleanColumn(ColumnMetadata.named("D_Deleted").withIndex(4));
	public final TimestampColumn dLastModified = createTimestampColumn(ColumnMetadata.named("D_Last_Modified").withIndex(5));
	public final StringColumn dDescription = createStringColumn(ColumnMetadata.named("D_Description").withIndex(6));
	public final ObjectIDColumn dCheckedOwnerID = createObjectIDColumn(ColumnMetadata.named("D_Checked_Owner_Id").withIndex(7));
	public final TimestampColumn dCheckedTS = createTimestampColumn(ColumnMetadata.named("D_Checked_TS").withIndex(8));
	public final StringColumn dThumbnailUrl = createStringColumn(ColumnMetadata.named("D_Thumbnail_Url").withIndex(9));
	public final ObjectIDColumn dThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("D_Thumbnail_FP_ID").withIndex(10));
	/**
	 * Several version counters in this view (D_Last_Version_Index, D_last_revision,
	 * V_Version_counter, V_App_Cycle, V_Revision) use ShortColumn via createSmallIntColumn.
	 */
	public final ShortColumn dLastVersionIndex = createSmallIntColumn(ColumnMetadata.named("D_Last_Version_Index").withIndex(11));
	public final BooleanColumn dIsUrl = createBooleanColumn(ColumnMetadata.named("D_IsUrl").withIndex(12));
	public final StringColumn dURLName = createStringColumn(ColumnMetadata.named("D_URLName").withIndex(13));
	public final ShortColumn dLastRevision = createSmallIntColumn(ColumnMetadata.named("D_last_revision").withIndex(14));
	/**
	 * This group is spelled PD_ in upper case, while another view spells it pd_. Each string is
	 * kept exactly as written, so neither spelling may be changed to match the other.
	 */
	public final ObjectIDColumn pdID = createObjectIDColumn(ColumnMetadata.named("PD_Id").withIndex(15));
	public final BooleanColumn pdDeleted = createBooleanColumn(ColumnMetadata.named("PD_Deleted").withIndex(16));
	public final TimestampColumn pdLastModified = createTimestampColumn(ColumnMetadata.named("PD_Last_Modified").withIndex(17));
	public final ObjectIDColumn pdProjectID = createObjectIDColumn(ColumnMetadata.named("PD_Project_Id").withIndex(18));
	public final ObjectIDColumn pdFolderID = createObjectIDColumn(ColumnMetadata.named("PD_Folder_Id").withIndex(19));
	public final ObjectIDColumn pdDocID = createObjectIDColumn(ColumnMetadata.named("PD_Doc_Id").withIndex(20));
	public final ObjectIDColumn pdVersionID = createObjectIDColumn(ColumnMetadata.named("PD_Version_Id").withIndex(21));
	/**
	 * The DVAI_ group, indexes 22 to 29, opens with its own Id, Deleted and Last_Modified, as do
	 * the PD_ and V_ groups.
	 */
	public final ObjectIDColumn dvaiID = createObjectIDColumn(ColumnMetadata.named("DVAI_Id").withIndex(22));
	public final BooleanColumn dvaiDeleted = createBooleanColumn(ColumnMetadata.named("DVAI_Deleted").withIndex(23));
	public final TimestampColumn dvaiLastModified = createTimestampColumn(ColumnMetadata.named("DVAI_Last_Modified").withIndex(24));
	public final ObjectIDColumn dvaiProjectID = createObjectIDColumn(ColumnMetadata.named("DVAI_Project_ID").withIndex(25));
	public final ObjectIDColumn dvaiDocVerID = createObjectIDColumn(ColumnMetadata.named("DVAI_DocVer_ID").withIndex(26));
	/**
	 * DVAI_ApprovalState is an ObjectIDColumn, while DVAI_ApprovalCycleState on the next line is a
	 * ShortColumn. The two are compared against different value types.
	 */
	public final ObjectIDColumn dvaiApprovalState = createObjectIDColumn(ColumnMetadata.named("DVAI_ApprovalState").withIndex(27));
	public final ShortColumn dvaiApprovalCycleState = createSmallIntColumn(ColumnMetadata.named("DVAI_ApprovalCycleState").withIndex(28));
	public final TimestampColumn dvaiApprovalDueDate = createTimestampColumn(ColumnMetadata.named("DVAI_Approval_Due_Date").withIndex(29));
	/**
	 * The V_ group starts here and is the largest, running from 30 to 49.
	 */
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
	public final StringColumn vRomd = createStringColumn(ColumnMetadata.named("V_Romd").withIndex(40));
	public final ObjectIDColumn vRomdDataFPID = createObjectIDColumn(ColumnMetadata.named("V_ROMD_Data_FP_ID").withIndex(41));
	public final ShortColumn vVersionCounter = createSmallIntColumn(ColumnMetadata.named("V_Version_counter").withIndex(42));
	public final ObjectIDColumn vDocTypeID = createObjectIDColumn(ColumnMetadata.named("V_doc_type_id").withIndex(43));
	public final StringColumn vOrigFileName = createStringColumn(ColumnMetadata.named("V_Orig_File_Name").withIndex(44));
	public final ShortColumn vPDFProofing = createSmallIntColumn(ColumnMetadata.named("V_PDF_proofing").withIndex(45));
	/**
	 * The only DoubleColumn in the view, so comparisons on this column use double values.
	 */
	public final DoubleColumn vFileSize = createDoubleColumn(ColumnMetadata.named("V_File_Size").withIndex(46));
	public final ObjectIDColumn vAppStatusID = createObjectIDColumn(ColumnMetadata.named("V_App_Status_ID").withIndex(47));
	public final ShortColumn vAppCycle = createSmallIntColumn(ColumnMetadata.named("V_App_Cycle").withIndex(48));
	/**
	 * Last column, index 49. The shown numbering is gap-free, so an appended column would take 50.
	 */
	public final ShortColumn vRevision = createSmallIntColumn(ColumnMetadata.named("V_Revision").withIndex(49));
	
	/**
	 * Sends the caller's alias, with the class object and TABLE_NAME, to the base constructor. All
	 * 49 column fields are then initialized on this aliased instance.
	 */
	public QProjectDocVersionApprovalQView(String alias) {
		super(QProjectDocVersionApprovalQView.class, alias, TABLE_NAME);
	}

	/**
	 * Builds TABLE; it passes only the class object and TABLE_NAME, with no alias.
	 */
	public QProjectDocVersionApprovalQView() {
		super(QProjectDocVersionApprovalQView.class, TABLE_NAME);
	}

}
