/*
 * Builds a per-search snapshot of a user from an access control object plus database lookups, then
 * answers the search's questions about the user's roles and rights. load is the only way to create
 * one, because the constructor is private. It loads the user's groups and keeps only those with a
 * name, builds a timezone from a millisecond offset, and reads the visibility flag in a second
 * query. After load, the getters only return the stored values.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Holds a user's id, delegate, roles, visibility, flexible admin rights, named groups and timezone as
 * loaded once by load.
 */
public class SearchUser {

	private String userId;
	private String delegateId;
	private boolean isAdmin;
	private boolean isMgr;
	private Vector<Group> groups;
	private TimeZone timezone;
	/**
	 * These last four fields are not set by the constructor; load assigns them right after
	 * constructing the object.
	 */
	private String userSessionId;
	private boolean isProjectCreator;
	private boolean hasLimitedVisibility;
	private Set<FlexibleAdminRight> flexibleAdminRights;

	private SearchUser(String userId, String delegateId, boolean isAdmin, boolean isMgr, Vector<Group> groups,
			TimeZone timezone) {
		this.userId = userId;
		this.delegateId = delegateId;
		this.isAdmin = isAdmin;
		this.isMgr = isMgr;
		this.groups = groups;
		this.timezone = timezone;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Admins get a fixed constant id in place of their own; everyone else gets their own userId.
	 */
	public String getViewUserId() {
		if (isAdmin) {
			return "00001_0000000001";
		} else {
			return userId;
		}
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public boolean isMgr() {
		return isMgr;
	}

	public boolean isProjectCreator() {
		return isProjectCreator;
	}

	public boolean hasLimitedVisibility() {
		return hasLimitedVisibility;
	}

	/**
	 * The set is the one taken from the access control object in load.
	 */
	public boolean hasFlexibleAdminRightFor(FlexibleAdminRight right) {
		return flexibleAdminRights.contains(right);
	}

	/**
	 * The profile defaults the search applies (the shared cached ones).
	 */
	public ProfileDefault getProfileDefaults() {
		return ProfileDefaultDB.getCachedProfileDefault();
	}

	public Vector<Group> getGroups() {
		return groups;
	}

	public TimeZone getTimezone() {
		return timezone;
	}

	public String getUserSessionId() {
		return userSessionId;
	}

	public String getDelegateId() {
		return this.delegateId;
	}

	/**
	 * Without a session argument, userSessionId stays null.
	 */
	public static final SearchUser load(AppContext ctx, AccessControlObject userObject, int timezoneOffset) throws SQLException {
		return load(ctx, userObject, timezoneOffset, null);
	}

	/**
	 * As load, keeping the session the search runs in.
	 */
	public static final SearchUser load(AppContext ctx, AccessControlObject userObject, int timezoneOffset, String userSessionId) throws SQLException {
		String userId = userObject.getUserId();
		String delegateId = userObject.getDelegateID();

		Vector<Group> groups = new Vector<Group>();
		UserDB userDB = new UserDB();
		userDB.loadGroupList(ctx, userId, (String) null, groups);
		// drop groups without a name
		for (int groupindex = groups.size()-1;groupindex>=0;groupindex--) {
			// The loop runs backwards so that removing by index does not shift entries not yet
			// visited; for example, with A, an unnamed group and B, index 1 is removed and A and B
			// remain.
			Group group = groups.get(groupindex);
			if (group.getName() == null || group.getName().isEmpty()) {
				groups.remove(groupindex);
			}
		}

		TimeZone timezone = TimeZone.getTimeZone("");
		// The offset is in milliseconds; for example, 3600000 gives a zone one hour ahead of UTC.
		timezone.setRawOffset(timezoneOffset);

		SearchUser searchUser = new SearchUser(userId, delegateId, userObject.isAdmin(), userObject.isMgr(), groups, timezone);
		searchUser.userSessionId = userSessionId;
		searchUser.isProjectCreator = userObject.isProjectCreator();
		// This flag comes from a database query rather than from the access control object.
		searchUser.hasLimitedVisibility = userDB.hasLimitedVisibility(ctx, userId);
		searchUser.flexibleAdminRights = userObject.getFlexibleAdminRights();
		return searchUser;
	}
}
