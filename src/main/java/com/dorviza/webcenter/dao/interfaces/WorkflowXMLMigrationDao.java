package com.dorviza.webcenter.dao.interfaces;

import java.util.List;

/**
 * Moves the workflow XML of tasks out of the task table into the file store.
 */
public interface WorkflowXMLMigrationDao extends DBDao {

	int getAmountOfRecordsLeftToMigrate();

	List<String> loadTaskIDsToMigrate(int offset, int batchSize);

	boolean migrateTask(String taskID);
}
