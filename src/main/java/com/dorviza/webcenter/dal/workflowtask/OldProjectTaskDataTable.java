/*
 * Binds the task table's ID, workflow XML and report XML columns to WorkflowTaskData. It has one
 * full mapping and two single-column mappings, which the base class's partial loaders use. The
 * clear methods set one XML column to null for the task's row and leave the other columns alone.
 */
package com.dorviza.webcenter.dal.workflowtask;

import com.dorviza.webcenter.core.BindingLink;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.generated.QPROJECTWCTasksTable;
import com.dorviza.webcenter.src.root.ProjectWcTask;

class OldProjectTaskDataTable extends AProjectTaskDataTable<QPROJECTWCTasksTable> {
	static final QPROJECTWCTasksTable TABLE = QPROJECTWCTasksTable.TABLE;

	/**
	 * The XML links are built once and shared by all three mappings below, so every load converts
	 * the columns the same way. Writing reads through getWorkflowXML, so an empty Optional is
	 * stored as null.
	 */
	static final BindingLink<WorkflowTaskData, byte[]> WORKFLOW_XML = TABLE.workflowXML
			.link(AProjectTaskDataTable::getWorkflowXML, WorkflowTaskData::setWorkflowXML);

	static final BindingLink<WorkflowTaskData, byte[]> REPORT_XML = TABLE.wfReportXML
			.link(AProjectTaskDataTable::getReportXML, WorkflowTaskData::setReportXML);

	static final MappingDefinition<WorkflowTaskData> tableDefinition = MappingDefinition.customBuilder(WorkflowTaskData.class)
			.add(TABLE.id.link(WorkflowTaskData::getTaskId, WorkflowTaskData::setTaskId))
			.add(WORKFLOW_XML)
			.add(REPORT_XML)
			.build();

	static final MappingDefinition<WorkflowTaskData> workflowXmlLoader = MappingDefinition.customBuilder(WorkflowTaskData.class)
			.add(WORKFLOW_XML)
			.build();

	static final MappingDefinition<WorkflowTaskData> reportXmlLoader = MappingDefinition.customBuilder(WorkflowTaskData.class)
			.add(REPORT_XML)
			.build();

	/**
	 * TABLE.id is passed as the key column, so the inherited load methods match rows by the task's
	 * object ID.
	 */
	protected OldProjectTaskDataTable() {
		super(TABLE, TABLE.id);
	}

	@Override
	protected MappingDefinition<WorkflowTaskData> workflowXMLLoader() {
		return workflowXmlLoader;
	}

	@Override
	protected MappingDefinition<WorkflowTaskData> reportXMLLoader() {
		return reportXmlLoader;
	}

	@Override
	protected MappingDefinition<WorkflowTaskData> tableDefinition() {
		return tableDefinition;
	}

	/**
	 * The updated row count is discarded, so the caller cannot tell whether any row matched the
	 * task.
	 */
	public void clearWorkflowXML(ProjectWcTask task) {
		wcrQuery.update(query -> query
				.update(table())
				.setNull(TABLE.workflowXML)
				.where(TABLE.id.eq(task.getObjectID()))
		);
	}

	public void clearReportXML(ProjectWcTask task) {
		wcrQuery.update(query -> query
				.update(table())
				.setNull(TABLE.wfReportXML)
				.where(TABLE.id.eq(task.getObjectID()))
		);
	}

}
