package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is thrown when the event (user-/system-defined saved search 
 * 'Personal.Cape_Documents')
 * of type 'changed' occurs
 *
 */
public class PersonalCapeDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent
{
	/**
	 * Changing it prevents instances serialized under the current value from deserializing.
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
	PersonalCapeDocumentsSavedSearchChangedEvent(	AppContext 				pAppContext, 
													Operator 				pOperator,
													SavedSearch 			pOldSavedSearch,
													SavedSearch 			pNewSavedSearch,
													HistoryVersionComment 	pHistoryVersionComment,
													String 					pSourceName	)
	{
		// The comment precedes old and new in this call, while the constructor takes it after
		// them. A swap of the two SavedSearch arguments compiles and records the change backwards.
		// All Personal document changed events pass this id string.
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
	 * {@link EventBusWatcherAllEvents#onPersonalCapeDocumentsSavedSearchChangedEvent(PersonalCapeDocumentsSavedSearchChangedEvent)}
	 * @param pEventBusWatcherAllEvents The watcher to notify
	 */
	@Override
	public void 
	invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents pEventBusWatcherAllEvents) 
	{
		// The concrete Cape changed type reaches the watcher. Calling another on-method would
		// misroute it, and a null watcher throws NullPointerException.
		pEventBusWatcherAllEvents.onPersonalCapeDocumentsSavedSearchChangedEvent(this);
	}//end-method

}// end-class
