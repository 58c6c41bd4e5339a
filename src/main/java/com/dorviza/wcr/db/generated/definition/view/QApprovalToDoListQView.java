/*
 * Exposes the 28 columns of the Approval_ToDoListQ view as typed QueryDSL-style columns, so
 * queries can select and filter them. Column names carry a group prefix (V_, D_, U_, P_ or DVAI_),
 * and each Java field name keeps that prefix; for example, V_Doc_Id becomes vDocID. As in the
 * other view classes, the WRelationalPath base builds each column from its name and 1-based
 * position. Queries then use TABLE or an aliased instance.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QApprovalToDoListQView extends WRelationalPath<QApprovalToDoListQView> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Approval_ToDoListQ";

	public static final QApprovalToDoListQView TABLE = new QApprovalToDoListQView();

	/**
	 * Positions 1 to 15 hold the V_ group. Keeping the prefix in field names keeps same-suffix
	 * columns from different groups apart, such as vID and dvaiID or vDeleted and dvaiDeleted.
	 */
	public final ObjectIDColumn vID = createObjectIDColumn(ColumnMetadata.named("V_Id").withIndex(1));
	public final BooleanColumn vDeleted = createBooleanColumn(ColumnMetadata.named("V_Deleted").withIndex(2));
	public final TimestampColumn vLastModified = createTimestampColumn(ColumnMetadata.named("V_Last_Modified").withIndex(3));
	public final ObjectIDColumn vDocID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Id").withIndex(4));
	public final StringColumn vEncodedName = createStringColumn(ColumnMetadata.named("V_Encoded_Name").withIndex(5));
	public final ObjectIDColumn vDocDataFPID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Data_FP_ID").withIndex(6));
	public final StringColumn vComments = createStringColumn(ColumnMetadata.named("V_Comments").withIndex(7));
	public final ObjectIDColumn vCategoryID = createObjectIDColumn(ColumnMetadata.named("V_Category_Id").withIndex(8));
	public final ObjectIDColumn vAuthorID = createObjectIDColumn(ColumnMetadata.named("V_Author_Id").withIndex(9));
	public final TimestampColumn vCreatedDate = createTimestampColumn(ColumnMetadata.named("V_Created_Date").withIndex(10));
	public final StringColumn vRomd = createStringColumn(ColumnMetadata.named("V_Romd").withIndex(11));
	public final ObjectIDColumn vRomdDataFPID = createObjectIDColumn(ColumnMetadata.named("V_ROMD_Data_FP_ID").withIndex(12));
	/**
	 * V_Version_counter is a SMALLINT read as a Java short, so its values fall between -32768 and
	 * 32767.
	 */
	public final ShortColumn vVersionCounter = createSmallIntColumn(ColumnMetadata.named("V_Version_counter").withIndex(13));
	public final ObjectIDColumn vDocTypeID = createObjectIDColumn(ColumnMetadata.named("V_doc_type_id").withIndex(14));
	public final StringColumn vOrigFileName = createStringColumn(ColumnMetadata.named("V_Orig_File_Name").withIndex(15));
	/**
	 * Positions 16 to 19 hold the D_ group: two string columns for name and description, and a
	 * thumbnail given both as a URL string and as an object id.
	 */
	public final StringColumn dDocName = createStringColumn(ColumnMetadata.named("D_DocName").withIndex(16));
	public final StringColumn dDescription = createStringColumn(ColumnMetadata.named("D_Description").withIndex(17));
	public final StringColumn dThumbnailUrl = createStringColumn(ColumnMetadata.named("D_Thumbnail_Url").withIndex(18));
	public final ObjectIDColumn dThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("D_Thumbnail_FP_ID").withIndex(19));
	/**
	 * The U_ group adds only its id to the view, and the P_ group adds its id and project name, at
	 * positions 20 to 22.
	 */
	public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(20));
	public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_Id").withIndex(21));
	public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(22));
	public final ObjectIDColumn dvaiID = createObjectIDColumn(ColumnMetadata.named("DVAI_Id").withIndex(23));
	public final BooleanColumn dvaiDeleted = createBooleanColumn(ColumnMetadata.named("DVAI_Deleted").withIndex(24));
	public final TimestampColumn dvaiLastModified = createTimestampColumn(ColumnMetadata.named("DVAI_Last_Modified").withIndex(25));
	/**
	 * The two approval state columns have different types. DVAI_ApprovalCycleState is a SMALLINT
	 * code read as a short, while DVAI_ApprovalState is an object id, so a comparison against it
	 * takes an id value rather than a number.
	 */
	public final ShortColumn dvaiApprovalCycleState = createSmallIntColumn(ColumnMetadata.named("DVAI_ApprovalCycleState").withIndex(26));
	public final ObjectIDColumn dvaiApprovalState = createObjectIDColumn(ColumnMetadata.named("DVAI_ApprovalState").withIndex(27));
	public final TimestampColumn dvaiApprovalDueDate = createTimestampColumn(ColumnMetadata.named("DVAI_Approval_Due_Date").withIndex(28));

	/**
	 * The alias constructor gives a second, independently named instance, which is needed when
	 * this view is joined to itself. The no-argument constructor is the one used to build TABLE.
	 */
	public QApprovalToDoListQView(String alias) {
		super(QApprovalToDoListQView.class, alias, TABLE_NAME);
	}

	public QApprovalToDoListQView() {
		super(QApprovalToDoListQView.class, TABLE_NAME);
	}
}
