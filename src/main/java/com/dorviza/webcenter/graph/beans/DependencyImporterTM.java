package com.dorviza.webcenter.graph.beans;

import com.dorviza.webcenter.graph.importer.ImportMessage;

import java.util.List;

public interface DependencyImporterTM
{
	String JNDI_NAME = "DependencyImporterTM";

	/**
	 * Returns ImportMessage entries for the given service uid and filename.
	 */
	List<ImportMessage> consumeMessages(final String serviceUid, final String filename);

	/**
	 * Schedules the import the task data describes and returns its guid.
	 */
	String scheduleImport(ImportTaskData taskData);

	/**
	 * Stops the running import of the given guid.
	 */
	void stopImport(String guid);
}
