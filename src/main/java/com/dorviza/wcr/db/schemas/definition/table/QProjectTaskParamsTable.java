/*
 * Describes the Project_Task_Params table, where each row links a task parameter to a project task
 * and may carry a document, a version, a grid order and two string values. The task parameter and
 * project task columns are required, while the other five columns may be null. All four ID columns
 * are hard-linked to their parent tables. No default rows or secondary indexes are declared, and
 * getSiteIndex names lastProjTaskParamIndex as this table's sites column.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import static com.dorviza.wcr.qdsl.core.tables.data.QLink.hardLink;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

@Deprecated public class QProjectTaskParamsTable extends QIdTable<QProjectTaskParamsTable> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Project_Task_Params";
	public static final QProjectTaskParamsTable TABLE = new QProjectTaskParamsTable();

	public final ObjectIDColumn taskParamId = objectIDColumn("Task_Param_Id").build();
	public final ObjectIDColumn projectTaskID = objectIDColumn("Project_Task_ID").build();
	/**
	 * Doc_Id and Version_Id are nullable here, so a row may hold values with no document; hardLink
	 * still applies to them, and under standard SQL a null in a foreign-key column is not checked
	 * against the parent.
	 */
	public final ObjectIDColumn docId = objectIDColumn("Doc_Id").nullable().build();
	public final ObjectIDColumn versionId = objectIDColumn("Version_Id").nullable().build();
	public final ShortColumn gridOrder = shortColumn("Grid_Order").nullable().build();
	/**
	 * Param_Value has size 2000 and repeats that size through oracleSize, whereas Param_Value_Two
	 * sets only size(256).
	 */
	public final StringColumn paramValue = stringColumn("Param_Value").size(2000).oracleSize(2000).nullable().build();
	public final StringColumn paramValueTwo = stringColumn("Param_Value_Two").size(256).nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastProjTaskParamIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		// Task_Param_Id points at the ticket parameters table's id column rather than at a task
		// table; the links differ in form, some naming .id and others passing the table.
		QTicketParametersTable ticketParameters = new QTicketParametersTable();
		QProjectTasksTable projectTasks = new QProjectTasksTable();
		QDocumentsTable documents = new QDocumentsTable();
		QDocVersionTable docVersion = new QDocVersionTable();
		
		return List.of(
				hardLink(taskParamId, ticketParameters.id).build(),
				hardLink(projectTaskID, projectTasks).build(),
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

	public QProjectTaskParamsTable(String alias) {
		super(QProjectTaskParamsTable.class, alias, TABLE_NAME);
	}
	public QProjectTaskParamsTable() {
		super(QProjectTaskParamsTable.class, TABLE_NAME);
	}

}
