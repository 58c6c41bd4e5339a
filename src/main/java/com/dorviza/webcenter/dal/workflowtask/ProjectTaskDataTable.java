/*
 * Maps the newer workflow-data table onto WorkflowTaskData and runs the per-task reads, existence
 * checks, updates and inserts that the workflow and report stores call. Rows are keyed by the
 * task's object id. Each XML kind is held either as inline bytes or as a file-pointer string. Each
 * update method sets one form and nulls the other, so after it runs the row holds only one form of
 * that kind. The static BindingLinks pair columns with getters and setters, and the
 * MappingDefinitions group them into the full-row mapping and two narrower loaders handed to the
 * base class.
 */
package com.dorviza.webcenter.dal.workflowtask;

import com.dorviza.webcenter.core.BindingLink;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.generated.QProjectWCTasksWFDataTable;
import com.dorviza.webcenter.src.root.ProjectWcTask;

import java.util.Optional;

class ProjectTaskDataTable extends AProjectTaskDataTable<QProjectWCTasksWFDataTable> {
	static final QProjectWCTasksWFDataTable TABLE = QProjectWCTasksWFDataTable.TABLE;
	
	static final BindingLink<WorkflowTaskData, String> ID = TABLE.id.link(WorkflowTaskData::getTaskId, WorkflowTaskData::setTaskId);
	
	/**
	 * The byte links read through AProjectTaskDataTable getters, while on load WorkflowTaskData's
	 * setters store null for a null or empty array.
	 */
	static final BindingLink<WorkflowTaskData, byte[]> WORKFLOW_XML = TABLE.workflowXML.link(AProjectTaskDataTable::getWorkflowXML, WorkflowTaskData::setWorkflowXML);
	static final BindingLink<WorkflowTaskData, byte[]> REPORT_XML = TABLE.wfReportXML.link(AProjectTaskDataTable::getReportXML, WorkflowTaskData::setReportXML);
	
	static final BindingLink<WorkflowTaskData, String> WORKFLOW_FILE_POINTER = TABLE.workflowFPID.link(WorkflowTaskData::getWorkflowFilePointer, WorkflowTaskData::setWorkflowFilePointer);
	static final BindingLink<WorkflowTaskData, String> REPORT_FILE_POINTER = TABLE.reportFPID.link(WorkflowTaskData::getReportFilePointer, WorkflowTaskData::setReportFilePointer);

	/**
	 * Covers all five columns; getRecord selects with it and insert populates a new row from it.
	 */
	static final MappingDefinition<WorkflowTaskData> tableDefinition = MappingDefinition.customBuilder(WorkflowTaskData.class).add(ID).add(WORKFLOW_XML).add(REPORT_XML).add(WORKFLOW_FILE_POINTER).add(REPORT_FILE_POINTER).build();

	/**
	 * Each loader maps only one XML column and its file pointer, so loading one kind does not
	 * fetch the other blob.
	 */
	static final MappingDefinition<WorkflowTaskData> workflowXmlLoader = MappingDefinition.customBuilder(WorkflowTaskData.class).add(WORKFLOW_XML).add(WORKFLOW_FILE_POINTER).build();
	static final MappingDefinition<WorkflowTaskData> reportXmlLoader = MappingDefinition.customBuilder(WorkflowTaskData.class).add(REPORT_XML).add(REPORT_FILE_POINTER).build();

	protected ProjectTaskDataTable() {
		// The id column is passed as the key column for this table.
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
	 * Returns an empty Optional when no row has the task's object id.
	 */
	Optional<WorkflowTaskData> getRecord(ProjectWcTask task) {
		return wcrQuery.selectOne(query -> query
				.select(tableDefinition())
				.from(table())
				.where(TABLE.id.eq(task.getObjectID())));
	}

	/**
	 * Selects only the id, so the existence check never reads either blob.
	 */
	boolean hasRecord(ProjectWcTask task) {
		return wcrQuery.selectOne(query -> query
				.select(TABLE.id)
				.from(table())
				.where(TABLE.id.eq(task.getObjectID())))
				.isPresent();
	}

	/**
	 * The overload is chosen by the second argument's type: this String version stores the pointer
	 * and nulls the inline report bytes, while the byte[] version below does the reverse.
	 */
	void updateReportXml(ProjectWcTask task, String filepointer) {
		wcrQuery.update(query -> query
				.update(TABLE)
				.setNull(TABLE.wfReportXML).set(TABLE.reportFPID, filepointer)
				.where(TABLE.id.eq(task.getObjectID())));
	}

	void updateReportXml(ProjectWcTask task, byte[] xmlDefinition) {
		wcrQuery.update(query -> query
				.update(TABLE)
				.set(TABLE.wfReportXML, xmlDefinition)
				.setNull(TABLE.reportFPID)
				.where(TABLE.id.eq(task.getObjectID())));
	}

	void updateWorkflowFP(ProjectWcTask task, String filepointer) {
		wcrQuery.update(query -> query
				.update(TABLE)
				.setNull(TABLE.workflowXML).set(TABLE.workflowFPID, filepointer)
				.where(TABLE.id.eq(task.getObjectID())));
	}

	void updateWorkflowXml(ProjectWcTask task, byte[] xmlDefinition) {
		wcrQuery.update(query -> query
				.update(TABLE)
				.set(TABLE.workflowXML, xmlDefinition)
				.setNull(TABLE.workflowFPID)
				.where(TABLE.id.eq(task.getObjectID())));
	}

	/**
	 * True only when exactly one row was inserted.
	 */
	boolean insert(WorkflowTaskData data) {
		return wcrQuery.insert(query -> query
				.insert(TABLE)
				.populate(data, tableDefinition)) == 1L;
	}

}
