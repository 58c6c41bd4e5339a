/*
 * Defines the Folder_Group_Permissions table. Each row ties a group, and through groupMemberId a
 * user, to a project folder, together with a set of boolean right columns. foreignKeys and indices
 * build their lists fresh on every call from the column fields. A new column therefore gets a link
 * or an index only if it is also added there.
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

/**
 * Folder_Group_Permissions Table definition file.
 *
 */
public class QFolderGroupPermissionsTable extends QIdTable<QFolderGroupPermissionsTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Folder_Group_Permissions";
	/**
	 * This shared instance is built with the no-arg constructor, so other code can refer to it as
	 * QFolderGroupPermissionsTable.TABLE, the same way this class refers to
	 * QProjectFolderTable.TABLE and QUsersTable.TABLE below.
	 */
	public static final QFolderGroupPermissionsTable TABLE = new QFolderGroupPermissionsTable();

	/**
	 * The user
	 */
	public final ObjectIDColumn groupMemberId = objectIDColumn("Group_Member_Id").build();
	/**
	 * the project
	 */
	public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();
	/**
	 * The folder this permission is for
	 */
	public final ObjectIDColumn folderId = objectIDColumn("Folder_Id").build();
	/**
	 * The group
	 */
	public final ObjectIDColumn groupId = objectIDColumn("Group_Id").build();
	/**
	 * Set means the right was optimized away (not inserted in DB for this folder).<br>
	 * Default value: '1'
	 */
	public final BooleanColumn v = booleanColumn("V").description("Default value: '1'").build();
	/**
	 * Add file. Log: bMayAdd
	 */
	public final BooleanColumn a = booleanColumn("A").build();
	/**
	 * Modify file. Log: bMayUpdate
	 */
	public final BooleanColumn u = booleanColumn("U").build();
	/**
	 * Delete file
	 */
	public final BooleanColumn d = booleanColumn("D").build();
	/**
	 * Change folders
	 */
	public final BooleanColumn cH = booleanColumn("CH").build();
	/**
	 * (Final) delete of file
	 */
	public final BooleanColumn dL = booleanColumn("DL").build();
	/**
	 * Cascading add
	 */
	public final BooleanColumn cA = booleanColumn("CA").build();
	/**
	 * Set Admin - Flag to indicate this group is a Administration group
	 */
	public final ShortColumn sA = shortColumn("SA").defaultValue(0).build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastFolderGroupPermIndex;
	}

	/**
	 * Project and group are hard links, while folder and member are soft links, so the four
	 * references do not all carry the same kind of link. The project and group targets are new
	 * instances; the other two are the shared TABLE instances.
	 */
	@Override
	public List<QLink> foreignKeys() {

		final QProjectsTable projects = new QProjectsTable();
		final QGroupsTable groups = new QGroupsTable();

		return List.of(QLink.hardLink(projectId, projects).build(), QLink.hardLink(groupId, groups).build(),
				QLink.softLink(folderId, QProjectFolderTable.TABLE).build(),
				QLink.softLink(groupMemberId, QUsersTable.TABLE).build());

	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	/**
	 * Of the three indices only the second is unique, so a given folder, group and member
	 * combination may appear once. deleted, v and projectId are carried as included columns beside
	 * that key, while the other two indices are plain lookups on projectId then groupId, and on
	 * groupMemberId alone.
	 */
	public List<QIndex> indices() {

		return List.of(QIndex.builder("index_102_05_01b").columns(projectId, groupId).build(),
				QIndex.builder("ui_FolderGroupMemberPerm_21_11").columns(folderId, groupId, groupMemberId)
						.includes(deleted, v, projectId).unique().build(),
				QIndex.builder("index_102_05_00").columns(groupMemberId).build());
	}

	public QFolderGroupPermissionsTable(String alias) {
		super(QFolderGroupPermissionsTable.class, alias, TABLE_NAME);
	}

	public QFolderGroupPermissionsTable() {
		super(QFolderGroupPermissionsTable.class, TABLE_NAME);
	}

}
