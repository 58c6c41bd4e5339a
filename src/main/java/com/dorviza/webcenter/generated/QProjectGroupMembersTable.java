/*
 * Maps the Project_Group_Members table for QueryDSL SQL queries as seven typed column fields. Each
 * is created from a field name plus ColumnMetadata carrying the database name, its position in
 * declaration order and notNull where required. TABLE is the shared default instance, and the
 * alias constructor makes more instances.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

public class QProjectGroupMembersTable extends QDSLWebcenterTable<QProjectGroupMembersTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Project_Group_Members";
	/**
	 * TABLE_NAME is a constant expression, so it is ready when this static field is initialized.
	 */
	public static final QProjectGroupMembersTable TABLE = new QProjectGroupMembersTable();

	public final ObjectIDColumn id = createObjectIDColumn("id",
			ColumnMetadata.named("Id").notNull().withIndex(1));

	public final BooleanColumn deleted = createBooleanColumn("deleted",
			ColumnMetadata.named("Deleted").withIndex(2));

	public final TimestampColumn lastModified = createTimestampColumn("lastModified",
			ColumnMetadata.named("Last_Modified").notNull().withIndex(3));

	public final ObjectIDColumn projectId = createObjectIDColumn("projectId",
			ColumnMetadata.named("Project_Id").notNull().withIndex(4));

	/**
	 * Project_Id and Group_Id are required, so every membership row names both.
	 */
	public final ObjectIDColumn groupId = createObjectIDColumn("groupId",
			ColumnMetadata.named("Group_Id").notNull().withIndex(5));

	/**
	 * Role_ID and Assignee_ID lack notNull, so a membership row may have neither a role nor an
	 * assignee.
	 */
	public final ObjectIDColumn roleID = createObjectIDColumn("roleID",
			ColumnMetadata.named("Role_ID").withIndex(6));

	public final ObjectIDColumn assigneeID = createObjectIDColumn("assigneeID",
			ColumnMetadata.named("Assignee_ID").withIndex(7));

	public QProjectGroupMembersTable(String alias) {
		super(QProjectGroupMembersTable.class, alias, TABLE_NAME);
	}

	public QProjectGroupMembersTable() {
		super(QProjectGroupMembersTable.class, TABLE_NAME);
	}

}
