package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is thrown when the saved search 
 * 'Personal.ACAD_Design_Documents' of type 'deleted' occurs.
 */
public class PersonalACADDesignDocumentsSavedSearchDeletedEvent extends SavedSearchEvent
{
	/**
	 * A new value makes instances serialized under the old one fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new 'saved search deleted' event.
	 *
	 * @param pAppContext				Hold the runtime environment text.
	 * @param pOperator					The user who performed the action
	 * @param pSavedSearch				The saved search of the event
	 * @param pHistoryVersionComment	User-entered text about the event, for auditing purposes
	 */
	public 
	PersonalACADDesignDocumentsSavedSearchDeletedEvent(	AppContext 				pAppContext, 
											Operator 				pOperator,
											SavedSearch 			pSavedSearch, 
											HistoryVersionComment 	pHistoryVersionComment )
	{
		// No source-name parameter exists here, so null is always forwarded in its place. The id
		// string is the same as in every other Personal document deleted event.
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
	 * {@link EventBusWatcherAllEvents#onPersonalACADDesignDocumentsSavedSearchDeletedEvent(PersonalACADDesignDocumentsSavedSearchDeletedEvent)}
	 * @param pEventBusWatcherAllEvents The watcher to notify
	 */
	@Override
	public void 
	invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents pEventBusWatcherAllEvents)
	{
		// Calling a different on-method would deliver this deletion to another saved search's
		// handler. A null watcher throws NullPointerException.
		pEventBusWatcherAllEvents.onPersonalACADDesignDocumentsSavedSearchDeletedEvent(this);
	}//end-method

}// end-class
