package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is thrown when the event (user-/system-defined saved search 
 * 'Personal.ACAD_Design_Documents')
 * of type 'changed' occurs
 *
 */
public class PersonalACADDesignDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent
{
	/**
	 * A new value makes instances serialized under the old one fail to deserialize.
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
	PersonalACADDesignDocumentsSavedSearchChangedEvent(	AppContext 				pAppContext, 
													Operator 				pOperator,
													SavedSearch 			pOldSavedSearch,
													SavedSearch 			pNewSavedSearch,
													HistoryVersionComment 	pHistoryVersionComment,
													String 					pSourceName	)
	{
		// The argument order differs from this constructor's own: the comment comes before old and
		// new. Swapping the two SavedSearch arguments compiles but reverses the change. The id
		// string is the same for all Personal document changed events, so it does not identify
		// Design.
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
	 * {@link EventBusWatcherAllEvents#onPersonalACADDesignDocumentsSavedSearchChangedEvent(PersonalACADDesignDocumentsSavedSearchChangedEvent)}
	 * @param pEventBusWatcherAllEvents The watcher to notify
	 */
	@Override
	public void 
	invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents pEventBusWatcherAllEvents) 
	{
		// The watcher gets the concrete Design changed type. Naming another on-method would send
		// the event to the wrong handler, and a null watcher throws NullPointerException.
		pEventBusWatcherAllEvents.onPersonalACADDesignDocumentsSavedSearchChangedEvent(this);
	}//end-method

}// end-class
