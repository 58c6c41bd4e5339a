/*
 * Describes the Project_History table. Each row carries an event ID, an operator, a timestamp,
 * optional old and new values and extra text of up to 256 characters, and optional delegator,
 * document version and task references. getSiteIndex ties the table to its own sites column,
 * indices covers four single-column lookups, and foreignKeys mixes hard and soft links to five
 * tables. defaultData seeds nothing.
 */
package com.dorviza.wcr.db.schemas.definition.table;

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

public class QProjectHistoryTable extends QIdTable<QProjectHistoryTable> {
	
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Project_History";
	public static final QProjectHistoryTable TABLE = new QProjectHistoryTable();
	
	public QProjectHistoryTable(String alias) {
		super(QProjectHistoryTable.class, alias, TABLE_NAME);
	}

	public QProjectHistoryTable() {
		super(QProjectHistoryTable.class, TABLE_NAME);
	}

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		// Returns the sites column reserved for this table; no other table shown here returns
		// lastProjHistoryIndex.
		return sites.lastProjHistoryIndex;
	}
	
	/**
	 * projectId is nullable, so a history row need not belong to any project.
	 */
	public final ObjectIDColumn projectId = objectIDColumn("Project_id").nullable().build();
	public final ObjectIDColumn eventId = objectIDColumn("Event_id").build();
	public final ObjectIDColumn operatorId = objectIDColumn("Operator_id").build();
	/**
	 * defaultCurrentDate gives Event_Date the current date when an insert leaves it unset.
	 */
	public final TimestampColumn eventDate = timestampColumn("Event_Date").defaultCurrentDate().build();
	/**
	 * Old and new values must each fit in 256 characters; the same cap applies to Extra_Info.
	 */
	public final StringColumn oldValue = stringColumn("Old_Value").size(256).nullable().build();
	public final StringColumn newValue = stringColumn("New_Value").size(256).nullable().build();
	public final StringColumn extraInfo = stringColumn("Extra_Info").size(256).nullable().description("Often contains a database identifier, usually a project status reference").build();
	public final ObjectIDColumn delegatorId = objectIDColumn("Delegator_Id").nullable().build();
	public final ObjectIDColumn docVersionID = objectIDColumn("DocVersion_ID").nullable().build();
	public final ObjectIDColumn taskID = objectIDColumn("Task_ID").nullable().build();

	@Override
	public List<QIndex> indices() {
		// Each index covers one column: operator, project, task or document version. eventId and
		// delegatorId get no index here.
		return List.of(
				QIndex.builder("projhistoryoperatorindex").columns(operatorId).build(),
				QIndex.builder("projhistoryindex").columns(projectId).build(),
				QIndex.builder("projhistorytaskindex").columns(taskID).build(),
				QIndex.builder("projhistorydocumentindex").columns(docVersionID).build());
	}

	@Override
	public List<QLink> foreignKeys() {
		QProjectsTable projects = new QProjectsTable();
		QWCEventsTable wCEvents = new QWCEventsTable();
		QUsersTable users = new QUsersTable();
		QDocVersionTable docVersion = new QDocVersionTable();
		QProjectWCTasksTable projectWCTasks = new QProjectWCTasksTable();
		// The three soft links sit on the nullable projectId, docVersionID and taskID. delegatorId
		// is also nullable but uses a hard link, as do the required eventId and operatorId, and
		// two links share one users instance.
		return List.of(
                QLink.softLink(projectId, projects).build(), 
                QLink.hardLink(eventId, wCEvents).build(),
                QLink.hardLink(operatorId, users).build(),
                QLink.hardLink(delegatorId, users).build(),
                QLink.softLink(docVersionID, docVersion).build(),
                QLink.softLink(taskID, projectWCTasks).build()
		);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

}
