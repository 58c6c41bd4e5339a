package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.mail.info.NotificationProjectInfo;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The data of a task due-date mail to one user: per project, the user's tasks that are due, each
 * with its name, description, due date and link (keys of TASK_* below).
 */
public class TaskDueDateNotificationProperties extends NotificationProperties implements Cloneable
{
	private static final long serialVersionUID = 1L;

	public static final String TASK_NAME = "task_name";
	public static final String TASK_DESCRIPTION = "task_description";
	public static final String TASK_DUE_DATE = "task_due_date";
	public static final String TASK_LINK = "task_link";

	public static class ProjectTasks implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final NotificationProjectInfo projectInfo;
		private String projectLink;
		private final Hashtable<String, Hashtable<String, String>> tasks = new Hashtable<>();

		ProjectTasks(NotificationProjectInfo projectInfo, String projectLink)
		{
			this.projectInfo = projectInfo;
			this.projectLink = projectLink;
		}

		public NotificationProjectInfo getProjectInfo() { return projectInfo; }

		public String getProjectLink() { return projectLink; }

		public void updateProjectLink(String URLValue) { this.projectLink = URLValue; }

		/** Task data by task ID. */
		public Hashtable<String, Hashtable<String, String>> getTasks() { return tasks; }
	}

	private final Vector<ProjectTasks> projectTasksList = new Vector<>();

	public TaskDueDateNotificationProperties(String language, String hostURL)
	{
		super(hostURL, null);
		setLanguage(language);
	}

	/** Adds the task under its project, the project entry being made on its first task. */
	public void addProjectTask(NotificationProjectInfo projectInfo, String taskID, String taskName, String taskDescription, String taskDueDate)
	{
		ProjectTasks entry = null;
		for (ProjectTasks cur : projectTasksList)
		{
			if (cur.getProjectInfo().equals(projectInfo))
			{
				entry = cur;
			}
		}
		if (entry == null)
		{
			entry = new ProjectTasks(projectInfo, initializeProjectLinkVal(projectInfo.getProjectID()));
			projectTasksList.add(entry);
		}
		Hashtable<String, String> taskData = new Hashtable<>();
		taskData.put(TASK_NAME, taskName == null ? "" : taskName);
		taskData.put(TASK_DESCRIPTION, taskDescription == null ? "" : taskDescription);
		taskData.put(TASK_DUE_DATE, taskDueDate == null ? "" : taskDueDate);
		taskData.put(TASK_LINK, generateTaskLink(taskID, projectInfo.getProjectID()));
		entry.getTasks().put(taskID, taskData);
	}

	public Vector<ProjectTasks> getProjectTasksList()
	{
		return projectTasksList;
	}

	@Override
	public NotificationProperties copy()
	{
		try
		{
			return (NotificationProperties) clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
