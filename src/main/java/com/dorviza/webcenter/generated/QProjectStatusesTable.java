/*
 * Maps the Project_Statuses table for QueryDSL SQL queries as ten typed column fields. Each is
 * built from a field name and ColumnMetadata holding the database name, a position from 1 to 10 in
 * declaration order, an optional size, and notNull where required. TABLE is the shared default
 * instance, and the alias constructor creates further ones.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.ShortColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

public class QProjectStatusesTable extends QDSLWebcenterTable<QProjectStatusesTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Project_Statuses";
	/**
	 * TABLE_NAME is a compile-time constant, so static initialization can pass it while building
	 * this instance.
	 */
	public static final QProjectStatusesTable TABLE = new QProjectStatusesTable();

	public final ObjectIDColumn id = createObjectIDColumn("id",
			ColumnMetadata.named("Id").notNull().withIndex(1));

	public final BooleanColumn deleted = createBooleanColumn("deleted",
			ColumnMetadata.named("Deleted").withIndex(2));

	public final TimestampColumn lastModified = createTimestampColumn("lastModified",
			ColumnMetadata.named("Last_Modified").notNull().withIndex(3));

	/**
	 * Status_Name and Translation_Tag are both required, with declared sizes of 255 and 100.
	 */
	public final StringColumn statusName = createStringColumn("statusName",
			ColumnMetadata.named("Status_Name").notNull().withSize(255).withIndex(4));

	public final StringColumn translationTag = createStringColumn("translationTag",
			ColumnMetadata.named("Translation_Tag").notNull().withSize(100).withIndex(5));

	/**
	 * Icon_URL and Icon_ID below are both nullable, so a status may have neither.
	 */
	public final StringColumn iconURL = createStringColumn("iconURL",
			ColumnMetadata.named("Icon_URL").withSize(256).withIndex(6));

	/**
	 * Display_Order is a required smallint held in a ShortColumn, so it ranges from -32768 to
	 * 32767.
	 */
	public final ShortColumn displayOrder = createSmallIntColumn("displayOrder",
			ColumnMetadata.named("Display_Order").notNull().withIndex(7));

	/**
	 * The database column is named isActiveFlag, the same as the field, and unlike deleted it is
	 * required. It holds the status type: 0 non-active, 1 active, 2 completed, 3 archived.
	 */
	public final ShortColumn isActiveFlag = createSmallIntColumn("isActiveFlag",
			ColumnMetadata.named("isActiveFlag").notNull().withIndex(8));

	/**
	 * Color_RGB is nullable, with a declared size of 7.
	 */
	public final StringColumn colorRGB = createStringColumn("colorRGB",
			ColumnMetadata.named("Color_RGB").withSize(7).withIndex(9));

	public final ObjectIDColumn iconID = createObjectIDColumn("iconID",
			ColumnMetadata.named("Icon_ID").withIndex(10));

	public QProjectStatusesTable(String alias) {
		super(QProjectStatusesTable.class, alias, TABLE_NAME);
	}

	public QProjectStatusesTable() {
		super(QProjectStatusesTable.class, TABLE_NAME);
	}

}
