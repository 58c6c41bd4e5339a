package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.MultiProjectContextEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.sharelink.ShareSecureLinkDocument;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Event raised when a secure share link is created and sent by email. It spans several projects,
 * so watchers get the projects for each document version from getCtxDocVersionToProjectsMap.
 */
public class SharedSecureLinkCreatedEvent extends MultiProjectContextEvent {

	/* Suppresses default compiler warning. */
	private static final long serialVersionUID = 1L;

	/** The user that created the shared link */
	@Mandatory
	private String userName;

	/** The users language */
	@Mandatory
	private String userLangKey;

	/** The email address where the link has been sent. */
	@Mandatory
	private String email;

	/** The link that has been sent to the user. */
	@Mandatory
	private String sharedLink;
	
	/**
	 * Kept as the String the caller passed. This class does no date parsing or format check.
	 */
	@Mandatory
	private String expirationDate;
	
	/** The documents shared through the link that has been created. */
	@Mandatory
	private List<ShareSecureLinkDocument> documents;

	/**
	 * Constructor for the SharedSecureLinkCreatedEvent class.
	 * 
	 * It creates a new SharedSecureLinkCreatedEvent with the specified content.
	 * 
	 * @param context
	 *            The AppContext of the system environment.
	 * @param operator
	 *            The Operator that made the operation.
	 * @param userName
	 *            The user that created this shared link (can be also Public User)
	 * @param userLangKey
	 *            The user language.
	 * @param email
	 *            The email address.
	 * @param sharedLink
	 *            The shared link.
	 * @param expirationDate
	 *            The expiration date of the shared link.
	 * @param documents
	 *            The documents shared with this URL.          
	 */
	public SharedSecureLinkCreatedEvent(AppContext context, Operator operator, String userName, String userLangKey, String email, String sharedLink, String expirationDate, List<ShareSecureLinkDocument> documents) {
		// Gets the corresponding event ID.
		super(context, operator, "00001_0000000215");
		
		this.userName = userName;
		this.userLangKey = userLangKey;
		this.email = email;
		this.sharedLink = sharedLink;
		this.expirationDate = expirationDate;
		// The list is kept by reference, not copied. Later changes the caller makes to it show up
		// in getSharedDocuments and in the project map.
		this.documents = documents;
	}

	/**
	 * Callback method used for the typesafe lookup for specific classes which are only interested in the SharedSecureLinkCreatedEvent.
	 *
	 * @param eventWatcherAllEvents The EventBusWatcherAllEvents to which this event is to be dispatched. 
	 * The event will invoke the <code>onSharedSecureLinkCreatedEvent</code> method on the event watcher.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcherAllEvents) {
		eventWatcherAllEvents.onSharedSecureLinkCreatedEvent(this);
	}


	@Override
	public Map<String, Set<String>> getCtxDocVersionToProjectsMap() {
		// A new map is built on each call, so callers may change it without affecting the event.
		Map<String, Set<String>> docVersionIdToProjectsMap = new HashMap<>();
		// Keyed by document version ID. If two documents share a version ID, the later one in the
		// list replaces the earlier one's projects rather than merging them. Each project list is
		// copied into a HashSet, which drops duplicate project IDs. An empty document list gives
		// an empty map, and a null list throws a NullPointerException.
		this.documents.forEach(document -> docVersionIdToProjectsMap.put(document.getDocVersionId(), new HashSet<>(document.getProjectIds())));
		return docVersionIdToProjectsMap;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserLangKey() {
		return userLangKey;
	}

	public String getEmail() {
		return email;
	}

	public String getSharedLink() {
		return sharedLink;
	}
	
	public String getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<ShareSecureLinkDocument> getSharedDocuments() {
		return documents;
	}

}
