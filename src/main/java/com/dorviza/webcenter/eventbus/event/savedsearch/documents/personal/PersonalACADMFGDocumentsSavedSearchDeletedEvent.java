package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is thrown when the saved search 
 * 'Personal.ACAD_MFG_Documents' of type 'deleted' occurs.
 */
public class PersonalACADMFGDocumentsSavedSearchDeletedEvent extends SavedSearchEvent
{
	/**
	 * Altering it breaks deserialization of instances written with the previous value.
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
	PersonalACADMFGDocumentsSavedSearchDeletedEvent(	AppContext 				pAppContext, 
											Operator 				pOperator,
											SavedSearch 			pSavedSearch, 
											HistoryVersionComment 	pHistoryVersionComment )
	{
		// With no source-name parameter, null is always passed in its place. The id string is
		// shared with the other Personal document deleted events.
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
	 * {@link EventBusWatcherAllEvents#onPersonalACADMFGDocumentsSavedSearchDeletedEvent(PersonalACADMFGDocumentsSavedSearchDeletedEvent)}
	 * @param pEventBusWatcherAllEvents The watcher to notify
	 */
	@Override
	public void 
	invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents pEventBusWatcherAllEvents)
	{
		// Naming a different on-method would deliver this deletion to another handler. A null
		// watcher throws NullPointerException.
		pEventBusWatcherAllEvents.onPersonalACADMFGDocumentsSavedSearchDeletedEvent(this);
	}//end-method

}// end-class
