package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is thrown when the event (user-/system-defined saved search 
 * 'Personal.All_Documents')
 * of type 'changed' occurs
 *
 */
public class PersonalAllDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent
{
	/**
	 * A different value makes instances serialized with this one fail to deserialize.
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
	PersonalAllDocumentsSavedSearchChangedEvent(	AppContext 				pAppContext, 
													Operator 				pOperator,
													SavedSearch 			pOldSavedSearch,
													SavedSearch 			pNewSavedSearch,
													HistoryVersionComment 	pHistoryVersionComment,
													String 					pSourceName	)
	{
		// Old and new come after the comment here, unlike in this constructor's parameters. Being
		// the same type, swapped arguments compile and invert the change. The id string is shared
		// by all Personal document changed events, not only All_Documents.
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
	 * {@link EventBusWatcherAllEvents#onPersonalAllDocumentsSavedSearchChangedEvent(PersonalAllDocumentsSavedSearchChangedEvent)}
	 * @param pEventBusWatcherAllEvents The watcher to notify
	 */
	@Override
	public void 
	invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents pEventBusWatcherAllEvents) 
	{
		// The watcher receives the concrete All_Documents changed type. Another on-method would
		// misroute the event, and a null watcher throws NullPointerException.
		pEventBusWatcherAllEvents.onPersonalAllDocumentsSavedSearchChangedEvent(this);
	}//end-method

}// end-class
