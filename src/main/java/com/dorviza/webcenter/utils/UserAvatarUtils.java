package com.dorviza.webcenter.utils;

import com.dorviza.webcenter.discussions.DiscussionThreadMessageView;
import com.dorviza.webcenter.discussions.DiscussionThreadView;
import com.dorviza.webcenter.servlets.AvatarStreamer;

import jakarta.servlet.http.HttpSession;

import java.util.List;

/**
 * Puts the avatar pictures of the users a discussion shows into its views, as URLs the page can
 * load: the thread owner's under "OwnerAvatar", each message author's under "AuthorAvatar". A user
 * without an avatar gets no entry.
 */
public final class UserAvatarUtils {

	public static final String OWNERAVATAR = "OwnerAvatar";
	public static final String AUTHORAVATAR = "AuthorAvatar";

	private UserAvatarUtils() {
	}

	public static void addUserAvatars(HttpSession session, DiscussionThreadView thread) {
		if (thread != null && thread.getDiscussionThread() != null) {
			AvatarStreamer.getUserStreamURL(session, thread.getDiscussionThread().getOwnerID())
					.ifPresent(url -> thread.getSubItemsValueDataContainer().setValue(OWNERAVATAR, url));
		}
	}

	public static void addUserAvatars(HttpSession session, List<DiscussionThreadMessageView> messages) {
		for (DiscussionThreadMessageView message : messages) {
			AvatarStreamer.getUserStreamURL(session, message.getMessage().getAuthorID())
					.ifPresent(url -> message.getSubItemsValueDataContainer().setValue(AUTHORAVATAR, url));
		}
	}
}
