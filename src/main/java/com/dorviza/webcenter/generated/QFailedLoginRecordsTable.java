/*
 * Maps the Failed_Login_Records table for QueryDSL SQL queries. Each public final field is a typed
 * column, built by a base-class factory from the Java field name and a ColumnMetadata. The
 * metadata gives the database column name, its 1-based position, an optional size, and whether it
 * is marked notNull. These fields are set up in declaration order on each construction, after the
 * base constructor has returned. TABLE holds a shared default instance, and the alias constructor
 * builds others.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

public class QFailedLoginRecordsTable extends QDSLWebcenterTable<QFailedLoginRecordsTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Failed_Login_Records";
	/**
	 * This is created during static initialization. TABLE_NAME is a compile-time constant, so it
	 * already has its value when this constructor runs.
	 */
	public static final QFailedLoginRecordsTable TABLE = new QFailedLoginRecordsTable();

	public final ObjectIDColumn id = createObjectIDColumn("id",
			ColumnMetadata.named("Id").notNull().withIndex(1));

	public final TimestampColumn loginTime = createTimestampColumn("loginTime",
			ColumnMetadata.named("Login_Time").notNull().withIndex(2));

	/**
	 * Only User_Name and SSOI_Id lack notNull here, so a row may have neither. User_Name is
	 * declared with a size of 500.
	 */
	public final StringColumn userName = createStringColumn("userName",
			ColumnMetadata.named("User_Name").withSize(500).withIndex(3));

	public final ObjectIDColumn sSOIId = createObjectIDColumn("sSOIId",
			ColumnMetadata.named("SSOI_Id").withIndex(4));

	public final StringColumn loginMethod = createStringColumn("loginMethod",
			ColumnMetadata.named("Login_Method").notNull().withSize(50).withIndex(5));

	public final StringColumn failCause = createStringColumn("failCause",
			ColumnMetadata.named("Fail_Cause").notNull().withSize(50).withIndex(6));

	public final StringColumn iPAddress = createStringColumn("iPAddress",
			ColumnMetadata.named("IP_Address").notNull().withSize(50).withIndex(7));

	public final TimestampColumn lastModified = createTimestampColumn("lastModified",
			ColumnMetadata.named("Last_Modified").notNull().withIndex(8));

	public final BooleanColumn deleted = createBooleanColumn("deleted",
			ColumnMetadata.named("Deleted").withIndex(9));

	/**
	 * Passes the given alias to the base class along with TABLE_NAME. The column fields are then
	 * built for this instance as well.
	 */
	public QFailedLoginRecordsTable(String alias) {
		super(QFailedLoginRecordsTable.class, alias, TABLE_NAME);
	}

	public QFailedLoginRecordsTable() {
		super(QFailedLoginRecordsTable.class, TABLE_NAME);
	}

}
