package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is thrown when the event (user-/system-defined saved search 
 * 'Personal.ACAD_Canvas_Documents')
 * of type 'changed' occurs
 *
 */
public class PersonalACADCanvasDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent
{
	/**
	 * Changing this value stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new 'saved search changed' event.  
	 */
	public 
	PersonalACADCanvasDocumentsSavedSearchChangedEvent(	AppContext 				pAppContext, 
													Operator 				pOperator,
													SavedSearch 			pOldSavedSearch,
													SavedSearch 			pNewSavedSearch,
													HistoryVersionComment 	pHistoryVersionComment,
													String 					pSourceName	)
	{
		// The history comment goes third, ahead of old and new. Both searches share one type, so
		// an order mistake compiles silently and inverts the change. The id string matches the
		// other changed events.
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
	 * {@link EventBusWatcherAllEvents#onPersonalACADCanvasDocumentsSavedSearchChangedEvent(PersonalACADCanvasDocumentsSavedSearchChangedEvent)}
	 * @param pEventBusWatcherAllEvents The watcher to notify
	 */
	@Override
	public void 
	invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents pEventBusWatcherAllEvents) 
	{
		// The watcher receives this event as its concrete type. A null watcher throws
		// NullPointerException.
		pEventBusWatcherAllEvents.onPersonalACADCanvasDocumentsSavedSearchChangedEvent(this);
	}//end-method

}// end class
