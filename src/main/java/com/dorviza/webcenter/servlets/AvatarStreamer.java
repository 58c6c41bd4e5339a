package com.dorviza.webcenter.servlets;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestream.AvatarStreamerStub;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.ThumbnailMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserTM;
import com.dorviza.webcenter.src.util.AvatarType;

import jakarta.servlet.http.HttpSession;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The avatars the pages show: the avatar's picture, read from the server's avatar streamer, is put
 * into the session's folder of temporary files (as ThumbnailMgr does with thumbnails) and linked
 * from there.
 */
public final class AvatarStreamer {

	private static final Logger log = LogMgr.getLogger(AvatarStreamer.class);

	private AvatarStreamer() {
	}

	/** The URL of the avatar's picture; empty when there is no avatar or it cannot be read. */
	public static Optional<String> getStreamURLByAvatarId(HttpSession session, AvatarType type, String avatarId) {
		if (type != AvatarType.USER || !StringUtils.checkForValue(avatarId)) {
			return Optional.empty();
		}
		try {
			byte[] data = DBTMUtils.findBean(AvatarStreamerStub.class).getData(LoginMgr.getLoginMgr(session).getLoginID(), avatarId);
			String url = ThumbnailMgr.copyToSession(session, "avatars", "avatar_" + avatarId, data);
			return url.isEmpty() ? Optional.empty() : Optional.of(url);
		} catch (Exception e) {
			log.log(Level.WARNING, "The avatar " + avatarId + " cannot be read", e);
			return Optional.empty();
		}
	}

	/** The URL of the user's avatar picture; empty when the user has none. */
	public static Optional<String> getUserStreamURL(HttpSession session, String userId) {
		try {
			User user = DBTMUtils.findBean(UserTM.class).findSimpleInfoById(LoginMgr.getLoginMgr(session).getLoginID(), userId);
			return user == null ? Optional.empty() : getStreamURLByAvatarId(session, AvatarType.USER, user.getAvatarId());
		} catch (Exception e) {
			log.log(Level.WARNING, "The avatar of user " + userId + " cannot be read", e);
			return Optional.empty();
		}
	}
}
