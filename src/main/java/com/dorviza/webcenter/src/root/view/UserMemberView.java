package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;
import java.util.Vector;

/**
 * A user who is a member of a project, directly or through a group.
 */
public class UserMemberView implements Serializable {

	protected User _user = new User();

	public UserMemberView() {
	}

	public User getUser() {
		return _user;
	}

	public void setUser(User user) {
		_user = user;
	}

	/** The distinct ids of the members' users. */
	public static Vector<String> getUserIDs(Vector<UserMemberView> members) {
		Vector<String> ids = new Vector<String>();
		for (UserMemberView member : members) {
			String id = member.getUser().getObjectID();
			if (!ids.contains(id)) {
				ids.add(id);
			}
		}
		return ids;
	}
}
