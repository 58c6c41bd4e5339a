/*
 * Maps the Project_History table for QueryDSL SQL queries. Each field is a typed column made from
 * its Java name and ColumnMetadata, which holds the database name, a position from 1 to 13
 * matching declaration order, an optional size, and notNull where required. These fields are built
 * for every instance once the base constructor returns. TABLE is the shared default instance, and
 * the alias constructor builds others.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

public class QProjectHistoryTable extends QDSLWebcenterTable<QProjectHistoryTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Project_History";
	/**
	 * Created during static initialization; TABLE_NAME, being a compile-time constant, already has
	 * its value then.
	 */
	public static final QProjectHistoryTable TABLE = new QProjectHistoryTable();

	public final ObjectIDColumn id = createObjectIDColumn("id",
			ColumnMetadata.named("Id").notNull().withIndex(1));

	public final BooleanColumn deleted = createBooleanColumn("deleted",
			ColumnMetadata.named("Deleted").withIndex(2));

	public final TimestampColumn lastModified = createTimestampColumn("lastModified",
			ColumnMetadata.named("Last_Modified").notNull().withIndex(3));

	/**
	 * Here Project_id has no notNull, unlike Project_Id in the other project tables, so a history
	 * row may lack a project. Event_id, Operator_id and Event_Date are required.
	 */
	public final ObjectIDColumn projectId = createObjectIDColumn("projectId",
			ColumnMetadata.named("Project_id").withIndex(4));

	/**
	 * The id columns here end in lowercase "id" in the metadata (Event_id, Operator_id). Keep this
	 * spelling as written when mapping them.
	 */
	public final ObjectIDColumn eventId = createObjectIDColumn("eventId",
			ColumnMetadata.named("Event_id").notNull().withIndex(5));

	public final ObjectIDColumn operatorId = createObjectIDColumn("operatorId",
			ColumnMetadata.named("Operator_id").notNull().withIndex(6));

	public final TimestampColumn eventDate = createTimestampColumn("eventDate",
			ColumnMetadata.named("Event_Date").notNull().withIndex(7));

	/**
	 * Old_Value, New_Value and Extra_Info are nullable, and each has a declared size of 256.
	 */
	public final StringColumn oldValue = createStringColumn("oldValue",
			ColumnMetadata.named("Old_Value").withSize(256).withIndex(8));

	public final StringColumn newValue = createStringColumn("newValue",
			ColumnMetadata.named("New_Value").withSize(256).withIndex(9));

	public final StringColumn extraInfo = createStringColumn("extraInfo",
			ColumnMetadata.named("Extra_Info").withSize(256).withIndex(10));

	/**
	 * Delegator_Id, DocVersion_ID and Task_ID are all nullable, so a history row may refer to none
	 * of them.
	 */
	public final ObjectIDColumn delegatorId = createObjectIDColumn("delegatorId",
			ColumnMetadata.named("Delegator_Id").withIndex(11));

	public final ObjectIDColumn docVersionID = createObjectIDColumn("docVersionID",
			ColumnMetadata.named("DocVersion_ID").withIndex(12));

	public final ObjectIDColumn taskID = createObjectIDColumn("taskID",
			ColumnMetadata.named("Task_ID").withIndex(13));

	public QProjectHistoryTable(String alias) {
		super(QProjectHistoryTable.class, alias, TABLE_NAME);
	}

	public QProjectHistoryTable() {
		super(QProjectHistoryTable.class, TABLE_NAME);
	}

}
