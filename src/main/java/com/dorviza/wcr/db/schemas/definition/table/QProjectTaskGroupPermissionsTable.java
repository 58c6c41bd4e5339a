/*
 * Describes the Project_Task_Group_Permissions table: each row holds a group, a project and four
 * boolean flags, with the project and group columns hard-linked to their tables. A named unique
 * index over project and group allows at most one row per group and project. No default rows are
 * seeded, and getSiteIndex hands the base class the sites column lastProjTaskGroupPermIndex.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import static com.dorviza.wcr.qdsl.core.tables.data.QLink.hardLink;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

@Deprecated public class QProjectTaskGroupPermissionsTable extends QIdTable<QProjectTaskGroupPermissionsTable> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Project_Task_Group_Permissions";
	public static final QProjectTaskGroupPermissionsTable TABLE = new QProjectTaskGroupPermissionsTable();

	/**
	 * Group_Member_Id is declared but, unlike projectId and groupId, gets neither a foreign key
	 * nor an index here.
	 */
	public final ObjectIDColumn groupMemberId = objectIDColumn("Group_Member_Id").build();
	public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();
	public final ObjectIDColumn groupId = objectIDColumn("Group_Id").build();
	/**
	 * The four flags are declared without nullable() and without a default value, so each row
	 * carries an explicit true or false for all of them.
	 */
	public final BooleanColumn step = booleanColumn("Step").build();
	public final BooleanColumn templateStep = booleanColumn("TemplateStep").build();
	public final BooleanColumn fTP = booleanColumn("FTP").build();
	public final BooleanColumn deliverable = booleanColumn("Deliverable").build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastProjTaskGroupPermIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QProjectsTable projects = new QProjectsTable();
		QGroupsTable groups = new QGroupsTable();
		
		return List.of(
					hardLink(projectId, projects.id).build(),
					hardLink(groupId, groups.id).build()
				);
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {
		// Because the index is unique over (projectId, groupId), inserting a second row for the
		// same pair fails at the database instead of adding a duplicate.
		return List.of(
				QIndex.builder("Grouptaskperm").columns(projectId, groupId).unique().build()
				);
	}

	public QProjectTaskGroupPermissionsTable(String alias) {
		super(QProjectTaskGroupPermissionsTable.class, alias, TABLE_NAME);
	}
	public QProjectTaskGroupPermissionsTable() {
		super(QProjectTaskGroupPermissionsTable.class, TABLE_NAME);
	}

}
