package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is thrown when the saved search 
 * 'Personal.Cape_Documents' of type 'created' occurs.
 */
public class PersonalCapeDocumentsSavedSearchCreatedEvent extends SavedSearchEvent
{
	/**
	 * Changing it prevents instances serialized under the current value from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new 'saved search created' event.
	 *
	 * @param pAppContext				Hold the runtime environment text.
	 * @param pOperator					The user who performed the action
	 * @param pSavedSearch				The saved search of the event
	 * @param pHistoryVersionComment	User-entered text about the event, for auditing purposes
	 * @param pSourceName				Name of the source saved search
	 */
	public 
	PersonalCapeDocumentsSavedSearchCreatedEvent(	AppContext 				pAppContext, 
											Operator 				pOperator,
											SavedSearch 			pSavedSearch, 
											HistoryVersionComment 	pHistoryVersionComment,
											String 					pSourceName	)
	{
		// All Personal document created events share this id string, so only the class marks Cape.
		// The source name is forwarded as given, including null.
		super(					pAppContext, 
				pOperator,
				"00001_0000000199",
				pHistoryVersionComment,
				pSavedSearch,
				pSourceName
			);
	}// end-Constructor


	/**
	 * The extra dependency checks always pass for this event.
	 */
	@Override
	protected boolean 
	performExtraDependencyChecks()
	{
		// The saved search, operator and source name are not consulted, so these checks never fail
		// for this event.
		return true;    
	}

	
	/**
	 * Invoke the matching watcher method
	 * {@link EventBusWatcherAllEvents#onPersonalCapeDocumentsSavedSearchCreatedEvent(PersonalCapeDocumentsSavedSearchCreatedEvent)}
	 * @param pEventBusWatcherAllEvents The watcher to notify
	 */
	@Override
	public void 
	invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents pEventBusWatcherAllEvents) 
	{
		// Passing this selects the Cape created handler. A null watcher throws
		// NullPointerException before any handler runs.
		pEventBusWatcherAllEvents.onPersonalCapeDocumentsSavedSearchCreatedEvent(this);
	}// end-method

}// end-class
