package com.dorviza.webcenter.dao.interfaces;

import com.dorviza.webcenter.src.root.ProjectWcTask;

/**
 * Reads and writes the workflow report XML of a task.
 */
public interface WorkflowReportDao extends DBDao {

	void loadXML(ProjectWcTask task);

	boolean moveXML(ProjectWcTask taskData);

	void updateXML(ProjectWcTask taskData);
}
