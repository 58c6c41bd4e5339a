package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is thrown when the event (user-/system-defined saved search 
 * 'Personal.ACAD_MFG_Documents')
 * of type 'changed' occurs
 *
 */
public class PersonalACADMFGDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent
{
	/**
	 * Altering it breaks deserialization of instances written with the previous value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new 'saved search changed ' event.
	 * @param pAppContext				Hold the runtime environment text.
	 * @param pOperator					The user who performed the action
	 * @param pOldSavedSearch				The saved search, before the change
	 * @param pNewSavedSearch				The saved search, after the change
	 * @param pHistoryVersionComment	User-entered text about the event, for auditing purposes
	 * @param pSourceName				Name of the source saved search
	 */
	public 
	PersonalACADMFGDocumentsSavedSearchChangedEvent(	AppContext 				pAppContext, 
													Operator 				pOperator,
													SavedSearch 			pOldSavedSearch,
													SavedSearch 			pNewSavedSearch,
													HistoryVersionComment 	pHistoryVersionComment,
													String 					pSourceName	)
	{
		// The comment is passed ahead of old and new, unlike this constructor's own parameter
		// order. Both searches are SavedSearch, so swapping them compiles and records the change
		// backwards. The id string is shared by all Personal document changed events.
		super(	pAppContext, 
				pOperator,
				"00001_0000000198",
				pHistoryVersionComment,
				pOldSavedSearch,
				pNewSavedSearch,
				pSourceName	
			);
	}// end-Constructor

	/**
	 * Invoke the matching watcher method
	 * {@link EventBusWatcherAllEvents#onPersonalACADMFGDocumentsSavedSearchChangedEvent(PersonalACADMFGDocumentsSavedSearchChangedEvent)}
	 * @param pEventBusWatcherAllEvents The watcher to notify
	 */
	@Override
	public void 
	invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents pEventBusWatcherAllEvents) 
	{
		// The watcher gets this as the concrete MFG changed type. Another on-method would route
		// the event to the wrong handler, and a null watcher throws NullPointerException.
		pEventBusWatcherAllEvents.onPersonalACADMFGDocumentsSavedSearchChangedEvent(this);
	}//end-method

}// end-class
