package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is thrown when the saved search 
 * 'Personal.ACAD_Canvas_Documents' of type 'deleted' occurs.
 */
public class PersonalACADCanvasDocumentsSavedSearchDeletedEvent extends SavedSearchEvent
{
	/**
	 * Changing this value stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new 'saved search deleted' event.  
	 */
	public 
	PersonalACADCanvasDocumentsSavedSearchDeletedEvent(	AppContext 				pAppContext, 
											Operator 				pOperator,
											SavedSearch 			pSavedSearch, 
											HistoryVersionComment 	pHistoryVersionComment )
	{
		// Callers cannot give a source name, so null is always passed. The id string is shared
		// with the other deleted events.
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
	 * {@link EventBusWatcherAllEvents#onPersonalACADCanvasDocumentsSavedSearchDeletedEvent(PersonalACADCanvasDocumentsSavedSearchDeletedEvent)}
	 * @param pEventBusWatcherAllEvents The watcher to notify
	 */
	@Override
	public void 
	invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents pEventBusWatcherAllEvents)
	{
		// Passing this selects the Canvas deleted handler. A null watcher throws
		// NullPointerException.
		pEventBusWatcherAllEvents.onPersonalACADCanvasDocumentsSavedSearchDeletedEvent(this);
	}//end-method

}// end class
