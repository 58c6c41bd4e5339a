/*
 * Collects thread IDs from lists in list order without duplicates, finds a thread view by ID,
 * decides whether a thread is unread for a user, turns mentions into participants, and counts or
 * checks threads by subject. The last two methods build the same search string from element type,
 * document name, language and document ID, joined by ", ". They differ when every part is blank:
 * the count is then 0, while the resolved check looks at every entry.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers on lists of threads, the unread state of a thread for a user, and mentions.
 */
public class DiscussionUtils {

	public static Set<String> getThreadIDsFromThreadList(List<DiscussionThread> threads) {
		// A LinkedHashSet keeps the first-seen order and drops duplicate IDs.
		Set<String> ids = new LinkedHashSet<>();
		for (DiscussionThread thread : threads) {
			ids.add(thread.getObjectID());
		}
		return ids;
	}

	public static Set<String> getThreadIDsFromThreadViewList(List<DiscussionThreadView> threadViews) {
		Set<String> ids = new LinkedHashSet<>();
		for (DiscussionThreadView view : threadViews) {
			ids.add(view.getDiscussionThread().getObjectID());
		}
		return ids;
	}

	/** The view of the thread with the ID, or null. */
	public static DiscussionThreadView getThreadViewFromListByID(List<DiscussionThreadView> threadViews, String threadID) {
		for (DiscussionThreadView view : threadViews) {
			// The first match is returned; a null threadID matches nothing.
			if (view.getDiscussionThread().getObjectID().equals(threadID)) {
				return view;
			}
		}
		return null;
	}

	/**
	 * A thread with messages is unread for a user who never read it, or whose last read is before the last
	 * message.
	 */
	public static boolean isThreadUnread(DiscussionThread thread, DiscussionThreadUserSettings settings) {
		// A thread without messages is never unread, even when the user has no settings.
		if (thread.getLastMessageTimestamp() == null) {
			return false;
		}
		// Example: last read at 10:00 and last message at 10:05 gives unread. before is strict, so
		// equal timestamps count as read.
		return settings == null || settings.getLastRead() == null
				|| settings.getLastRead().before(thread.getLastMessageTimestamp());
	}

	/** The mentioned users and groups as participants; mentions of projects and documents take no part. */
	public static List<DiscussionParticipant> transformMentionsIntoParticipants(List<DiscussionMention> mentions) {
		List<DiscussionParticipant> participants = new ArrayList<>();
		for (DiscussionMention mention : mentions) {
			DiscussionParticipant participant = new DiscussionParticipant();
			participant.setDiscussionThreadID(mention.getThreadID());
			// The user ID is tested first, so a mention with both a valid user ID and a valid
			// group ID becomes a user participant only.
			if (IdGenerator.isIDFormat(mention.getUserID())) {
				participant.setUserID(mention.getUserID());
			} else if (IdGenerator.isIDFormat(mention.getGroupID())) {
				participant.setGroupID(mention.getGroupID());
				participant.setIsGroup(true);
			} else {
				continue;
			}
			participants.add(participant);
		}
		return participants;
	}

	public static int getDiscussionCount(Set<String> discussionSubjects, String elementType, String docName, String docId, String language) {
		if (discussionSubjects != null && !discussionSubjects.isEmpty()) {
			List<String> parts = new ArrayList<>();
			if (StringUtils.checkForValue(elementType))
				parts.add(elementType);
			if (StringUtils.checkForValue(docName))
				parts.add(docName);
			if (StringUtils.checkForValue(language))
				parts.add(language);
			if (StringUtils.checkForValue(docId))
				parts.add(docId);
			// With all parts blank, no subject is counted.
			if (parts.isEmpty()) {
				return 0;
			}
			// Example: "Label", "Box", "en" and a blank docId give "Label, Box, en"; language
			// comes before docId.
			String searchString = String.join(", ", parts);
			return (int)discussionSubjects.stream().filter(subject -> subject.contains(searchString)).count();
		}
		return 0;
	}

	public static boolean isAllDiscussionsResolved(Map<String, Boolean> discussionSubjects, String elementType, String docName, String docId, String language) {
		if (discussionSubjects != null && !discussionSubjects.isEmpty()) {
			List<String> parts = new ArrayList<>();
			if (StringUtils.checkForValue(elementType))
				parts.add(elementType);
			if (StringUtils.checkForValue(docName))
				parts.add(docName);
			if (StringUtils.checkForValue(language))
				parts.add(language);
			if (StringUtils.checkForValue(docId))
				parts.add(docId);
			// A null search string makes every entry match.
			String searchString = parts.isEmpty() ? null : String.join(", ", parts);
			// Null values count as resolved, and when no key matches the result is true.
			return discussionSubjects.entrySet().stream().filter(entry -> searchString == null || entry.getKey().contains(searchString)).noneMatch(entry -> Boolean.FALSE.equals(entry.getValue()));
		}
		// A null or empty map counts as all resolved.
		return true;
	}
}
