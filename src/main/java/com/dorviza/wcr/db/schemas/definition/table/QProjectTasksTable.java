/*
 * Describes the Project_Tasks table: each row ties a task to a project and records the launching
 * user, start and finish times, a status with an optional message, an optional encoded ticket name
 * and an optional result document version. Five of its ID columns are hard-linked to other tables.
 * This table is itself a link target for the task docs and task params tables, which build a
 * QProjectTasksTable inside their own foreignKeys. No default rows or secondary indexes are
 * declared.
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

import java.util.Collections;
import java.util.List;
import java.util.Optional;

@Deprecated public class QProjectTasksTable extends QIdTable<QProjectTasksTable> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Project_Tasks";
	public static final QProjectTasksTable TABLE = new QProjectTasksTable();

	public final ObjectIDColumn projectID = objectIDColumn("Project_ID").build();
	public final ObjectIDColumn taskID = objectIDColumn("Task_ID").build();
	public final ObjectIDColumn launchedUserID = objectIDColumn("Launched_User_ID").build();
	/**
	 * Started_Date uses defaultCurrentDate and is not nullable, while Finished_Date is nullable,
	 * so a row can be stored with no finish time.
	 */
	public final TimestampColumn startedDate = timestampColumn("Started_Date").defaultCurrentDate().build();
	public final TimestampColumn finishedDate = timestampColumn("Finished_Date").nullable().build();
	public final ObjectIDColumn statusID = objectIDColumn("Status_ID").build();
	public final StringColumn statusMessage = stringColumn("Status_Message").size(800).nullable().build();
	public final StringColumn ticketEncodedName = stringColumn("Ticket_Encoded_Name").size(256).nullable().build();
	/**
	 * Result_Doc_Version_ID is the only nullable ID column and still gets a hard link; under
	 * standard SQL a null value there is not checked against the doc version table.
	 */
	public final ObjectIDColumn resultDocVersionID = objectIDColumn("Result_Doc_Version_ID").nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		// lastProjectTaskIndex is a different sites column from the lastProjectDocTaskIndex used
		// by the task docs table, so the two tables do not share one.
		return sites.lastProjectTaskIndex;
	}
	
	@Override
	public List<QLink> foreignKeys() {
		QProjectsTable projects = new QProjectsTable();
		QTasksTable tasks = new QTasksTable();
		QUsersTable users = new QUsersTable();
		QTaskStatusTable taskStatus = new QTaskStatusTable();
		QDocVersionTable docVersion = new QDocVersionTable();
		
		return List.of(
				hardLink(projectID, projects).build(),
				hardLink(taskID, tasks.id).build(),
				hardLink(launchedUserID, users).build(),
				hardLink(statusID, taskStatus.id).build(),
				hardLink(resultDocVersionID, docVersion).build()
			);
	}
	
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {
		return Collections.emptyList();
	}

	public QProjectTasksTable(String alias) {
		super(QProjectTasksTable.class, alias, TABLE_NAME);
	}
	public QProjectTasksTable() {
		super(QProjectTasksTable.class, TABLE_NAME);
	}

}
