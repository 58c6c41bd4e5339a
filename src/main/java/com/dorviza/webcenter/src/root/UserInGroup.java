/*
 * Holds one user's membership in a group, together with copies of the user and group details read
 * from the joined view. The setters for the ids and the manager flag mark the object modified. The
 * setters for the joined name, e-mail and active-until values do not, so filling those in does not
 * make a membership look changed. getUser returns a User attached with setUser, or else builds a
 * fresh, unmodified one from the joined columns on each call.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * A user's membership of a group (table Users_in_Group), with the user and group details the
 * member lists join in.
 */
public class UserInGroup extends BaseObject implements Serializable {

	protected String _UserID = "";
	protected String _GroupID = "";
	protected boolean _IsGroupManager = false;
	protected String _GroupName = "";
	protected String _UserName = "";
	protected String _UserFirstName = "";
	protected String _UserLastName = "";
	protected String _UserEmail = "";
	protected Timestamp _UserActiveUntilDate = null;
	/**
	 * A user attached with setUser; while it is null, getUser builds a user from the joined
	 * columns instead.
	 */
	protected User _User = null;

	public UserInGroup() {
	}

	@Override
	public void clear() {
		super.clear();
		_UserID = "";
		_GroupID = "";
		_IsGroupManager = false;
		_GroupName = "";
		_UserName = "";
		_UserFirstName = "";
		_UserLastName = "";
		_UserEmail = "";
		_UserActiveUntilDate = null;
		_User = null;
	}

	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		if (base instanceof UserInGroup) {
			UserInGroup u = (UserInGroup) base;
			_UserID = u._UserID;
			_GroupID = u._GroupID;
			_IsGroupManager = u._IsGroupManager;
			_GroupName = u._GroupName;
			_UserName = u._UserName;
			_UserFirstName = u._UserFirstName;
			_UserLastName = u._UserLastName;
			_UserEmail = u._UserEmail;
			_UserActiveUntilDate = u._UserActiveUntilDate;
			// The attached User is shared, not copied, so both memberships point at the same
			// object.
			_User = u._User;
		}
	}

	/**
	 * Keeps the first occurrence of each user id in order and skips null entries; members with
	 * user ids A, B, A give [A, B], and a null vector gives an empty result.
	 */
	public static Vector<String> getUserIDsFromVector(Vector<UserInGroup> members) {
		Vector<String> ids = new Vector<String>();
		if (members != null) {
			for (UserInGroup member : members) {
				if (member != null && !ids.contains(member.getUserID())) {
					ids.add(member.getUserID());
				}
			}
		}
		return ids;
	}

	/**
	 * Works like getUserIDsFromVector but collects group ids.
	 */
	public static Vector<String> getGroupIDsFromVector(Vector<UserInGroup> members) {
		Vector<String> ids = new Vector<String>();
		if (members != null) {
			for (UserInGroup member : members) {
				if (member != null && !ids.contains(member.getGroupID())) {
					ids.add(member.getGroupID());
				}
			}
		}
		return ids;
	}

	public String getUserID() {
		return _UserID;
	}

	public void setUserID(String userID) {
		_UserID = userID;
		_Modified = true;
	}

	public String getGroupID() {
		return _GroupID;
	}

	public void setGroupID(String groupID) {
		_GroupID = groupID;
		_Modified = true;
	}

	public boolean getIsGroupManager() {
		return _IsGroupManager;
	}

	public void setIsGroupManager(boolean isGroupManager) {
		_IsGroupManager = isGroupManager;
		_Modified = true;
	}

	public String getGroupName() {
		return _GroupName;
	}

	public void setGroupName(String groupName) {
		_GroupName = groupName;
	}

	public String getUserName() {
		return _UserName;
	}

	public void setUserName(String userName) {
		_UserName = userName;
	}

	public String getUserFirstName() {
		return _UserFirstName;
	}

	public void setUserFirstName(String firstName) {
		_UserFirstName = firstName;
	}

	public String getUserLastName() {
		return _UserLastName;
	}

	public void setUserLastName(String lastName) {
		_UserLastName = lastName;
	}

	public String getUserEmail() {
		return _UserEmail;
	}

	public void setUserEmail(String email) {
		_UserEmail = email;
	}

	public Timestamp getUserActiveUntilDate() {
		return _UserActiveUntilDate;
	}

	public void setUserActiveUntilDate(Timestamp activeUntil) {
		_UserActiveUntilDate = activeUntil;
	}

	/**
	 * Uses the joined active-until date, so a null date means the user is active.
	 */
	public boolean getUserIsActive() {
		return User.isActiveUserTimestamp(_UserActiveUntilDate);
	}

	/**
	 * The member: the user set on this membership, else one made from the joined user columns.
	 */
	public User getUser() {
		// With no attached user, a new User is built on every call, so changes made to the
		// returned user are not kept by this membership.
		if (_User == null) {
			User user = new User();
			user.setObjectID(_UserID);
			user.setName(_UserName);
			user.setFirstName(_UserFirstName);
			user.setLastName(_UserLastName);
			user.setEmail(_UserEmail);
			user.setActiveUntilTimestamp(_UserActiveUntilDate);
			// The setters above mark the new user modified; resetting the flag keeps this built
			// copy from looking like an edited user.
			user.setModified(false);
			return user;
		}
		return _User;
	}

	public void setUser(User user) {
		_User = user;
		// A non-null user also overwrites _UserID with its object id. Passing null detaches the
		// user but keeps the previous _UserID, and neither case marks the membership modified.
		if (user != null) {
			_UserID = user.getObjectID();
		}
	}
}
