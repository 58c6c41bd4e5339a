package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event raised when a view file becomes available for a document version. Only the version ID is
 * carried, with no document object.
 */
public class ViewFileAvailableEvent extends EBEvent {

	/** Suppresses default compiler warning. */
	private static final long serialVersionUID = 1L;

	private String docVersionID;

	/**
	 * Constructor for the ViewFileAvailableEvent class.
	 * 
	 * It creates a new ViewFileAvailableEvent with the specified content. 
	 *
	 * @param context The AppContext of the system environment.
	 * @param operator The Operator that made the operation.
	 * @param docVersionID The id of docVersion for which a view file is available.
	 */
	public ViewFileAvailableEvent(AppContext context, Operator operator, String docVersionID) {
		// Gets the corresponding event ID.
		super(context, operator, "00001_0000000077");

		this.docVersionID = docVersionID;
	}

	/**
	 * Callback method used for the typesafe lookup for specific classes which are only interested in the ViewFileAvailableEvent.
	 *
	 * @param eventWatcherAllEvents The EventBusWatcherAllEvents to which this event is to be dispatched. 
	 * The event will invoke the <code>onViewFileAvailable</code> method on the event watcher.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcherAllEvents) {
		eventWatcherAllEvents.onViewFileAvailable(this);
	}

	/**
	 * @return The docVersionID field.
	 */
	@Override
	public String getDocVersionId() {
		// Overrides the EBEvent accessor, so code reading getDocVersionId through the base type
		// gets this ID.
		return docVersionID;
	}

}
