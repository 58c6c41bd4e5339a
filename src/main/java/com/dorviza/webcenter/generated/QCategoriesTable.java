/*
 * Describes the Categories table for Querydsl SQL queries: each public column field pairs a Java
 * property name with a database column name and its metadata, and queries are built from the
 * shared TABLE instance or from an aliased copy.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BinaryColumn;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

public class QCategoriesTable extends QDSLWebcenterTable<QCategoriesTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Categories";

	/**
	 * Shared instance from the no-argument constructor; create another with a variable when one
	 * query needs the table twice under different aliases.
	 */
	public static final QCategoriesTable TABLE = new QCategoriesTable();

	/**
	 * withIndex numbers the columns 1 to 7 in declaration order, and notNull marks the columns
	 * that must hold a value.
	 */
	public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));
	public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));
	public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));
	public final StringColumn categoryName = createStringColumn("categoryName", ColumnMetadata.named("CategoryName").notNull().withSize(40).withIndex(4));
	public final StringColumn description = createStringColumn("description", ColumnMetadata.named("Description").withSize(250).withIndex(5));
	public final BinaryColumn categoryXML = createBinaryColumn("categoryXML", ColumnMetadata.named("CategoryXML").withIndex(6));
	public final BooleanColumn categoryXMLDirty = createBooleanColumn("categoryXMLDirty", ColumnMetadata.named("CategoryXMLDirty").withIndex(7));

	public QCategoriesTable(String variable) {
		// The literal table name here must stay equal to TABLE_NAME.
		super(QCategoriesTable.class, variable, "Categories");
	}

	public QCategoriesTable() {
		super(QCategoriesTable.class, "Categories");
	}

}
