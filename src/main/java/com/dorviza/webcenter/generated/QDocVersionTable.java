/*
 * Describes, for QueryDSL SQL queries, the 23 columns of Doc_Version. Each public field ties a
 * Java property to a column with its type, nullability, size and position. The shared TABLE
 * instance covers ordinary queries, and the alias constructor makes another instance when a query
 * needs the table under a second name, as in a self join.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.DoubleColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.ShortColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

/**
 * Column layout of Doc_Version, with positions in declaration order.
 */
public class QDocVersionTable extends QDSLWebcenterTable<QDocVersionTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Doc_Version";
	public static final QDocVersionTable TABLE = new QDocVersionTable();

	/**
	 * Field initializers run in declaration order after the superclass constructor returns, so
	 * each create call acts on a table object whose superclass part is already built.
	 */
	public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));
	public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));
	public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));
	/**
	 * Doc_Id is not-null, so every version row names its document. The other not-null columns are
	 * Id, Last_Modified, Encoded_Name, Author_Id, Created_Date, Version_counter,
	 * upload_doc_type_id, PDF_proofing and View3D.
	 */
	public final ObjectIDColumn docId = createObjectIDColumn("docId", ColumnMetadata.named("Doc_Id").notNull().withIndex(4));
	/**
	 * The text columns Encoded_Name, Comments, Romd and orig_file_name allow 256 characters, and
	 * sourceid allows 64.
	 */
	public final StringColumn encodedName = createStringColumn("encodedName", ColumnMetadata.named("Encoded_Name").notNull().withSize(256).withIndex(5));
	public final StringColumn comments = createStringColumn("comments", ColumnMetadata.named("Comments").withSize(256).withIndex(6));
	public final ObjectIDColumn categoryId = createObjectIDColumn("categoryId", ColumnMetadata.named("Category_Id").withIndex(7));
	public final ObjectIDColumn authorId = createObjectIDColumn("authorId", ColumnMetadata.named("Author_Id").notNull().withIndex(8));
	public final TimestampColumn createdDate = createTimestampColumn("createdDate", ColumnMetadata.named("Created_Date").notNull().withIndex(9));
	public final StringColumn romd = createStringColumn("romd", ColumnMetadata.named("Romd").withSize(256).withIndex(10));
	/**
	 * Version_counter is a smallint read as a short here, while docVersion_approval_info holds its
	 * version_counter as an int column.
	 */
	public final ShortColumn versionCounter = createSmallIntColumn("versionCounter", ColumnMetadata.named("Version_counter").notNull().withIndex(11));
	public final ObjectIDColumn uploadDocTypeId = createObjectIDColumn("uploadDocTypeId", ColumnMetadata.named("upload_doc_type_id").notNull().withIndex(12));
	public final StringColumn origFileName = createStringColumn("origFileName", ColumnMetadata.named("orig_file_name").withSize(256).withIndex(13));
	public final StringColumn sourceid = createStringColumn("sourceid", ColumnMetadata.named("sourceid").withSize(64).withIndex(14));
	public final ShortColumn pDFProofing = createSmallIntColumn("pDFProofing", ColumnMetadata.named("PDF_proofing").notNull().withIndex(15));
	/**
	 * File_Size is the only floating-point column and, unlike the counters, has no not-null mark.
	 */
	public final DoubleColumn fileSize = createDoubleColumn("fileSize", ColumnMetadata.named("File_Size").withIndex(16));
	public final ObjectIDColumn appStatusID = createObjectIDColumn("appStatusID", ColumnMetadata.named("App_Status_ID").withIndex(17));
	public final ShortColumn appCycle = createSmallIntColumn("appCycle", ColumnMetadata.named("App_Cycle").withIndex(18));
	public final ShortColumn revision = createSmallIntColumn("revision", ColumnMetadata.named("Revision").withIndex(19));
	public final BooleanColumn view3D = createBooleanColumn("view3D", ColumnMetadata.named("View3D").notNull().withIndex(20));
	public final ObjectIDColumn delegateId = createObjectIDColumn("delegateId", ColumnMetadata.named("Delegate_Id").withIndex(21));
	public final ObjectIDColumn docDataFPID = createObjectIDColumn("docDataFPID", ColumnMetadata.named("Doc_Data_FP_ID").withIndex(22));
	public final ObjectIDColumn rOMDDataFPID = createObjectIDColumn("rOMDDataFPID", ColumnMetadata.named("ROMD_Data_FP_ID").withIndex(23));

	public QDocVersionTable(String alias) {
		super(QDocVersionTable.class, alias, TABLE_NAME);
	}

	public QDocVersionTable() {
		super(QDocVersionTable.class, TABLE_NAME);
	}
}

