/*
 * Describes the Project_Task_User_Permissions table, which mirrors the group permissions table
 * with a user in place of a group: a user, a project and the same four boolean flags. The project
 * and user columns are hard-linked to their tables. Two indexes are declared, one on
 * User_Member_Id alone and one unique over project and user. No default rows are seeded, and
 * getSiteIndex supplies lastProjTaskUserPermIndex.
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

@Deprecated public class QProjectTaskUserPermissionsTable extends QIdTable<QProjectTaskUserPermissionsTable> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Project_Task_User_Permissions";
	public static final QProjectTaskUserPermissionsTable TABLE = new QProjectTaskUserPermissionsTable();

	/**
	 * User_Member_Id has no foreign key but, unlike Group_Member_Id in the group table, is covered
	 * by its own non-unique index, index_102_14_00.
	 */
	public final ObjectIDColumn userMemberId = objectIDColumn("User_Member_Id").build();
	public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();
	public final ObjectIDColumn userId = objectIDColumn("User_Id").build();
	public final BooleanColumn step = booleanColumn("Step").build();
	public final BooleanColumn templateStep = booleanColumn("TemplateStep").build();
	public final BooleanColumn fTP = booleanColumn("FTP").build();
	public final BooleanColumn deliverable = booleanColumn("Deliverable").build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastProjTaskUserPermIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QProjectsTable projects = new QProjectsTable();
		QUsersTable users = new QUsersTable();

		// Both links pass the whole table to hardLink, whereas the group table names projects.id
		// and groups.id explicitly.
		return List.of(
				hardLink(projectId, projects).build(),
				hardLink(userId, users).build()
			);
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {
		// The unique index on (projectId, userId) allows at most one row per user and project; the
		// index names are literal strings, so renaming one changes the index name in the schema.
		return List.of(
				QIndex.builder("index_102_14_00").columns(userMemberId).build(),
				QIndex.builder("usertaskperm").columns(projectId, userId).unique().build()
				);
	}

	public QProjectTaskUserPermissionsTable(String alias) {
		super(QProjectTaskUserPermissionsTable.class, alias, TABLE_NAME);
	}
	public QProjectTaskUserPermissionsTable() {
		super(QProjectTaskUserPermissionsTable.class, TABLE_NAME);
	}

}
