package com.dorviza.webcenter.discussions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One project a thread is discussed in: the project itself for a project or task thread, or each project
 * (with its folder) that holds the document of a document thread.
 */
public class DiscussionThreadContext implements Serializable {
	private static final long serialVersionUID = 1L;

	final DiscussionThread thread;
	final String projectId;
	final String projectName;
	final boolean projTemplate;
	final String documentId;
	final String folderId;

	public DiscussionThreadContext(DiscussionThread thread, String projectId, String projectName, boolean projTemplate,
			String documentId, String folderId) {
		this.thread = thread;
		this.projectId = projectId;
		this.projectName = projectName;
		this.projTemplate = projTemplate;
		this.documentId = documentId;
		this.folderId = folderId;
	}

	/** The project IDs of the contexts, in their order. */
	public static List<String> getContextProjectIDs(List<DiscussionThreadContext> contexts) {
		List<String> ids = new ArrayList<>(contexts.size());
		for (DiscussionThreadContext context : contexts) {
			ids.add(context.getProjectId());
		}
		return ids;
	}

	public DiscussionThread getThread() { return thread; }
	public String getProjectId() { return projectId; }
	public String getProjectName() { return projectName; }
	public boolean isProjTemplate() { return projTemplate; }
	public String getDocumentId() { return documentId; }
	public String getFolderId() { return folderId; }
}
