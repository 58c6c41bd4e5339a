/*
 * Describes the Project_Threads table: each thread belongs to a project and has a title, an
 * author, a message count, and created and last-updated times. The project and author columns are
 * hard-linked, and one non-unique index covers Project_Id. The messages table links its Thread_Id
 * back to this table, so thread rows are the parents of message rows. getSiteIndex supplies
 * lastProjThreadIndex.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import static com.dorviza.wcr.qdsl.core.tables.data.QLink.hardLink;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

@Deprecated public class QProjectThreadsTable extends QIdTable<QProjectThreadsTable> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Project_Threads";
	public static final QProjectThreadsTable TABLE = new QProjectThreadsTable();

	public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();
	public final StringColumn title = stringColumn("Title").size(256).build();
	public final ObjectIDColumn authorId = objectIDColumn("Author_Id").build();
	/**
	 * Total_Messages starts at 0 through defaultValue(0) when an insert omits it; the table
	 * definition does not tie it to the number of rows in the messages table.
	 */
	public final IntColumn totalMessages = intColumn("Total_Messages").defaultValue(0).build();
	/**
	 * Both timestamps use defaultCurrentDate, so a new thread gets both values from the same
	 * default unless the insert sets them.
	 */
	public final TimestampColumn createdDate = timestampColumn("Created_Date").defaultCurrentDate().build();
	public final TimestampColumn lastUpdatedDate = timestampColumn("Last_Updated_Date").defaultCurrentDate().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastProjThreadIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QProjectsTable projects = new QProjectsTable();
		QUsersTable users = new QUsersTable();
		
		return List.of(
				hardLink(projectId, projects).build(),
				hardLink(authorId, users).build()
			);
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {
		// The index name projthr_project_index differs from projthread_project_index on the
		// messages table; the names are separate literals, so each table gets its own index.
		return List.of(
				QIndex.builder("projthr_project_index").columns(projectId).build()
				);
	}

	public QProjectThreadsTable(String alias) {
		super(QProjectThreadsTable.class, alias, TABLE_NAME);
	}
	public QProjectThreadsTable() {
		super(QProjectThreadsTable.class, TABLE_NAME);
	}

}
