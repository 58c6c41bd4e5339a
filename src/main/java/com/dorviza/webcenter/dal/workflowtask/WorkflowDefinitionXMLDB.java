/*
 * Reads and writes a task's workflow XML across two tables, preferring ProjectTaskDataTable and
 * falling back to OldProjectTaskDataTable. A load checks the new row first: a file pointer in ID
 * format goes to the caller's callback, otherwise the row's inline bytes are used, otherwise the
 * old row's bytes. Writes go to the new table, updating an existing row or inserting one. They
 * then clear the old table's workflow XML, so a later load cannot fall back to it.
 */
package com.dorviza.webcenter.dal.workflowtask;

import com.dorviza.webcenter.config.WCRSelectClause;
import com.dorviza.webcenter.generated.QPROJECTWCTasksTable;
import com.dorviza.webcenter.generated.QProjectWCTasksWFDataTable;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.util.WCRQuery;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.SQLExpressions;
import com.querydsl.sql.Union;

import jakarta.inject.Inject;

import java.util.Optional;
import java.util.function.Consumer;

public class WorkflowDefinitionXMLDB {

	@Inject
	private ProjectTaskDataTable projectTaskData;
	
	@Inject
	private OldProjectTaskDataTable oldProjectTaskData;
	
	@Inject
	private WCRQuery wcrQuery;
	
	/**
	 * Unions the ids of rows with non-null workflowXML from both tables and selects from that
	 * union as the CTE "cte"; the result is true when either table matches. A non-null but empty
	 * array counts here, although loadXML filters it out.
	 */
	public boolean hasXML(ProjectWcTask task) {
		
		QPROJECTWCTasksTable oldTable = OldProjectTaskDataTable.TABLE;
		QProjectWCTasksWFDataTable newTable = ProjectTaskDataTable.TABLE;
		
		return wcrQuery.selectOne(q -> {
			WCRSelectClause<String> q1 = q
				.select(oldTable.id)
				.from(oldTable)
				.where(oldTable.id.eq(task.getObjectID()).and(oldTable.workflowXML.isNotNull()));
			
			WCRSelectClause<String> q2 = q
				.select(newTable.id)
				.from(newTable)
				.where(newTable.id.eq(task.getObjectID()).and(newTable.workflowXML.isNotNull()));

			StringPath cte = Expressions.stringPath("cte");

			Union<String> union = SQLExpressions.union(q1, q2);

			return q.select(Expressions.stringPath("id"))
					.from(cte)
					.with(cte, union);
		}).isPresent();
	}
	
	public Optional<byte[]> loadXML(ProjectWcTask task) {
		// Ignores file pointers and returns inline bytes only, taking the old table's bytes when
		// the new row has none.
		Optional<byte[]> xmlContent = projectTaskData.loadWorkflowXML(task).flatMap(WorkflowTaskData::workflowXML);
		if (xmlContent.isPresent()) {
			return xmlContent;
		}

		return oldProjectTaskData.loadWorkflowXML(task).flatMap(WorkflowTaskData::workflowXML);
	}

	public ProjectWcTask load(ProjectWcTask task, Consumer<String> onFilePointer) {
		Optional<WorkflowTaskData> xmlContent = projectTaskData.loadWorkflowXML(task);
		if (xmlContent.isPresent()) {
			WorkflowTaskData data = xmlContent.get();
			// The pointer is checked before the inline bytes, so it wins when both exist; the task
			// is then returned without its XML set.
			if (IdGenerator.isIDFormat(data.getWorkflowFilePointer())) {
				// a valid file pointer exists
				// -> hand it to the caller to load the xml
				onFilePointer.accept(data.getWorkflowFilePointer());
				return task;
			}
			
			Optional<byte[]> xml = data.workflowXML();
			if (xml.isPresent()) {
				// no file pointer but the xml is stored directly -> use it
				task.setWorkflowXML(xml.get());
				return task;
			}
		}
		
		// new table didn't find anything so fall back to the old table
		oldProjectTaskData.loadWorkflowXML(task)
			.flatMap(WorkflowTaskData::workflowXML)
			.ifPresent(task::setWorkflowXML);
		
		return task;
	}

	/**
	 * Writes the pointer to the new table first and only then clears the old XML, so the task's
	 * data is never missing from both tables.
	 */
	public void upsert(ProjectWcTask task, String filepointer) {
		if (projectTaskData.hasRecord(task)) {
			projectTaskData.updateWorkflowFP(task, filepointer);
		} else {
			projectTaskData.insert(
					WorkflowTaskData.builder(task.getObjectID()).workflowFilePointer(filepointer).build());
		}
		oldProjectTaskData.clearWorkflowXML(task);
	}
	
	public void upsert(ProjectWcTask task, byte[] xml) {
		if (projectTaskData.hasRecord(task)) {
			projectTaskData.updateWorkflowXml(task, xml);
		} else {
			// if there is not even an entry of the task itself then create one
			projectTaskData.insert(
					WorkflowTaskData.builder(task.getObjectID()).workflowXML(xml).build());
		}
		oldProjectTaskData.clearWorkflowXML(task);
	}
}
