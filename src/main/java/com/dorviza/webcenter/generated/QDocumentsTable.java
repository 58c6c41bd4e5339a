/*
 * Describes the Documents table for Querydsl-style queries. Each public column field pairs a Java
 * property name with its database column name, nullability, size and position. The shared TABLE
 * instance is built without an alias, and the alias constructor makes another instance for queries
 * that need the table under a different name.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.ShortColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

/**
 * Column layout of Documents, with positions in declaration order.
 */
public class QDocumentsTable extends QDSLWebcenterTable<QDocumentsTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Documents";
	/**
	 * Column fields are instance fields, so every instance, TABLE included, creates its own set of
	 * column objects when it is constructed.
	 */
	public static final QDocumentsTable TABLE = new QDocumentsTable();

	/**
	 * Positions run from 1 to 13 in declaration order, so a new column takes the next index. Only
	 * id, lastModified, docName and isUrl are marked notNull.
	 */
	public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));
	public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));
	public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));
	/**
	 * All four string columns declare a size of 256.
	 */
	public final StringColumn docName = createStringColumn("docName", ColumnMetadata.named("DocName").notNull().withSize(256).withIndex(4));
	public final StringColumn description = createStringColumn("description", ColumnMetadata.named("Description").withSize(256).withIndex(5));
	public final ObjectIDColumn checkedOwnerId = createObjectIDColumn("checkedOwnerId", ColumnMetadata.named("Checked_Owner_Id").withIndex(6));
	public final TimestampColumn checkedTS = createTimestampColumn("checkedTS", ColumnMetadata.named("Checked_TS").withIndex(7));
	public final StringColumn thumbnailUrl = createStringColumn("thumbnailUrl", ColumnMetadata.named("Thumbnail_Url").withSize(256).withIndex(8));
	/**
	 * Small-int database columns are exposed as ShortColumn, and lastRevision below follows the
	 * same pattern.
	 */
	public final ShortColumn lastVersionIndex = createSmallIntColumn("lastVersionIndex", ColumnMetadata.named("Last_Version_Index").withIndex(9));
	public final BooleanColumn isUrl = createBooleanColumn("isUrl", ColumnMetadata.named("isUrl").notNull().withIndex(10));
	public final StringColumn uRLName = createStringColumn("uRLName", ColumnMetadata.named("URLName").withSize(256).withIndex(11));
	public final ShortColumn lastRevision = createSmallIntColumn("lastRevision", ColumnMetadata.named("last_Revision").withIndex(12));
	public final ObjectIDColumn thumbnailFPID = createObjectIDColumn("thumbnailFPID", ColumnMetadata.named("Thumbnail_FP_ID").withIndex(13));

	/**
	 * With an alias, the same table can appear twice in one query, such as a self-join, with each
	 * use under its own name.
	 */
	public QDocumentsTable(String alias) {
		super(QDocumentsTable.class, alias, TABLE_NAME);
	}

	public QDocumentsTable() {
		super(QDocumentsTable.class, TABLE_NAME);
	}
}

