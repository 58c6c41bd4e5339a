/*
 * Serializable holder that carries a user's download permission together with its format and user,
 * so callers pass the three as one object.
 */
package com.dorviza.webcenter.downloadformats.view;

import com.dorviza.webcenter.downloadformats.DownloadFormat;
import com.dorviza.webcenter.downloadformats.DownloadUserPermission;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

/**
 * A user's permission for one download format, with the format and the user.
 */
public class DownloadUserPermissionView implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All three fields start null and stay null until set. The setters store what they are given
	 * and do not check that the permission belongs to this format or user.
	 */
	private DownloadFormat _Format = null;
	private User _User = null;
	private DownloadUserPermission _UserPerm = null;

	public DownloadFormat getFormat() {
		return _Format;
	}

	public void setFormat(DownloadFormat format) {
		_Format = format;
	}

	public User getUser() {
		return _User;
	}

	public void setUser(User user) {
		_User = user;
	}

	public DownloadUserPermission getUserPerm() {
		return _UserPerm;
	}

	public void setUserPerm(DownloadUserPermission userPerm) {
		_UserPerm = userPerm;
	}
}
