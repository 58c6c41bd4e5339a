package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.mail.info.NotificationProjectInfo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The data of a task due-date mail to one user: per project, the user's tasks that are due, each
 * with its name, description, due date and link (keys of TASK_* below).
 */
public class TaskDueDateNotificationProperties extends ProjectItemsNotificationProperties<TaskDueDateNotificationProperties.ProjectTasks>
{
	private static final long serialVersionUID = 1L;

	public static final String TASK_NAME = "task_name";
	public static final String TASK_DESCRIPTION = "task_description";
	public static final String TASK_DUE_DATE = "task_due_date";
	public static final String TASK_LINK = "task_link";

	public static class ProjectTasks extends ProjectItems
	{
		private static final long serialVersionUID = 1L;

		ProjectTasks(NotificationProjectInfo projectInfo, String projectLink)
		{
			super(projectInfo, projectLink);
		}

		/** Task data by task ID. */
		public Hashtable<String, Hashtable<String, String>> getTasks() { return items(); }
	}

	public TaskDueDateNotificationProperties(String language, String hostURL)
	{
		super(language, hostURL);
	}

	@Override
	protected ProjectTasks newEntry(NotificationProjectInfo projectInfo, String projectLink)
	{
		return new ProjectTasks(projectInfo, projectLink);
	}

	/** Adds the task under its project, the project entry being made on its first task. */
	public void addProjectTask(NotificationProjectInfo projectInfo, String taskID, String taskName, String taskDescription, String taskDueDate)
	{
		Hashtable<String, String> taskData = new Hashtable<>();
		taskData.put(TASK_NAME, taskName == null ? "" : taskName);
		taskData.put(TASK_DESCRIPTION, taskDescription == null ? "" : taskDescription);
		taskData.put(TASK_DUE_DATE, taskDueDate == null ? "" : taskDueDate);
		taskData.put(TASK_LINK, generateTaskLink(taskID, projectInfo.getProjectID()));
		addItem(info -> info.equals(projectInfo), () -> projectInfo, taskID, taskData);
	}

	public Vector<ProjectTasks> getProjectTasksList()
	{
		return entries();
	}
}
