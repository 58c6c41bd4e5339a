/*
 * The parent gets no project view, so its single-project fields stay null, and the projects are
 * kept as a list instead. For each view passed in, the constructor records its ID, name and a link
 * from initializeProjectLinkVal, in the order given; an empty list gives no entries. Each entry's
 * link stays mutable, so updateProjLink can replace it after construction.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThreadMessage;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.ProjectView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The data of a discussion event mail for a thread seen in several projects: one entry with name
 * and link per context project loaded, and whether the thread has more projects than were loaded.
 */
public class MultiCtxDiscussionNotificationProperties extends DiscussionNotificationProperties
{
	private static final long serialVersionUID = 1L;

	public static class NotificationProjectData implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final String projectID;
		private final String projectName;
		private String projectLink;

		public NotificationProjectData(String projectID, String projectName, String projectLink)
		{
			this.projectID = projectID;
			this.projectName = projectName;
			this.projectLink = projectLink;
		}

		public String getProjectID()
		{
			return projectID;
		}

		public String getProjectName()
		{
			return projectName;
		}

		public String getProjectLink()
		{
			return projectLink;
		}

		public void updateProjLink(String URLValue)
		{
			this.projectLink = URLValue;
		}
	}

	private final List<NotificationProjectData> ctxProjects = new ArrayList<>();
	private final boolean moreCtxProjects;

	public MultiCtxDiscussionNotificationProperties(String hostURL, List<ProjectView> projects, String projectCustomer, Operator operator,
			DiscussionThread thread, DiscussionThreadMessage message, boolean moreCtxProjects)
	{
		super(hostURL, null, projectCustomer, operator, thread, message);
		// Neither projects nor any view's project is null-checked, so both must be set.
		for (ProjectView projectView : projects)
		{
			String projectID = projectView.getProject().getObjectID();
			ctxProjects.add(new NotificationProjectData(projectID, projectView.getProject().getName(), initializeProjectLinkVal(projectID)));
		}
		this.moreCtxProjects = moreCtxProjects;
	}

	public List<NotificationProjectData> getCtxProjects()
	{
		// Returns the field itself, so callers can update entry links in place.
		return ctxProjects;
	}

	public boolean hasMoreCtxProjects()
	{
		return moreCtxProjects;
	}
}
