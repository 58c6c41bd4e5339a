/*
 * Shared base for tables holding a task's workflow and report XML. Rows are found by the task's
 * object ID in the idColumn the subclass supplies. load reads the full mapping, while
 * loadWorkflowXML and loadReportXML use the subclass's narrower mappings, so a caller can fetch
 * one blob without the other. The static getters turn an empty Optional into null, so they can
 * serve as mapping getters.
 */
package com.dorviza.webcenter.dal.workflowtask;

import com.dorviza.webcenter.core.AObjectDB;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.querydsl.sql.RelationalPath;

import java.util.Optional;

abstract class AProjectTaskDataTable<T extends RelationalPath<?>> extends AObjectDB<WorkflowTaskData, T> {
	private final ObjectIDColumn idColumn;

	protected AProjectTaskDataTable(T table, ObjectIDColumn idColumn) {
		super(table);
		this.idColumn = idColumn;
	}

	protected abstract MappingDefinition<WorkflowTaskData> workflowXMLLoader();

	protected abstract MappingDefinition<WorkflowTaskData> reportXMLLoader();

	public Optional<WorkflowTaskData> load(ProjectWcTask task) {
		// selectOne returns an Optional, which lets the caller handle a task that has no row here.
		return wcrQuery.selectOne(query -> query.select(tableDefinition())
				.from(table()).where(idColumn.eq(task.getObjectID())));
	}

	public Optional<WorkflowTaskData> loadWorkflowXML(ProjectWcTask task) {
		return wcrQuery.selectOne(query -> query.select(workflowXMLLoader())
				.from(table()).where(idColumn.eq(task.getObjectID())));
	}

	public Optional<WorkflowTaskData> loadReportXML(ProjectWcTask task) {
		return wcrQuery.selectOne(query -> query.select(reportXMLLoader())
				.from(table()).where(idColumn.eq(task.getObjectID())));
	}

	protected static byte[] getWorkflowXML(WorkflowTaskData projectTaskData) {
		return projectTaskData.workflowXML().orElse(null);
	}

	protected static byte[] getReportXML(WorkflowTaskData projectTaskData) {
		return projectTaskData.reportXML().orElse(null);
	}
}
