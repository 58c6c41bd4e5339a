package com.dorviza.webcenter.dao.interfaces;

import com.dorviza.webcenter.src.root.ProjectWcTask;

/**
 * Reads and writes the workflow definition XML of a task.
 */
public interface WorkflowDefinitionDao extends DBDao {

	boolean hasXML(ProjectWcTask task);

	void loadXML(ProjectWcTask task);

	boolean moveXML(ProjectWcTask taskData);

	void updateXML(ProjectWcTask taskData);
}
