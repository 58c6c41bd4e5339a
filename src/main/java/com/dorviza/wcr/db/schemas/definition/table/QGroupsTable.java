/*
 * Describes the Groups table. Each row has a group name, a flag that tells roles apart from plain
 * groups, an optional visibility type, an optional e-mail address and language, a notify flag and
 * an optional viewer workspace reference. The workspace reference is the table's only outgoing
 * link, and it is soft rather than hard. A unique index over name plus role flag decides when two
 * names clash.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QGroupsTable extends QIdTable<QGroupsTable> {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Groups";

	public static final QGroupsTable TABLE = new QGroupsTable();

	/**
	 * Required and up to 256 characters; the name is unique only together with isRole, through the
	 * index in indices.
	 */
	public final StringColumn groupName = stringColumn("GroupName").size(256).build();
	public final ShortColumn visType = shortColumn("Vis_Type").nullable().build();
	public final BooleanColumn isRole = booleanColumn("IsRole").build();
	public final StringColumn groupEmailAddress = stringColumn("Group_Email_Address").size(128).nullable().build();
	public final StringColumn groupEmailLanguage = stringColumn("Group_Email_Language").size(10).nullable().build();
	public final BooleanColumn notifyGroup = booleanColumn("Notify_Group").build();
	public final ObjectIDColumn viewerWorkspace = objectIDColumn("Viewer_Workspace").nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastGroupIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QViewerWorkspacesTable viewerWorkspaces = new QViewerWorkspacesTable();
		// A soft link paired with a nullable column, so the definition lets a group have no viewer
		// workspace at all.
		return List.of(QLink.softLink(viewerWorkspace, viewerWorkspaces).build());
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		// Because isRole is part of the key, the name Admins may exist once as a role and once as
		// a plain group, but not twice with the same flag value.
		return List.of(QIndex.builder("groupnamewithtype").columns(groupName, isRole).unique().build());
	}

	public QGroupsTable(String alias) {
		super(QGroupsTable.class, alias, TABLE_NAME);
	}

	public QGroupsTable() {
		super(QGroupsTable.class, TABLE_NAME);
	}
}
