package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is thrown when the saved search 
 * 'Personal.All_Documents' of type 'created' occurs.
 */
public class PersonalAllDocumentsSavedSearchCreatedEvent extends SavedSearchEvent
{
	/**
	 * A different value makes instances serialized with this one fail to deserialize.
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
	PersonalAllDocumentsSavedSearchCreatedEvent(	AppContext 				pAppContext, 
											Operator 				pOperator,
											SavedSearch 			pSavedSearch, 
											HistoryVersionComment 	pHistoryVersionComment,
											String 					pSourceName	)
	{
		// The id string is shared with the other Personal document created events, so the class
		// alone marks All_Documents. The source name is forwarded unchanged, including null.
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
		// Nothing about the event is inspected, so every created event of this type passes these
		// checks.
		return true;    
	}

	
	/**
	 * Invoke the matching watcher method
	 * {@link EventBusWatcherAllEvents#onPersonalAllDocumentsSavedSearchCreatedEvent(PersonalAllDocumentsSavedSearchCreatedEvent)}
	 * @param pEventBusWatcherAllEvents The watcher to notify
	 */
	@Override
	public void 
	invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents pEventBusWatcherAllEvents) 
	{
		// Passing this selects the All_Documents created handler. A null watcher throws
		// NullPointerException.
		pEventBusWatcherAllEvents.onPersonalAllDocumentsSavedSearchCreatedEvent(this);
	}// end-method

}// end-class
