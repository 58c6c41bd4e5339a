package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is thrown when the saved search 
 * 'Personal.All_Documents' of type 'deleted' occurs.
 */
public class PersonalAllDocumentsSavedSearchDeletedEvent extends SavedSearchEvent
{
	/**
	 * A different value makes instances serialized with this one fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new 'saved search deleted' event.
	 *
	 * @param pAppContext				Hold the runtime environment text.
	 * @param pOperator					The user who performed the action
	 * @param pSavedSearch				The saved search of the event
	 * @param pHistoryVersionComment	User-entered text about the event, for auditing purposes
	 */
	public 
	PersonalAllDocumentsSavedSearchDeletedEvent(	AppContext 				pAppContext, 
											Operator 				pOperator,
											SavedSearch 			pSavedSearch, 
											HistoryVersionComment 	pHistoryVersionComment )
	{
		// The source name cannot be supplied, so null is always forwarded. The id string is the
		// same as in the other Personal document deleted events.
		super(					pAppContext, 
						pOperator,
						"00001_0000000200",
						pHistoryVersionComment,
						pSavedSearch,
						null	// no source saved search name
					);
	}// end-Constructor


	/**
	 * Invoke the matching watcher method
	 * {@link EventBusWatcherAllEvents#onPersonalAllDocumentsSavedSearchDeletedEvent(PersonalAllDocumentsSavedSearchDeletedEvent)}
	 * @param pEventBusWatcherAllEvents The watcher to notify
	 */
	@Override
	public void 
	invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents pEventBusWatcherAllEvents)
	{
		// Another on-method would send this deletion to a different saved search's handler. A null
		// watcher throws NullPointerException.
		pEventBusWatcherAllEvents.onPersonalAllDocumentsSavedSearchDeletedEvent(this);
	}//end-method

}// end-class
