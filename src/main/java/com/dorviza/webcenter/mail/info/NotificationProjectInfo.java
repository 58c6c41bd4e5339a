/*
 * Describes one project in due-date mails: a fixed project ID plus display values that the setters
 * fill in later. Identity rests on the ID alone, so
 * TaskDueDateNotificationProperties.addProjectTask finds the existing entry for a project whatever
 * display values either info holds.
 */
package com.dorviza.webcenter.mail.info;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * The project data shown for each project of a due-date notification. Two infos are equal when
 * they are about the same project.
 */
public class NotificationProjectInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Final, because equals and hashCode depend on it and must not change while an info sits in a
	 * table.
	 */
	private final String projectID;
	private String name;
	private String mangerName;
	private String mangerEmail;
	private String customerName;
	private String description;
	private String dueDate;
	private String status;

	public NotificationProjectInfo(String projectID)
	{
		this.projectID = projectID;
	}

	/** The info of the project in the list; null when the list has none. */
	public static NotificationProjectInfo getProjectInfo(String projectID, List<NotificationProjectInfo> projectInfoList)
	{
		// A linear scan that returns the first match. The list must not be null, and a null ID
		// matches an info whose ID is also null.
		for (NotificationProjectInfo info : projectInfoList)
		{
			if (Objects.equals(info.projectID, projectID))
			{
				return info;
			}
		}
		return null;
	}

	public String getProjectID() { return projectID; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getMangerName() { return mangerName; }
	public void setMangerName(String mangerName) { this.mangerName = mangerName; }
	public String getMangerEmail() { return mangerEmail; }
	public void setMangerEmail(String mangerEmail) { this.mangerEmail = mangerEmail; }
	public String getCustomerName() { return customerName; }
	public void setCustomerName(String customerName) { this.customerName = customerName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getDueDate() { return dueDate; }
	public void setDueDate(String dueDate) { this.dueDate = dueDate; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }

	@Override
	public boolean equals(Object obj)
	{
		// Only the IDs are compared, and hashCode below uses the same ID, so both stay consistent
		// in hash tables; two infos with null IDs count as equal.
		return obj instanceof NotificationProjectInfo other && Objects.equals(projectID, other.projectID);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(projectID);
	}
}
