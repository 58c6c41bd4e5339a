/*
 * Remote and local entry point for creating, listing and canceling doc task regeneration requests,
 * using bean-managed transactions. Creation validates the request, then stamps creation time,
 * creator and CREATED status. It inserts the request, publishes a created event and asks the
 * scheduler bean to start stamping once the connection's transaction is over. The regenerate-all
 * variant builds its own request and skips validation. Cancellation walks every cancelable request
 * and moves it to CANCELED with a guarded status update, publishing an event only for requests it
 * actually changed.
 */
package com.dorviza.webcenter.document;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dal.document.DocTaskRegenerationRequestDB;
import com.dorviza.webcenter.document.DocTaskRegenerationRequest.RequestStatus;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DocTaskRegenRequestCanceledEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DocTaskRegenRequestCreatedEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocTaskRegenerationRequestTM;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.LoginContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

@Stateless(name = "DocTaskRegenerationRequestTM")
@LocalBean
@Remote(DocTaskRegenerationRequestTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocTaskRegenerationRequestTMBean implements DocTaskRegenerationRequestTM
{
	@Inject
	private DocTaskRegenerationRequestDB      regenerationRequestDB;

	@Inject
	private EventBusBean                      eventbus;

	@Inject
	private LoginContext                      loginContext;

	@Inject
	private AppContext                        ctx;

	@EJB
	private DocTaskRegenerationSchedulerBean  schedulerBean;


	/**
	 * @return The <code>Operator</code> of the current session.
	 */
	private Operator getOperator()
	{
		return loginContext.getOperator();
	}


	/**
	 * Rejects a null request, a blank name, and a document count of zero or below, before anything
	 * is stamped or inserted.
	 */
	private void validateRegenerationRequest(DocTaskRegenerationRequest docTaskRegenerationRequest)
	{
		if (docTaskRegenerationRequest == null)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The doc task regeneration request cannot be null");
		}
		if (!StringUtils.checkForValue(docTaskRegenerationRequest.getName()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.NO_NAME_EXCEPTION_TAG.parameterize("doc task regeneration request"));
		}
		if (docTaskRegenerationRequest.getDocumentCount() <= 0)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "DocumentCount must be greater than zero");
		}
	}

	@Override
	@WCRUser
	public DocTaskRegenerationRequest createRegenerationRequest(DocTaskRegenerationRequest docTaskRegenerationRequest)
	{
		return WebCenterRemoteException.wrap(() ->
		{
			validateRegenerationRequest(docTaskRegenerationRequest);

			return doCreateRegenerationRequest(docTaskRegenerationRequest);
		});
	}
   
	private DocTaskRegenerationRequest doCreateRegenerationRequest(DocTaskRegenerationRequest docTaskRegenerationRequest) throws SQLException
	{
		// Creator, date and status are overwritten on the caller's object, so any values the
		// caller supplied are ignored. The same instance is returned after the insert.
		docTaskRegenerationRequest.setCreatedDate(new Timestamp(System.currentTimeMillis()));
		docTaskRegenerationRequest.setCreatorId(loginContext.getLoginUserID());
		docTaskRegenerationRequest.setStatus(RequestStatus.CREATED);

		regenerationRequestDB.insert(docTaskRegenerationRequest);

		eventbus.submitEvent(new DocTaskRegenRequestCreatedEvent(ctx, getOperator(), docTaskRegenerationRequest));

		// The trigger is registered on the connection's afterTransaction hook instead of being
		// called inline. This way the scheduler is started only after this transaction's work is
		// over, not while the insert is still open.
		ctx.getConnection().afterTransaction(schedulerBean::triggerStamping);

		return docTaskRegenerationRequest;
	}


	@Override
	@WCRUser
	public DocTaskRegenerationRequest createRegenerationRequestForAllDocuments()
	{
		return WebCenterRemoteException.wrap(() ->
		{
			DocTaskRegenerationRequest request = new DocTaskRegenerationRequest();
			request.setName("Regenerate All");
			// This negative count would be rejected by validateRegenerationRequest, so this path
			// goes straight to doCreateRegenerationRequest.
			request.setDocumentCount(-1);

			return doCreateRegenerationRequest(request);
		});
	}

	@Override
	@WCRUser
	public List<DocTaskRegenerationRequest> getAllRegenerationRequests()
	{
		return regenerationRequestDB.loadAll();
	}


	@Override
	@WCRUser
	public void cancelAll()
	{
		WebCenterRemoteException.wrapNoReturn(() ->
		{
			List<DocTaskRegenerationRequest> cancelableRequests = regenerationRequestDB.loadCancelable();
			for (DocTaskRegenerationRequest request : cancelableRequests)
			{
				String requestId = request.getObjectID();

				// Optimistic concurrency approach:  only set status = CANCELED if no other processor has made a change
				//
				for (RequestStatus from : DocTaskRegenerationRequest.RequestStatus.values())
				{
					if (from.isCancelable() && regenerationRequestDB.updateStatus(requestId, from, RequestStatus.CANCELED) > 0)
					{
						// The in-memory copy is updated before publishing so the canceled event
						// carries the CANCELED status.
						request.setStatus(RequestStatus.CANCELED);
						eventbus.submitEvent(new DocTaskRegenRequestCanceledEvent(ctx, getOperator(), request));
						break;
					}
				}
			}
		});
	}
}
