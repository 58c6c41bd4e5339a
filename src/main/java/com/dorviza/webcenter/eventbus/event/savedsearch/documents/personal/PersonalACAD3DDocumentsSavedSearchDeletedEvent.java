package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is thrown when the saved search 
 * 'Personal.ACAD_3D_Documents' of type 'deleted' occurs.
 */
public class PersonalACAD3DDocumentsSavedSearchDeletedEvent extends SavedSearchEvent
{
	/**
	 * Changing this value stops instances serialized under the old value from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new 'saved search deleted' event.
	 * @param pAppContext				Hold the runtime environment text.  
	 * @param pOperator					The user who performed the action
	 * @param pSavedSearch				The saved search of the event
	 * @param pHistoryVersionComment	History comment of the event
	 */
	public 
	PersonalACAD3DDocumentsSavedSearchDeletedEvent(	AppContext 				pAppContext, 
													Operator 				pOperator,
													SavedSearch 			pSavedSearch, 
													HistoryVersionComment 	pHistoryVersionComment )
	{
		// This constructor has no source-name parameter, so the base event always gets null for
		// it. The id string is the same as in the other Personal document deleted events.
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
	 * {@link EventBusWatcherAllEvents#onPersonalACAD3DDocumentsSavedSearchDeletedEvent(PersonalACAD3DDocumentsSavedSearchDeletedEvent)}
	 * @param pEventBusWatcherAllEvents The watcher to notify
	 */
	@Override
	public void 
	invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents pEventBusWatcherAllEvents)
	{
		// Calling any other on-method here would route this deletion to another saved search's
		// handler.
		pEventBusWatcherAllEvents.onPersonalACAD3DDocumentsSavedSearchDeletedEvent(this);
	}//end-method

}// end class
