/*
 * Describes the Project_Group_Members table for the query layer. It has four ID columns on top of
 * those inherited from QIdTable, a set of indexes over them, and hard links to the projects,
 * groups and users tables. Callers share the static TABLE instance, or use the alias constructor
 * for separately named copies. indices and foreignKeys build fresh lists on every call, and
 * defaultData supplies no seed rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QProjectGroupMembersTable extends QIdTable<QProjectGroupMembersTable> {
	
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Project_Group_Members";
	/**
	 * TABLE_NAME is a compile-time constant, so it already holds its value when this shared
	 * instance is built during class initialisation.
	 */
	public static final QProjectGroupMembersTable TABLE = new QProjectGroupMembersTable();
	
	public QProjectGroupMembersTable(String alias) {
		super(QProjectGroupMembersTable.class, alias, TABLE_NAME);
	}

	public QProjectGroupMembersTable() {
		super(QProjectGroupMembersTable.class, TABLE_NAME);
	}
	
	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		// Each of these tables returns a different column of the sites table here. Reusing a
		// column when adding a table would pair two tables with the same one.
		return sites.lastProjGrpIndex;
	}
	
	public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();
	public final ObjectIDColumn groupId = objectIDColumn("Group_Id").build();
	/**
	 * Role and assignee are both nullable, so a membership row can be stored without either.
	 */
	public final ObjectIDColumn roleID = objectIDColumn("Role_ID").nullable().build();
	public final ObjectIDColumn assigneeID = objectIDColumn("Assignee_ID").nullable().build();

	@Override
	public List<QIndex> indices() {
		// ui_ProjGroupMembersWRole keys only projectId, groupId and roleID, while assigneeID and
		// deleted are merely included. So two rows with the same project, group and role clash
		// even if their assignees or deleted values differ.
		return List.of(
				QIndex.builder("IX_141_PROJECTGROUPMEMBERS2_3").columns(assigneeID, roleID, deleted).build(),
				QIndex.builder("IX_141_PROJECTGROUPMEMBERS1_4").columns(groupId, assigneeID, roleID, deleted).build(),
				QIndex.builder("IX_141_PROJECTGROUPMEMBERS3_5").columns(assigneeID, deleted, id, projectId, roleID).build(),
				QIndex.builder("pgroupm_groupid_index").columns(groupId).build(),
				QIndex.builder("projgroupmembersdeletedindex").columns(deleted).build(),
				QIndex.builder("ui_ProjGroupMembersWRole_21_11").columns(projectId, groupId, roleID)
				.includes(assigneeID, deleted).unique().build(),
				QIndex.builder("IX_GROUPS").columns(groupId).includes(projectId).build()
				);
	}

	@Override
	public List<QLink> foreignKeys() {
		// New unaliased instances are built on each call only to name the target tables of the
		// links.
		QProjectsTable projects = new QProjectsTable();
		QGroupsTable groups = new QGroupsTable();
		QUsersTable users = new QUsersTable();
		return List.of(
                QLink.hardLink(projectId, projects).build(), 
                QLink.hardLink(groupId, groups).build(), 
                QLink.hardLink(roleID, groups).build(),
                QLink.hardLink(assigneeID, users).build()
		);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

}
