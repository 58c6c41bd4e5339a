package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is thrown when the saved search 
 * 'Personal.ACAD_Design_Documents' of type 'created' occurs.
 */
public class PersonalACADDesignDocumentsSavedSearchCreatedEvent extends SavedSearchEvent
{
	/**
	 * A new value makes instances serialized under the old one fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new 'saved search created' event.
	 *
	 * @param pAppContext				Hold the runtime environment text.
	 * @param pOperator					The user who performed the action
	 * @param pSavedSearch				The saved search of the event
	 * @param pHistoryVersionComment	User-entered text about the event, for auditing purposes
	 * @param pSourceName				Name of the source saved search
	 */
	public 
	PersonalACADDesignDocumentsSavedSearchCreatedEvent(	AppContext 				pAppContext, 
											Operator 				pOperator,
											SavedSearch 			pSavedSearch, 
											HistoryVersionComment 	pHistoryVersionComment,
											String 					pSourceName	)
	{
		// The id string is shared with the other Personal document created events, so the class
		// alone identifies Design. The source name is forwarded as given, including null.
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
		// Always true, whatever the saved search, operator or source name, so no created Design
		// event is rejected by these checks.
		return true;    
	}

	
	/**
	 * Invoke the matching watcher method
	 * {@link EventBusWatcherAllEvents#onPersonalACADDesignDocumentsSavedSearchCreatedEvent(PersonalACADDesignDocumentsSavedSearchCreatedEvent)}
	 * @param pEventBusWatcherAllEvents The watcher to notify
	 */
	@Override
	public void 
	invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents pEventBusWatcherAllEvents) 
	{
		// The concrete Design created type reaches the watcher. A null watcher throws
		// NullPointerException.
		pEventBusWatcherAllEvents.onPersonalACADDesignDocumentsSavedSearchCreatedEvent(this);
	}// end-method

}// end-class
