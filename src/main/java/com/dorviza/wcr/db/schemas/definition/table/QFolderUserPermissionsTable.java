/*
 * Defines the Folder_User_Permissions table, the per-user counterpart of the group permissions
 * table. Each row ties userId and userMemberId to a project folder, with the same boolean right
 * columns. foreignKeys and indices rebuild their lists from the column fields on every call.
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
 * FOLDER_USER_PERMISSIONS Table definition file.
 *
 */
public class QFolderUserPermissionsTable extends QIdTable<QFolderUserPermissionsTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Folder_User_Permissions";
	/**
	 * Shared instance used when no alias is needed.
	 */
	public static final QFolderUserPermissionsTable TABLE = new QFolderUserPermissionsTable();
	/**
	 * The user
	 */
	public final ObjectIDColumn userMemberId = objectIDColumn("User_Member_Id").build();
	/**
	 * the project
	 */
	public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();
	/**
	 * The folder this permission is for
	 */
	public final ObjectIDColumn folderId = objectIDColumn("Folder_Id").build();
	/**
	 * The user
	 */
	public final ObjectIDColumn userId = objectIDColumn("User_Id").build();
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
		return sites.lastFolderUserPermIndex;
	}

	@Override
	public List<QLink> foreignKeys() {

		final QProjectsTable projects = new QProjectsTable();
		// One users instance serves two links: userId as a hard link and userMemberId as a soft
		// link.
		final QUsersTable users = new QUsersTable();

		// Project and user are hard links. The folder link goes to the shared
		// QProjectFolderTable.TABLE as a soft link, like the member link.
		return List.of(QLink.hardLink(projectId, projects).build(), QLink.hardLink(userId, users).build(),
				QLink.softLink(folderId, QProjectFolderTable.TABLE).build(),
				QLink.softLink(userMemberId, users).build());

	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	/**
	 * The unique index allows one row per folder, user and member combination and includes
	 * deleted, projectId and v. The other two indices are plain: one on userMemberId alone and one
	 * on projectId then userId.
	 */
	public List<QIndex> indices() {

		return List.of(QIndex.builder("ui_FolderUserMemberPerm_21_11").columns(folderId, userId, userMemberId)
				.includes(deleted, projectId, v).unique().build(),
				QIndex.builder("index_102_04_00").columns(userMemberId).build(),
				QIndex.builder("index_102_04_01b").columns(projectId, userId).build());
	}

	/**
	 * The alias constructor passes a second name to the base class beside TABLE_NAME; the no-arg
	 * one below is what builds TABLE.
	 */
	public QFolderUserPermissionsTable(String alias) {
		super(QFolderUserPermissionsTable.class, alias, TABLE_NAME);
	}

	public QFolderUserPermissionsTable() {
		super(QFolderUserPermissionsTable.class, TABLE_NAME);
	}

}
