/*
 * Maps the File_Pointer table for QueryDSL SQL queries. Each column field is created from a field
 * name plus ColumnMetadata carrying the database name, the position (1 to 9 in declaration order),
 * an optional size, and notNull where set. TABLE is the shared default instance. The alias
 * constructor yields more instances whose fields are rebuilt after the base constructor runs.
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

public class QFilePointerTable extends QDSLWebcenterTable<QFilePointerTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "File_Pointer";
	/**
	 * TABLE_NAME is a constant expression, so it is usable even while this static instance is
	 * being built.
	 */
	public static final QFilePointerTable TABLE = new QFilePointerTable();

	public final ObjectIDColumn id = createObjectIDColumn("id",
			ColumnMetadata.named("ID").notNull().withIndex(1));

	public final BooleanColumn deleted = createBooleanColumn("deleted",
			ColumnMetadata.named("Deleted").withIndex(2));

	public final TimestampColumn lastModified = createTimestampColumn("lastModified",
			ColumnMetadata.named("Last_Modified").notNull().withIndex(3));

	/**
	 * Location_ref keeps its lowercase "ref" in the metadata name. Renaming the field would not
	 * change the column it maps to.
	 */
	public final StringColumn locationRef = createStringColumn("locationRef",
			ColumnMetadata.named("Location_ref").notNull().withSize(256).withIndex(4));

	public final ObjectIDColumn accessorID = createObjectIDColumn("accessorID",
			ColumnMetadata.named("Accessor_ID").notNull().withIndex(5));

	public final StringColumn name = createStringColumn("name",
			ColumnMetadata.named("Name").notNull().withSize(256).withIndex(6));

	/**
	 * createSmallIntColumn returns a ShortColumn, so values fit the 16-bit range -32768 to 32767.
	 * Asset_Type and File_Hash are the nullable columns besides Deleted.
	 */
	public final ShortColumn assetType = createSmallIntColumn("assetType",
			ColumnMetadata.named("Asset_Type").withIndex(7));

	public final StringColumn fileHash = createStringColumn("fileHash",
			ColumnMetadata.named("File_Hash").withSize(64).withIndex(8));

	/**
	 * File_Size is held as a double, which represents whole numbers exactly only up to 2^53
	 * (9,007,199,254,740,992).
	 */
	public final DoubleColumn fileSize = createDoubleColumn("fileSize",
			ColumnMetadata.named("File_Size").notNull().withIndex(9));

	public QFilePointerTable(String alias) {
		super(QFilePointerTable.class, alias, TABLE_NAME);
	}

	public QFilePointerTable() {
		super(QFilePointerTable.class, TABLE_NAME);
	}

}
