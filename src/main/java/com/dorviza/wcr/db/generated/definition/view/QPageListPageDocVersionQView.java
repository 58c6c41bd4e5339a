/*
 * Maps a 23-column database view to a typed query path. The first 20 columns share the V_ prefix,
 * and the last three share the PL_Page_ prefix. The column types include object IDs, strings,
 * timestamps, a boolean, short and int counters, and one double, each made by the matching create
 * method of the parent class. Queries use the shared TABLE instance, or build a separately named
 * one with the String constructor when the view appears more than once.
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

public class QPageListPageDocVersionQView extends WRelationalPath<QPageListPageDocVersionQView> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "PageList_Page_DocVersionQ";

	public static final QPageListPageDocVersionQView TABLE = new QPageListPageDocVersionQView();

	/**
	 * Every column passes its exact database name and its position to ColumnMetadata. The
	 * positions run from 1 to 23 without gaps, in declaration order, so a new column should be
	 * appended with index 24.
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
	 * createSmallIntColumn returns a ShortColumn, so values in this column are read as Java short.
	 * Java short holds -32768 to 32767; a value outside that range cannot be held in a short. The
	 * same applies to the other ShortColumn fields below.
	 */
	public final ShortColumn vVersionCounter = createSmallIntColumn(ColumnMetadata.named("V_Version_counter").withIndex(13));

	public final ObjectIDColumn vDocTypeID = createObjectIDColumn(ColumnMetadata.named("V_doc_type_id").withIndex(14));

	public final StringColumn vOrigFileName = createStringColumn(ColumnMetadata.named("V_Orig_file_name").withIndex(15));

	public final ShortColumn vPDFProofing = createSmallIntColumn(ColumnMetadata.named("V_PDF_proofing").withIndex(16));

	/**
	 * The only double column in the view. Comparisons on it use floating-point values rather than
	 * whole numbers.
	 */
	public final DoubleColumn vFileSize = createDoubleColumn(ColumnMetadata.named("V_File_Size").withIndex(17));

	public final ObjectIDColumn vAppStatusID = createObjectIDColumn(ColumnMetadata.named("V_App_Status_ID").withIndex(18));

	public final ShortColumn vAppCycle = createSmallIntColumn(ColumnMetadata.named("V_App_Cycle").withIndex(19));

	public final ShortColumn vRevision = createSmallIntColumn(ColumnMetadata.named("V_Revision").withIndex(20));

	/**
	 * From here on, the column names switch from the V_ prefix to the PL_Page_ prefix. Although
	 * the name reads like a status, this column is typed as an object ID rather than a string or
	 * number.
	 */
	public final ObjectIDColumn pLPageApprovalStatus = createObjectIDColumn(ColumnMetadata.named("PL_Page_Approval_Status").withIndex(21));

	public final StringColumn pLPagePagename = createStringColumn(ColumnMetadata.named("PL_Page_Pagename").withIndex(22));

	/**
	 * Unlike the ShortColumn counters above, this column is created as an IntColumn, so it uses
	 * the full Java int range.
	 */
	public final IntColumn pLPageVersionIndex = createIntColumn(ColumnMetadata.named("PL_Page_versionIndex").withIndex(23));

	/**
	 * The variable given here names this instance separately from TABLE. Two instances are needed
	 * when one query joins the view with itself.
	 */
	public QPageListPageDocVersionQView(String variable) {
		super(QPageListPageDocVersionQView.class, variable, TABLE_NAME);
	}

	public QPageListPageDocVersionQView() {
		super(QPageListPageDocVersionQView.class, TABLE_NAME);
	}
}
