package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is thrown when the saved search 
 * 'Personal.ACAD_3D_Documents' of type 'created' occurs.
 */
public class PersonalACAD3DDocumentsSavedSearchCreatedEvent extends SavedSearchEvent
{
	/**
	 * Changing this value stops instances serialized under the old value from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new 'saved search created' event.  
	 */
	public 
	PersonalACAD3DDocumentsSavedSearchCreatedEvent(	AppContext 				pAppContext, 
											Operator 				pOperator,
											SavedSearch 			pSavedSearch, 
											HistoryVersionComment 	pHistoryVersionComment,
											String 					pSourceName	)
	{
		// The other Personal document created events share this id string. The subclass, not the
		// id, picks the watcher method.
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
		// The result ignores the saved search, operator and source name, so no input can fail
		// these checks.
		return true;    
	}

	
	/**
	 * Invoke the matching watcher method
	 * {@link EventBusWatcherAllEvents#onPersonalACAD3DDocumentsSavedSearchCreatedEvent(PersonalACAD3DDocumentsSavedSearchCreatedEvent)}
	 * @param pEventBusWatcherAllEvents The watcher to notify
	 */
	@Override
	public void 
	invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents pEventBusWatcherAllEvents) 
	{
		// A null watcher throws NullPointerException before any handler runs.
		pEventBusWatcherAllEvents.onPersonalACAD3DDocumentsSavedSearchCreatedEvent(this);
	}// end-method

}// end class
