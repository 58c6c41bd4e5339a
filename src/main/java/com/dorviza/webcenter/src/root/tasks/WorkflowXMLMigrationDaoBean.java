/*
 * Moves the stored workflow XML of single tasks into file storage, task by task. The definition
 * and report DAOs do the moving. The count and ID-paging methods pass straight through to the
 * migration DB, so a caller can page through task IDs by offset and batch size and call
 * migrateTask for each one.
 */
package com.dorviza.webcenter.src.root.tasks;

import com.dorviza.webcenter.dal.workflowtask.WorkflowXMLMigrationDB;
import com.dorviza.webcenter.dao.interfaces.WorkflowXMLMigrationDao;
import com.dorviza.webcenter.src.root.ProjectWcTask;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.List;
import java.util.Optional;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class WorkflowXMLMigrationDaoBean implements WorkflowXMLMigrationDao{

	@Inject
	private WorkflowXMLMigrationDB db;
	@Inject
	private WorkflowReportXMLDao reportDao;
	@Inject
	private WorkflowDefinitionXMLDao definitionDao;

	@Override
	public int getAmountOfRecordsLeftToMigrate() {
		return db.getAmountOfRecordsLeftToMigrate();
	}

	@Override
	public List<String> loadTaskIDsToMigrate(int offset, int batchSize) {
		return db.loadTaskIDsToMigrate(offset, batchSize);
	}

	@Override
	public boolean migrateTask(String taskID) {
		//Only load the minimal set of data
		Optional<ProjectWcTask> task = db.loadMinimal(taskID);
		// A task ID that no longer loads counts as not migrated.
		if (task.isEmpty()) {
			return false;
		}

		boolean result = definitionDao.moveXML(task.get());
		// The report move sits on the left of || so it runs even when the definition was already
		// moved. The result is true if either XML was moved.
		result = reportDao.moveXML(task.get()) || result;

		return result;
	}

}
