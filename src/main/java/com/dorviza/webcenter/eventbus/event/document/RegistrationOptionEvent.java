package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.document.RegistrationOption;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Base for events about one RegistrationOption. Subclasses supply only the event ID and the
 * watcher callback.
 */
public abstract class RegistrationOptionEvent extends SystemEvent {

	/** Suppresses default compiler warning. */
	private static final long serialVersionUID = 1L;
	
	/** registrationOption associated with this event. Cannot be null */
	@Mandatory
	private final RegistrationOption registrationOption;

	/**
	 * Constructor for the RegistrationOptionEvent class.
	 *
	 * @param context The AppContext context of the system environment.
	 * @param operator The Operator performing the operation.
	 * @param eventID The String id of the event.
	 * @param versionComment The HVC reason for performing the operation.
	 * @param registrationOption The RegistrationOption associated with this event.
	 */
	protected RegistrationOptionEvent(AppContext context, Operator operator, String eventID, HistoryVersionComment versionComment, RegistrationOption registrationOption) {
		super(context, operator, eventID, versionComment);
		// Stored as given, without a null check. The @Mandatory marker is the only guard in this
		// class.
		this.registrationOption = registrationOption;
	}


	/**
	 * Getter for the registrationOption field.  registrationOption Cannot be null.
	 *
	 * @return The RegistrationOption field.
	 */
	public RegistrationOption getRegistrationOption() {
		return registrationOption;
	}


	/**
	 * Returns the target object ID of the event.
	 *
	 * @return String with the target object ID.
	 */
	@Override
	public String getTargetObjectID() {
		// The ID is read from the option on every call. A null option therefore fails here with a
		// NullPointerException, not at construction.
		return registrationOption.getObjectID();
	}
	
}
