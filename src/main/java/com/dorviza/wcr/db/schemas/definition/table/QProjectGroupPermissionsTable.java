/*
 * Describes the Project_Group_Permissions table. Each row points at a project group membership and
 * also stores its own project and group IDs, each hard-linked to its table. The rest of the row is
 * eight boolean columns and two short columns that default to 0. As with the other tables here,
 * getSiteIndex names this table's sites column, and indices and foreignKeys return fresh lists.
 * defaultData seeds nothing.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QProjectGroupPermissionsTable extends QIdTable<QProjectGroupPermissionsTable> {
	
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Project_Group_Permissions";
	/**
	 * Built during class initialisation from the constant TABLE_NAME; shared by callers that need
	 * no alias.
	 */
	public static final QProjectGroupPermissionsTable TABLE = new QProjectGroupPermissionsTable();
	
	public QProjectGroupPermissionsTable(String alias) {
		super(QProjectGroupPermissionsTable.class, alias, TABLE_NAME);
	}

	public QProjectGroupPermissionsTable() {
		super(QProjectGroupPermissionsTable.class, TABLE_NAME);
	}

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastProjGroupPermIndex;
	}
	
	/**
	 * groupMemberId refers to a Project_Group_Members row, while projectId and groupId are stored
	 * alongside it as separate linked columns rather than read through that row.
	 */
	public final ObjectIDColumn groupMemberId = objectIDColumn("Group_Member_Id").build();
	public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();
	public final ObjectIDColumn groupId = objectIDColumn("Group_Id").build();
	public final BooleanColumn v = booleanColumn("V").description("Default value: '1'").build();
	public final BooleanColumn a = booleanColumn("A").build();
	public final BooleanColumn u = booleanColumn("U").build();
	public final BooleanColumn d = booleanColumn("D").build();
	public final BooleanColumn cH = booleanColumn("CH").build();
	public final BooleanColumn dL = booleanColumn("DL").build();
	public final BooleanColumn t = booleanColumn("T").build();
	public final BooleanColumn cA = booleanColumn("CA").build();
	/**
	 * The two short columns default to 0, whereas none of the boolean builders here sets a default
	 * value.
	 */
	public final ShortColumn cB = shortColumn("CB").defaultValue(0).build();
	public final ShortColumn sA = shortColumn("SA").defaultValue(0).build();

	@Override
	public List<QIndex> indices() {
		// The unique index keys projectId, groupId and groupMemberId together, so a second row
		// with the same project, group and member is rejected; deleted is included, not keyed.
		// nui_ProjGroupMemberPerm indexes groupMemberId alone, a lookup the unique index cannot
		// start from because its first key column is projectId.
		return List.of(
				QIndex.builder("nui_ProjGroupMemberPerm").columns(groupMemberId).build(),
				QIndex.builder("ui_ProjGroupMemberPerm_21_11").columns(projectId, groupId, groupMemberId).includes(deleted).unique().build());
	}

	@Override
	public List<QLink> foreignKeys() {
		QProjectGroupMembersTable projectGroupMembers = new QProjectGroupMembersTable();
		QProjectsTable projects = new QProjectsTable();
		QGroupsTable groups = new QGroupsTable();
		return List.of(
                QLink.hardLink(groupMemberId, projectGroupMembers).build(), 
                QLink.hardLink(projectId, projects).build(), 
                QLink.hardLink(groupId, groups).build()
		);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

}
