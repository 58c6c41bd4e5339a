package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers on lists of threads, the unread state of a thread for a user, and mentions.
 */
public class DiscussionUtils {

	public static Set<String> getThreadIDsFromThreadList(List<DiscussionThread> threads) {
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
		if (thread.getLastMessageTimestamp() == null) {
			return false;
		}
		return settings == null || settings.getLastRead() == null
				|| settings.getLastRead().before(thread.getLastMessageTimestamp());
	}

	/** The mentioned users and groups as participants; mentions of projects and documents take no part. */
	public static List<DiscussionParticipant> transformMentionsIntoParticipants(List<DiscussionMention> mentions) {
		List<DiscussionParticipant> participants = new ArrayList<>();
		for (DiscussionMention mention : mentions) {
			DiscussionParticipant participant = new DiscussionParticipant();
			participant.setDiscussionThreadID(mention.getThreadID());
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
}
