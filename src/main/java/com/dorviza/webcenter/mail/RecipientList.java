package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The recipients of one notification. Simple recipients are e-mail addresses grouped by the
 * language of the mail they get (an address is kept once); authenticated recipients are users
 * whose mail carries links that log them in. The user ids and e-mail group ids of all recipients
 * are kept too.
 */
public class RecipientList implements Serializable {

	private static final long serialVersionUID = -6620719018377211950L;

	private final Hashtable<String, Vector<String>> simpleRecipients = new Hashtable<>();
	private final Set<User> authenticatedUsers = new LinkedHashSet<>();
	private final Set<String> recipientUserIDs = new LinkedHashSet<>();
	private final Set<String> recipientEmailGroupIDs = new LinkedHashSet<>();
	private boolean canBeForwarded = true;

	/**
	 * An address already in the list (in any language) is not added again.
	 */
	public void addSimpleRecipient(String language, String emailAddress) {
		if (emailAddress == null || containsSimpleRecipient(emailAddress)) {
			return;
		}
		simpleRecipients.computeIfAbsent(language == null ? "" : language, l -> new Vector<>()).add(emailAddress);
	}

	public void addSimpleRecipients(Map<String, Vector<String>> emailsByLanguage) {
		if (emailsByLanguage == null) {
			return;
		}
		for (Map.Entry<String, Vector<String>> entry : emailsByLanguage.entrySet()) {
			for (String emailAddress : entry.getValue()) {
				addSimpleRecipient(entry.getKey(), emailAddress);
			}
		}
	}

	public void addAuthenticatedRecipientUser(User user) {
		authenticatedUsers.add(user);
	}

	public void addAuthenticatedRecipients(Collection<User> users) {
		authenticatedUsers.addAll(users);
	}

	public void addRecipientUserID(String userID) {
		recipientUserIDs.add(userID);
	}

	public void addRecipientEmailGroupID(String emailGroupID) {
		recipientEmailGroupIDs.add(emailGroupID);
	}

	/**
	 * Removes every address, authenticated user and user id that the other list holds.
	 */
	public void removeRecipients(RecipientList other) {
		Set<String> otherAddresses = new HashSet<>();
		for (Vector<String> addresses : other.simpleRecipients.values()) {
			otherAddresses.addAll(addresses);
		}
		simpleRecipients.values().forEach(addresses -> addresses.removeAll(otherAddresses));
		simpleRecipients.values().removeIf(Vector::isEmpty);
		authenticatedUsers.removeAll(other.authenticatedUsers);
		recipientUserIDs.removeAll(other.recipientUserIDs);
		recipientEmailGroupIDs.removeAll(other.recipientEmailGroupIDs);
	}

	public Hashtable<String, Vector<String>> getSimpleRecipientList() {
		return simpleRecipients;
	}

	public Set<User> getAuthenticatedUsers() {
		return authenticatedUsers;
	}

	public Set<String> getRecipientUserIDs() {
		return recipientUserIDs;
	}

	public boolean isEmpty() {
		return simpleRecipients.isEmpty() && authenticatedUsers.isEmpty();
	}

	public boolean canBeForwarded() {
		return canBeForwarded;
	}

	public void setCanBeForwarded(boolean canBeForwarded) {
		this.canBeForwarded = canBeForwarded;
	}

	private boolean containsSimpleRecipient(String emailAddress) {
		for (Vector<String> addresses : simpleRecipients.values()) {
			if (addresses.contains(emailAddress)) {
				return true;
			}
		}
		return false;
	}
}
