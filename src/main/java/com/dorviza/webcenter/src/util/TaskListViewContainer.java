package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * The task views of a project's task list, in list order, with the IDs of each task's
 * predecessors and successors keyed by task ID.
 */
public class TaskListViewContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Vector<ProjectWcTaskView> taskViews;
	private HashMap<String, Vector<String>> predecessorIDs = new HashMap<String, Vector<String>>();
	private HashMap<String, Vector<String>> successorIDs = new HashMap<String, Vector<String>>();

	public TaskListViewContainer(Vector<ProjectWcTaskView> taskViews) {
		this.taskViews = taskViews;
	}

	public Vector<ProjectWcTaskView> getTaskViews() {
		return taskViews;
	}

	public HashMap<String, Vector<String>> getPredecessorIDs() {
		return predecessorIDs;
	}

	public void setPredecessorIDs(HashMap<String, Vector<String>> predecessorIDs) {
		this.predecessorIDs = predecessorIDs;
	}

	public HashMap<String, Vector<String>> getSuccessorIDs() {
		return successorIDs;
	}

	public void setSuccessorIDs(HashMap<String, Vector<String>> successorIDs) {
		this.successorIDs = successorIDs;
	}
}
