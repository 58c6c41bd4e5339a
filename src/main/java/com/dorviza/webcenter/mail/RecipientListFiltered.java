/*
 * Stores a language code and an email address per user ID, then builds a RecipientList holding
 * only the users named in a filter. Users who were never added are skipped.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.shared.util.Pair;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

//Helper class to build a list of recipients filtered from the entire list by user ID
public class RecipientListFiltered {
	/**
	 * Keyed by user ID with the pair (language code, email); adding the same ID again replaces the
	 * earlier pair.
	 */
	private HashMap<String, Pair<String, String>> userWithLangAndEmailMap = new HashMap<String, Pair<String, String>>();
	
	public void addUserRecipientDataToMap(String userID, String langCode, String emailAddress) {
		userWithLangAndEmailMap.put(userID, new Pair<String, String>(langCode, emailAddress));
	}
	
	/**
	 * A null filter returns null, but an empty filter returns an empty recipient list; filter IDs
	 * that appear twice are passed to addSimpleRecipient twice.
	 */
	public Hashtable<String,Vector<String>> getFilteredRecipients(Vector<String> userIDsFilter) {
		if (userIDsFilter == null) {
			return null;
		}
		
		RecipientList tempRecList = new RecipientList();
		for (String curRecipientUserID : userIDsFilter) {
			Pair<String, String> curRecipientUserData = userWithLangAndEmailMap.get(curRecipientUserID);
			if (curRecipientUserData != null) {
				tempRecList.addSimpleRecipient(curRecipientUserData.getLeft(), curRecipientUserData.getRight());
			}
		}
		return tempRecList.getSimpleRecipientList();
	}
}
