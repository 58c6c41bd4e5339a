package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.mail.info.NotificationProjectInfo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The data of an approval due-date mail to one user: per project, the documents whose approval
 * by the user is due, each with its name, due date and links (keys of DOC_* below).
 */
public class ApprovalDueDateNotificationProperties extends ProjectItemsNotificationProperties<ApprovalDueDateNotificationProperties.ProjectDocuments>
{
	private static final long serialVersionUID = 1L;

	public static final String DOC_NAME = "doc_name";
	public static final String DOC_DUE_DATE = "doc_due_date";
	public static final String DOC_LINK = "doc_link";
	public static final String DOC_DEFAULT_LINK = "doc_default_link";

	public static class ProjectDocuments extends ProjectItems
	{
		private static final long serialVersionUID = 1L;

		ProjectDocuments(NotificationProjectInfo projectInfo, String projectLink)
		{
			super(projectInfo, projectLink);
		}

		/** Document data by document version ID. */
		public Hashtable<String, Hashtable<String, String>> getDocuments() { return items(); }
	}

	public ApprovalDueDateNotificationProperties(String language, String hostURL)
	{
		super(language, hostURL);
	}

	@Override
	protected ProjectDocuments newEntry(NotificationProjectInfo projectInfo, String projectLink)
	{
		return new ProjectDocuments(projectInfo, projectLink);
	}

	/** Adds the document under its project, the project entry being made on its first document. */
	public void addProjectDocument(String projectID, String projectName, String projectDescription, String projectManager,
			String projectManagerEmail, String projectCustomer, String projectStatus, String projectDueDate, String docVersionID,
			String docName, String documentDueDate, boolean viewable)
	{
		Hashtable<String, String> docData = new Hashtable<>();
		docData.put(DOC_NAME, docName == null ? "" : docName);
		docData.put(DOC_DUE_DATE, documentDueDate == null ? "" : documentDueDate);
		docData.put(DOC_LINK, initializeDocumentLink(getHostURL(), docVersionID));
		docData.put(DOC_DEFAULT_LINK, initializeDocumentDefaultLink(getHostURL(), docVersionID, viewable));
		addItem(info -> info.getProjectID().equals(projectID), () -> {
			NotificationProjectInfo info = new NotificationProjectInfo(projectID);
			info.setName(projectName);
			info.setDescription(projectDescription);
			info.setMangerName(projectManager);
			info.setMangerEmail(projectManagerEmail);
			info.setCustomerName(projectCustomer);
			info.setStatus(projectStatus);
			info.setDueDate(projectDueDate);
			return info;
		}, docVersionID, docData);
	}

	public Vector<ProjectDocuments> getProjectDocuments()
	{
		return entries();
	}
}
