/*
 * Holds one user's permission on one task: a User, its ProjectTaskUserPermission, the Task and an
 * admin flag. ProjectTaskUserPermissionViewXml reads the user, the permission and the flag through
 * the getters, but not the task. Each field starts as a new empty object, so the getters return
 * non-null values until a setter passes null.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ProjectTaskUserPermission;
import com.dorviza.webcenter.src.root.Task;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

/**
 * Represents a visual user permission detail, restricted to a specific task.
 */
public class ProjectTaskUserPermissionView implements Serializable {

	protected User user = new User();

	protected ProjectTaskUserPermission userPerm =
		new ProjectTaskUserPermission();

	protected Task task = new Task();

	protected boolean isAdmin = false;

	//////////////////////////////////////////////////////////////////////////////

	public void clear() {

		// The held objects are cleared in place, so references handed out earlier by the getters
		// see the reset; a field set to null makes this throw NullPointerException.
		user.clear();
		userPerm.clear();
		task.clear();

		isAdmin = false;
	}

	//////////////////////////////////////////////////////////////////////////////

	public Task getTask() {
		return task;
	}

	public User getUser() {
		return user;
	}

	public ProjectTaskUserPermission getUserPerm() {
		return userPerm;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setUserPerm(ProjectTaskUserPermission permission) {
		this.userPerm = permission;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

}
