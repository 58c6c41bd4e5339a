/*
 * Maps the Project_Docs table for QueryDSL SQL queries, with each field a typed column. A field is
 * built from its Java name and ColumnMetadata holding the database name, a position from 1 to 9 in
 * declaration order, and notNull where required. TABLE is the shared default instance, and the
 * alias constructor creates others.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.ShortColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

public class QProjectDocsTable extends QDSLWebcenterTable<QProjectDocsTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Project_Docs";
	/**
	 * Built during static initialization, which works because TABLE_NAME is a compile-time
	 * constant.
	 */
	public static final QProjectDocsTable TABLE = new QProjectDocsTable();

	public final ObjectIDColumn id = createObjectIDColumn("id",
			ColumnMetadata.named("Id").notNull().withIndex(1));

	public final BooleanColumn deleted = createBooleanColumn("deleted",
			ColumnMetadata.named("Deleted").withIndex(2));

	public final TimestampColumn lastModified = createTimestampColumn("lastModified",
			ColumnMetadata.named("Last_Modified").notNull().withIndex(3));

	public final ObjectIDColumn projectId = createObjectIDColumn("projectId",
			ColumnMetadata.named("Project_Id").notNull().withIndex(4));

	/**
	 * Folder_Id has no notNull, so a document row may carry no folder. Project_Id, Doc_Id and
	 * Version_Id are all required.
	 */
	public final ObjectIDColumn folderId = createObjectIDColumn("folderId",
			ColumnMetadata.named("Folder_Id").withIndex(5));

	public final ObjectIDColumn docId = createObjectIDColumn("docId",
			ColumnMetadata.named("Doc_Id").notNull().withIndex(6));

	public final ObjectIDColumn versionId = createObjectIDColumn("versionId",
			ColumnMetadata.named("Version_Id").notNull().withIndex(7));

	/**
	 * Template_Link and PushThroughStatus are both nullable.
	 */
	public final BooleanColumn templateLink = createBooleanColumn("templateLink",
			ColumnMetadata.named("Template_Link").withIndex(8));

	/**
	 * createSmallIntColumn gives a ShortColumn, whose values lie between -32768 and 32767.
	 */
	public final ShortColumn pushThroughStatus = createSmallIntColumn("pushThroughStatus",
			ColumnMetadata.named("PushThroughStatus").withIndex(9));

	public QProjectDocsTable(String alias) {
		super(QProjectDocsTable.class, alias, TABLE_NAME);
	}

	public QProjectDocsTable() {
		super(QProjectDocsTable.class, TABLE_NAME);
	}

}
