/*
 * Abstract task event for unlinked documents. Unlike the linked variant, it takes ready-made
 * DocVersionView objects instead of loading them by ID.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public abstract class DuoTaskDocumentUnlinkedEvent extends TaskEvent 
{

	private static final long serialVersionUID = 1L;
	@Mandatory
	private List<DocVersionView> documents;

	public DuoTaskDocumentUnlinkedEvent(AppContext context, Operator operator, String projectId, ProjectWcTask task, List<DocVersionView> documents)
	{
		super(context, operator, projectId, "00001_0000000066", task);//The DUO taskDocumentUnlinked event seems to have the same ID
		// The caller's list is stored as passed and getDocuments returns that same reference, so
		// later changes by the caller show through the event.
		this.documents = documents;
	}


	public List<DocVersionView> getDocuments()
	{
		return documents;
	}

}
