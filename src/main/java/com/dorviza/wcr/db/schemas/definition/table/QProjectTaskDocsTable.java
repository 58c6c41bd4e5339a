/*
 * Describes the Project_Task_Docs table through the query DSL: three required object-ID columns,
 * each hard-linked to another table, with no default rows and no secondary indexes. The shared
 * TABLE instance covers the common case. The alias constructor gives further instances for queries
 * that need their own name for the table. getSiteIndex tells the base class which column of the
 * given sites table pairs with this table.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import static com.dorviza.wcr.qdsl.core.tables.data.QLink.hardLink;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

@Deprecated public class QProjectTaskDocsTable extends QIdTable<QProjectTaskDocsTable> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Project_Task_Docs";
	public static final QProjectTaskDocsTable TABLE = new QProjectTaskDocsTable();

	/**
	 * None of these three columns calls nullable(), unlike the same Doc_Id and Version_Id columns
	 * in the task parameters table, so every row must name a task, a document and a version.
	 */
	public final ObjectIDColumn projectTaskID = objectIDColumn("Project_Task_ID").build();
	public final ObjectIDColumn docId = objectIDColumn("Doc_Id").build();
	public final ObjectIDColumn versionId = objectIDColumn("Version_Id").build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastProjectDocTaskIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		// Fresh table instances are built on each call rather than reusing their static TABLE
		// fields; the project task link targets projectTasks.id explicitly, while the other two
		// pass the whole table to hardLink.
		QProjectTasksTable projectTasks = new QProjectTasksTable();
		QDocumentsTable documents = new QDocumentsTable();
		QDocVersionTable docVersion = new QDocVersionTable();
		
		return List.of(
				hardLink(projectTaskID, projectTasks.id).build(),
				hardLink(docId, documents).build(),
				hardLink(versionId, docVersion).build()
			);
	}
	
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {
		return Collections.emptyList();
	}

	public QProjectTaskDocsTable(String alias) {
		super(QProjectTaskDocsTable.class, alias, TABLE_NAME);
	}
	public QProjectTaskDocsTable() {
		super(QProjectTaskDocsTable.class, TABLE_NAME);
	}

}
