package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.document.RegistrationOption;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event raised when a registration option is deleted. It adds no fields, so the option, operator
 * and version comment are all held by RegistrationOptionEvent and its parent.
 */
public class RegistrationOptionDeletedEvent extends RegistrationOptionEvent {

	/** Suppresses default compiler warning. */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for the RegistrationOptionDeletedEvent class.
	 * 
	 * It creates a new RegistrationOptionDeletedEvent with the specified content. 
	 *
	 * @param context The AppContext context of the system environment.
	 * @param operator The Operator performing the operation.
	 * @param versionComment The HVC reason for performing the operation.
	 * @param registrationOption The RegistrationOption associated with this event
	 */
	public RegistrationOptionDeletedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, RegistrationOption registrationOption) {
		// Each event class passes its own fixed event ID. The version comment is handed on, so the
		// reason for the deletion travels with the event.
		super(context, operator, "00001_0000000260", versionComment, registrationOption);
	}

	
	/**
	 * Callback method used for the typesafe lookup for specific classes which are only interested in the RegistrationOptionDeletedEvent.
	 *
	 * @param eventWatcherAllEvents The EventBusWatcherAllEvents to which this event is to be dispatched. 
	 * The event will invoke the <code>onRegistrationOptionDeletedEvent</code> method on the event watcher.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcherAllEvents) {
		// Each subclass calls its own watcher method. A new event type therefore also needs a
		// matching method on EventBusWatcherAllEvents.
		eventWatcherAllEvents.onRegistrationOptionDeletedEvent(this);
	}

}
