/*
 * Describes, for QueryDSL SQL queries, the nine columns of the DocTask_Regeneration_Requests
 * table. Each public field ties a Java property name to a database column with its type,
 * nullability, size and position. Queries use the shared TABLE instance, or a new instance built
 * with an alias when one query names the table twice.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.IntColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

/**
 * Column layout of DocTask_Regeneration_Requests, with positions in declaration order.
 */
public class QDocTaskRegenerationRequestTable extends QDSLWebcenterTable<QDocTaskRegenerationRequestTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "DocTask_Regeneration_Requests";
	/**
	 * TABLE_NAME is a constant expression, so its value is already set when this shared instance
	 * is built by the constructor that takes no alias.
	 */
	public static final QDocTaskRegenerationRequestTable TABLE = new QDocTaskRegenerationRequestTable();

	/**
	 * Positions run from 1 to 9 in field order, so a column that is added or moved needs its index
	 * changed too, or the indexes stop following declaration order.
	 */
	public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));
	public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));
	public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));
	public final TimestampColumn createdDate = createTimestampColumn("createdDate", ColumnMetadata.named("Created_Date").notNull().withIndex(4));
	public final ObjectIDColumn creatorID = createObjectIDColumn("creatorID", ColumnMetadata.named("Creator_ID").notNull().withIndex(5));
	/**
	 * Only Name and Status carry a size, 200 and 16 characters. Deleted and Saved_Search are the
	 * only columns not marked not-null.
	 */
	public final StringColumn name = createStringColumn("name", ColumnMetadata.named("Name").notNull().withSize(200).withIndex(6));
	public final ObjectIDColumn savedSearch = createObjectIDColumn("savedSearch", ColumnMetadata.named("Saved_Search").withIndex(7));
	public final StringColumn status = createStringColumn("status", ColumnMetadata.named("Status").notNull().withSize(16).withIndex(8));
	public final IntColumn documentCount = createIntColumn("documentCount", ColumnMetadata.named("DocumentCount").notNull().withIndex(9));

	public QDocTaskRegenerationRequestTable(String alias) {
		super(QDocTaskRegenerationRequestTable.class, alias, TABLE_NAME);
	}

	public QDocTaskRegenerationRequestTable() {
		super(QDocTaskRegenerationRequestTable.class, TABLE_NAME);
	}
}

