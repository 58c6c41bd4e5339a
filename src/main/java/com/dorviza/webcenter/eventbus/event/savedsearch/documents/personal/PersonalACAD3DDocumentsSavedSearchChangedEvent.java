package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is thrown when the event (user-/system-defined saved search 
 * 'Personal.ACAD_3D_Documents')
 * of type 'changed' occurs
 *
 */
public class PersonalACAD3DDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent
{
	/**
	 * Changing this value stops instances serialized under the old value from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new 'saved search changed ' event. 
	 */
	public 
	PersonalACAD3DDocumentsSavedSearchChangedEvent(	AppContext 				pAppContext, 
													Operator 				pOperator,
													SavedSearch 			pOldSavedSearch,
													SavedSearch 			pNewSavedSearch,
													HistoryVersionComment 	pHistoryVersionComment,
													String 					pSourceName	)
	{
		// The history comment is passed before old and new. Both are SavedSearch, so swapping old
		// and new still compiles but reverses the recorded change. The other Personal document
		// changed events share this id string, so only the class tells them apart.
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
	 * {@link EventBusWatcherAllEvents#onPersonalACAD3DDocumentsSavedSearchChangedEvent(PersonalACAD3DDocumentsSavedSearchChangedEvent)}
	 * @param pEventBusWatcherAllEvents The watcher to notify
	 */
	@Override
	public void 
	invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents pEventBusWatcherAllEvents) 
	{
		// Passing this gives the watcher the concrete type. A null watcher throws
		// NullPointerException.
		pEventBusWatcherAllEvents.onPersonalACAD3DDocumentsSavedSearchChangedEvent(this);
	}//end-method

}// end class
