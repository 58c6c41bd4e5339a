/*
 * Holds one group's permission on one task: a Group, its ProjectTaskGroupPermission, the Task and
 * an admin flag. ProjectTaskGroupPermissionViewXml reads the group, the permission and the flag
 * through the getters to build XML, and never reads the task. Each field starts as a new empty
 * object, so the getters of a fresh instance return non-null values until a setter stores null.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProjectTaskGroupPermission;
import com.dorviza.webcenter.src.root.Task;

import java.io.Serializable;

/**
 * Represents a visual group permission detail, restricted to a specific task.
 */
public class ProjectTaskGroupPermissionView implements Serializable {

	protected Group group = new Group();

	protected ProjectTaskGroupPermission groupPerm =
		new ProjectTaskGroupPermission();

	protected Task task = new Task();

	protected boolean isAdmin = false;

	////////////////////////////////////////////////////////////////////////////

	public void clear() {

		// clear is called on the objects already held rather than replacing them, so any reference
		// a caller got earlier from a getter points at the same object being cleared; a field set
		// to null makes this throw NullPointerException.
		group.clear();
		groupPerm.clear();
		task.clear();

		isAdmin = false;
	}

	////////////////////////////////////////////////////////////////////////////

	public Group getGroup() {
		return group;
	}

	public ProjectTaskGroupPermission getGroupPerm() {
		return groupPerm;
	}

	public Task getTask() {
		return task;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public void setGroupPerm(ProjectTaskGroupPermission permission) {
		this.groupPerm = permission;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	 public boolean isAdmin() {
		return isAdmin;
	 }

	 public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	 }

}
