/*
 * Abstract task event that records document links. At construction time it loads a view from the
 * database for each given document version ID, so getDocuments returns the loaded views rather
 * than the raw IDs.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public abstract class DuoTaskDocumentLinkedEvent extends TaskEvent 
{
	@SuppressWarnings("unused")
	private static final Logger _logger = LogMgr.getLogger(TaskDocumentLinkedEvent.class);
	private static final long serialVersionUID = 1L;
	@Mandatory
	private List<DocVersionView> documents;

	public DuoTaskDocumentLinkedEvent(AppContext context, Operator operator, String projectId, ProjectWcTask task, Collection<String> docVersionIDs)
	{
		super(context, operator, projectId, "00001_0000000066", task);
		try 
		{
			// The list is created before loading because loadDocVersionViewListByIds fills the
			// list it is given.
			this.documents = new ArrayList<DocVersionView>();
			DocVersionMgrDB docVerMgrDB = new DocVersionMgrDB();
			docVerMgrDB.loadDocVersionViewListByIds(context, docVersionIDs, documents);
		} 
		catch (SQLException e)
		{
			// A database failure is rethrown as an unchecked WebCenterRemoteException tagged as an
			// unknown SQL exception, so constructing this event can fail.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "TaskDocumentLinkedEvent:Constructor", e);
		}
	}


	public List<DocVersionView> getDocuments()
	{
		return documents;
	}


}
