package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.mail.info.NotificationProjectInfo;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The data of an approval due-date mail to one user: per project, the documents whose approval
 * by the user is due, each with its name, due date and links (keys of DOC_* below).
 */
public class ApprovalDueDateNotificationProperties extends NotificationProperties implements Cloneable
{
	private static final long serialVersionUID = 1L;

	public static final String DOC_NAME = "doc_name";
	public static final String DOC_DUE_DATE = "doc_due_date";
	public static final String DOC_LINK = "doc_link";
	public static final String DOC_DEFAULT_LINK = "doc_default_link";

	public static class ProjectDocuments implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final NotificationProjectInfo projectInfo;
		private String projectLink;
		private final Hashtable<String, Hashtable<String, String>> documents = new Hashtable<>();

		ProjectDocuments(NotificationProjectInfo projectInfo, String projectLink)
		{
			this.projectInfo = projectInfo;
			this.projectLink = projectLink;
		}

		public NotificationProjectInfo getProjectInfo() { return projectInfo; }

		public String getProjectLink() { return projectLink; }

		public void updateProjectLink(String URLValue) { this.projectLink = URLValue; }

		/** Document data by document version ID. */
		public Hashtable<String, Hashtable<String, String>> getDocuments() { return documents; }
	}

	private final Vector<ProjectDocuments> projectDocuments = new Vector<>();

	public ApprovalDueDateNotificationProperties(String language, String hostURL)
	{
		super(hostURL, null);
		setLanguage(language);
	}

	/** Adds the document under its project, the project entry being made on its first document. */
	public void addProjectDocument(String projectID, String projectName, String projectDescription, String projectManager,
			String projectManagerEmail, String projectCustomer, String projectStatus, String projectDueDate, String docVersionID,
			String docName, String documentDueDate, boolean viewable)
	{
		ProjectDocuments entry = null;
		for (ProjectDocuments cur : projectDocuments)
		{
			if (cur.getProjectInfo().getProjectID().equals(projectID))
			{
				entry = cur;
			}
		}
		if (entry == null)
		{
			NotificationProjectInfo info = new NotificationProjectInfo(projectID);
			info.setName(projectName);
			info.setDescription(projectDescription);
			info.setMangerName(projectManager);
			info.setMangerEmail(projectManagerEmail);
			info.setCustomerName(projectCustomer);
			info.setStatus(projectStatus);
			info.setDueDate(projectDueDate);
			entry = new ProjectDocuments(info, initializeProjectLinkVal(projectID));
			projectDocuments.add(entry);
		}
		Hashtable<String, String> docData = new Hashtable<>();
		docData.put(DOC_NAME, docName == null ? "" : docName);
		docData.put(DOC_DUE_DATE, documentDueDate == null ? "" : documentDueDate);
		docData.put(DOC_LINK, initializeDocumentLink(getHostURL(), docVersionID));
		docData.put(DOC_DEFAULT_LINK, initializeDocumentDefaultLink(getHostURL(), docVersionID, viewable));
		entry.getDocuments().put(docVersionID, docData);
	}

	public Vector<ProjectDocuments> getProjectDocuments()
	{
		return projectDocuments;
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
