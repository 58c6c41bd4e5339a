/*
 * Defines the Group_Roles join table, in which each row pairs a group id with a role-definition
 * id. Both columns are required, and each is hard-linked to its parent table. A unique index on
 * the pair lets each combination occur only once, and the table supplies no default rows.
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

public class QGroupRolesTable extends QIdTable<QGroupRolesTable> {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Group_Roles";

	public static final QGroupRolesTable TABLE = new QGroupRolesTable();

	public final ObjectIDColumn groupId = objectIDColumn("Group_Id").build();
	public final ObjectIDColumn roleId = objectIDColumn("Role_Id").build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		// Picks the column of the passed sites table that belongs to this table; it is read from
		// the argument rather than from a stored instance.
		return sites.lastGroupRoleIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QGroupsTable groups = new QGroupsTable();
		QRoleDefinitionsTable roleDefinitions = new QRoleDefinitionsTable();
		// New table objects are built on every call, and the links come back in column order:
		// group first, then role definition.
		return List.of(QLink.hardLink(groupId, groups).build(), QLink.hardLink(roleId, roleDefinitions).build());
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		// Unique over both columns together, so the pair (g1, r1) may occur only once while (g1,
		// r2) is still allowed.
		return List.of(QIndex.builder("grouprole").columns(groupId, roleId).unique().build());
	}

	public QGroupRolesTable(String alias) {
		super(QGroupRolesTable.class, alias, TABLE_NAME);
	}

	public QGroupRolesTable() {
		super(QGroupRolesTable.class, TABLE_NAME);
	}
}
