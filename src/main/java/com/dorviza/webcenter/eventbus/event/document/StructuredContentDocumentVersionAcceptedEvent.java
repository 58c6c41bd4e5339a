package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event raised when a version of a referenced structured content document becomes the accepted
 * one. The event's own document is the referrer. The referee and its accepted version number are
 * held here.
 */
public class StructuredContentDocumentVersionAcceptedEvent extends DocumentEvent{

  	/** Suppresses default compiler warning. */
	private static final long serialVersionUID = 1L;

	/** the version number of the document-version which has become the new accepted version */
	@Mandatory
	private final String acceptedVersionNumber;
	
	/** refereeDocument associated with this event. */
	@Mandatory
	private final Document refereeDocument;
	
	/**
	 * The referrer document and its version ID are the ones passed to DocumentEvent, not the
	 * referee. Neither the referee nor the version number is checked for null.
	 */
	public StructuredContentDocumentVersionAcceptedEvent(AppContext context, Operator operator, String projectID, Document referrerDocument, String referrerDocVersionID, Document refereeDocument, String acceptedVersionNumber) {
		super(context, operator, projectID, "00001_0000000208", referrerDocument, referrerDocVersionID);
		this.acceptedVersionNumber = acceptedVersionNumber;
		this.refereeDocument = refereeDocument;
	}

	/**
	 * Callback method used for the typesafe lookup for specific classes which are only interested in the StructuredContentDocumentVersionAcceptedEvent.
	 *
	 * @param eventWatcherAllEvents The EventBusWatcherAllEvents to which this event is to be dispatched. 
	 * The event will invoke the <code>onStructuredContentDocumentVersionAcceptedEvent</code> method on the event watcher.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcherAllEvents) {
		eventWatcherAllEvents.onStructuredContentDocumentVersionAcceptedEvent(this);
	}

	/**
	 * Getter for the AcceptedVersionNumber field.  AcceptedVersionNumber cannot be null.
	 *
	 * @return The AcceptedVersionNumber field.
	 */
	public String getAcceptedVersionNumber() {
		return this.acceptedVersionNumber;
	}

	/**
	 * Getter for the refereeDocument field.  RefereeDocument cannot be null.
	 *
	 * @return The RefereeDocument field.
	 */
	public Document getRefereeDocument() {
		return refereeDocument;
	}
	
}
