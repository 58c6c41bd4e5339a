/*
 * Describes Homepage_section_roles, a join table whose rows tie a homepage section to a row of
 * Groups. Both ids are required and hard-linked. Unlike Group_Roles, no index is declared, so the
 * pair is not made unique here.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QHomepageSectionRolesTable extends QIdTable<QHomepageSectionRolesTable> {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Homepage_section_roles";

	public static final QHomepageSectionRolesTable TABLE = new QHomepageSectionRolesTable();

	public final ObjectIDColumn hPSectionID = objectIDColumn("HP_Section_ID").build();
	/**
	 * Points into QGroupsTable, not into QRoleDefinitionsTable, as foreignKeys shows; Groups rows
	 * carry the isRole flag that tells roles apart from plain groups.
	 */
	public final ObjectIDColumn roleGroupID = objectIDColumn("Role_group_ID").build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastHPSectionRoleGroupIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QHomepageSectionsTable homepageSections = new QHomepageSectionsTable();
		QGroupsTable groups = new QGroupsTable();
		// Fresh QHomepageSectionsTable and QGroupsTable objects are built on every call instead of
		// using the static TABLE instances.
		return List.of(QLink.hardLink(hPSectionID, homepageSections).build(), QLink.hardLink(roleGroupID, groups).build());
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		return Collections.emptyList();
	}

	public QHomepageSectionRolesTable(String alias) {
		super(QHomepageSectionRolesTable.class, alias, TABLE_NAME);
	}

	public QHomepageSectionRolesTable() {
		super(QHomepageSectionRolesTable.class, TABLE_NAME);
	}
}
