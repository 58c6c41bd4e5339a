package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is thrown when the saved search 
 * 'Personal.ACAD_Canvas_Documents' of type 'created' occurs.
 */
public class PersonalACADCanvasDocumentsSavedSearchCreatedEvent extends SavedSearchEvent
{
	/**
	 * Changing this value stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new 'saved search created' event.  
	 */
	public 
	PersonalACADCanvasDocumentsSavedSearchCreatedEvent(	AppContext 				pAppContext, 
											Operator 				pOperator,
											SavedSearch 			pSavedSearch, 
											HistoryVersionComment 	pHistoryVersionComment,
											String 					pSourceName	)
	{
		// The id string matches the other created events in this package. The source name is
		// passed through unchanged, including null.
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
		// Nothing here depends on the event's content, so every created event of this type passes.
		return true;    
	}

	
	/**
	 * Invoke the matching watcher method
	 * {@link EventBusWatcherAllEvents#onPersonalACADCanvasDocumentsSavedSearchCreatedEvent(PersonalACADCanvasDocumentsSavedSearchCreatedEvent)}
	 * @param pEventBusWatcherAllEvents The watcher to notify
	 */
	@Override
	public void 
	invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents pEventBusWatcherAllEvents) 
	{
		// Passing this selects the Canvas created handler. A null watcher throws
		// NullPointerException.
		pEventBusWatcherAllEvents.onPersonalACADCanvasDocumentsSavedSearchCreatedEvent(this);
	}// end-method

}// end class
