package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThreadMessage;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;

/**
 * The data of a discussion event mail: the thread and its new message, the user who posted it,
 * the project of the thread and, for a document or task thread, that document or task, with the
 * links to the thread, the project, the document and the task.
 */
public class DiscussionNotificationProperties extends NotificationProperties implements Cloneable
{
	private static final long serialVersionUID = 1L;

	private final ProjectView projectView;
	private final String projectCustomer;
	private final Operator operator;
	private final DiscussionThread thread;
	private final DiscussionThreadMessage message;
	private String threadLink;
	private DocVersionView documentView;
	private ProjectWcTaskView taskView;
	private String taskLink;
	private Group mentionedGroup;

	public DiscussionNotificationProperties(String hostURL, ProjectView projectView, String projectCustomer, Operator operator,
			DiscussionThread thread, DiscussionThreadMessage message)
	{
		super(hostURL, projectView != null ? projectView.getProject() : null);
		this.projectView = projectView;
		this.projectCustomer = projectCustomer;
		this.operator = operator;
		this.thread = thread;
		this.message = message;
		this.threadLink = getHostURL() + "/" + DISCUSSIONSJSPPAGE + "?" + ROUTERPARAM + thread.getObjectID();
	}

	/** A document thread: the latest version of the document in the project, with its links. */
	public void setDocumentContexData(DocVersionView documentView)
	{
		this.documentView = documentView;
		initializeDocumentLinks(documentView.getDocVersion().getObjectID(), true);
	}

	/** A task thread: the task, with the link to its execution page. */
	public void setTaskContexData(ProjectWcTaskView taskView)
	{
		this.taskView = taskView;
		this.taskLink = generateTaskLink(taskView.getProjTask().getObjectID(), taskView.getProjTask().getProjectID());
	}

	public ProjectView getProjectView()
	{
		return projectView;
	}

	public String getProjectCustomer()
	{
		return projectCustomer;
	}

	public Operator getOperator()
	{
		return operator;
	}

	public DiscussionThread getThread()
	{
		return thread;
	}

	public DiscussionThreadMessage getMessage()
	{
		return message;
	}

	public String getThreadLink()
	{
		return threadLink;
	}

	public void updateThreadLink(String URLValue)
	{
		this.threadLink = URLValue;
	}

	public DocVersionView getDocumentView()
	{
		return documentView;
	}

	public ProjectWcTaskView getTaskView()
	{
		return taskView;
	}

	public String getTaskLink()
	{
		return taskLink;
	}

	public void updateTaskLink(String URLValue)
	{
		this.taskLink = URLValue;
	}

	/** The group a mention addressed, when the mention named a group. */
	public Group getMentionedGroup()
	{
		return mentionedGroup;
	}

	public void setMentionedGroup(Group mentionedGroup)
	{
		this.mentionedGroup = mentionedGroup;
	}

	@Override
	public NotificationProperties copy()
	{
		return shallowCopy();
	}
}
