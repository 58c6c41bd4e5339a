/*
 * Describes the Project_Statuses_List table, which attaches a status from Project_Statuses to a
 * project. Each attachment can also carry a due-date attribute reference and an integer offset.
 * The table declares a unique status-per-project index and a project-only index. It has hard links
 * to the statuses, projects and attributes tables, and seeds no rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QProjectStatusesListTable extends QIdTable<QProjectStatusesListTable> {
	
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Project_Statuses_List";
	public static final QProjectStatusesListTable TABLE = new QProjectStatusesListTable();
	
	public QProjectStatusesListTable(String alias) {
		super(QProjectStatusesListTable.class, alias, TABLE_NAME);
	}

	public QProjectStatusesListTable() {
		super(QProjectStatusesListTable.class, TABLE_NAME);
	}

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		// Returns this table's own column of the sites table, distinct from the
		// lastCustomProjStatusIndex used by Project_Statuses.
		return sites.lastProjStatusesListIndex;
	}
	
	public final ObjectIDColumn statusId = objectIDColumn("Status_Id").build();
	public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();
	/**
	 * dueDateAttributeID may be null. dueDateOffset is not nullable and defaults to 0, so a row
	 * inserted without an offset stores 0.
	 */
	public final ObjectIDColumn dueDateAttributeID = objectIDColumn("DueDate_Attribute_ID").nullable().build();
	public final IntColumn dueDateOffset = intColumn("DueDate_Offset").defaultValue(0).build();
	
	@Override
	public List<QIndex> indices() {
		// The unique index allows each status once per project: status S on project P twice is
		// rejected, while S on P and S on Q are both accepted. IX_Proj_Statuses_List_ProjId serves
		// lookups by project alone, which the unique index cannot start from because its first
		// column is statusId.
		return List.of(
				QIndex.builder("Project_Statuses_List_index").columns(statusId, projectId).unique().build(),
				QIndex.builder("IX_Proj_Statuses_List_ProjId").columns(projectId).build());
	}

	@Override
	public List<QLink> foreignKeys() {
		// Each call builds fresh unaliased instances only to name the three link targets.
		QProjectStatusesTable projectStatuses = new QProjectStatusesTable();
		QProjectsTable projects = new QProjectsTable();
		QAttributesTable attributes = new QAttributesTable();
		return List.of(
                QLink.hardLink(statusId, projectStatuses).build(), 
                QLink.hardLink(projectId, projects).build(), 
                QLink.hardLink(dueDateAttributeID, attributes).build()
		);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

}
