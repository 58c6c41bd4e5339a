package com.dorviza.webcenter.dal.workflowtask;

import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.IdGenerator;

import jakarta.inject.Inject;

import java.util.Optional;
import java.util.function.Consumer;

public class WorkflowReportXMLDB {

	@Inject
	private ProjectTaskDataTable projectTaskData;
	
	@Inject
	private OldProjectTaskDataTable oldProjectTaskData;
	
	public Optional<byte[]> loadXML(ProjectWcTask task) {
		Optional<byte[]> xmlContent = projectTaskData.loadReportXML(task).flatMap(WorkflowTaskData::reportXML);
		if (xmlContent.isPresent()) {
			return xmlContent;
		}
		return oldProjectTaskData.loadReportXML(task).flatMap(WorkflowTaskData::reportXML);
	}

	/**
	 * Same precedence as the workflow loader: pointer, then inline blob, then old table. On a
	 * pointer the task is returned without report XML set.
	 */
	public ProjectWcTask load(ProjectWcTask task, Consumer<String> onFilePointer) {
		Optional<WorkflowTaskData> xmlContent = projectTaskData.loadReportXML(task);
		if (xmlContent.isPresent()) {
			WorkflowTaskData data = xmlContent.get();
			if (IdGenerator.isIDFormat(data.getReportFilePointer())) {
				// a valid file pointer exists
				// -> hand it to the caller to load the xml
				onFilePointer.accept(data.getReportFilePointer());
				return task;
			}
			
			Optional<byte[]> xml = data.reportXML();
			if (xml.isPresent()) {
				// no file pointer but the xml is stored directly -> use it
				task.setWfReportXML(xml.get());
				return task;
			}
		}
		
		// new table didn't find anything so fall back to the old table
		oldProjectTaskData.loadReportXML(task)
			.flatMap(WorkflowTaskData::reportXML)
			.ifPresent(task::setWfReportXML);
		
		return task;
	}

	/**
	 * Empty both when there is no new-table row and when its report pointer is null. The old table
	 * is not consulted.
	 */
	public Optional<String> getFilePointer(ProjectWcTask task) {
		return projectTaskData.getRecord(task).map(WorkflowTaskData::getReportFilePointer);
	}

	public void upsert(ProjectWcTask task, String filepointer) {
		if (projectTaskData.hasRecord(task)) {
			// This overload nulls the inline report blob in the same update.
			projectTaskData.updateReportXml(task, filepointer);
		} else {
			projectTaskData.insert(
					WorkflowTaskData.builder(task.getObjectID())
						.reportFilePointer(filepointer)
						.build());
		}
		// Runs after the new table is written, so the old table never becomes the only copy
		// missing.
		oldProjectTaskData.clearReportXML(task);
	}
	
	public void upsert(ProjectWcTask task, byte[] xml) {
		if (projectTaskData.hasRecord(task)) {
			projectTaskData.updateReportXml(task, xml);
		} else {
			// if there is not even an entry of the task itself then create one
			projectTaskData.insert(
					WorkflowTaskData.builder(task.getObjectID())
						.reportXML(xml)
						.build());
		}
		oldProjectTaskData.clearReportXML(task);
	}
}
