/*
 * Holds a group or role record: name, visibility type, notification settings and two member lists.
 * Each setter raises the inherited _Modified flag. copy, clone and cloneGroupBase duplicate the
 * record at different depths. copyBase copies the plain fields, copy adds fresh Vectors for the
 * lists, and cloneGroupBase leaves the lists empty. The static helpers sort, filter and collect
 * ids from lists of groups.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.wcr.ssoapi.plugapi.SSOGroup;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;
import java.util.Vector;

/**
 * A user group or, with the role flag set, a role (table Groups), with its system roles and user
 * members that GroupDB saves with it.
 */
public class Group extends BaseObject implements Serializable, SSOGroup {

	protected String _Name = "";
	protected int _VisType = 0;
	protected boolean _IsRole = false;
	protected boolean _IsRoleSet = false;
	protected boolean _DoNotifyGroup = false;
	protected String _GroupEmail = "";
	protected String _GroupEmailLang = "";
	protected String _ViewerWorkspace = "";
	/**
	 * clear and copy replace both lists rather than emptying them, so a vector handed out earlier
	 * by a getter keeps its old contents.
	 */
	protected Vector<GroupRole> _SysRoleList = new Vector<GroupRole>();
	protected Vector<UserInGroup> _UserList = new Vector<UserInGroup>();
	/**
	 * False until loadUserList runs, which lets callers tell an unloaded member list from an empty
	 * one.
	 */
	protected boolean _UserListLoaded = false;

	public Group() {
	}

	@Override
	public void clear() {
		super.clear();
		_Name = "";
		_VisType = 0;
		_IsRole = false;
		_IsRoleSet = false;
		_DoNotifyGroup = false;
		_GroupEmail = "";
		_GroupEmailLang = "";
		_ViewerWorkspace = "";
		_SysRoleList = new Vector<GroupRole>();
		_UserList = new Vector<UserInGroup>();
		_UserListLoaded = false;
	}

	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		if (base instanceof Group) {
			Group g = (Group) base;
			copyBase(g);
			// New Vectors holding the same element objects. Adding or removing entries on the copy
			// leaves the source's lists alone, but editing a GroupRole or UserInGroup affects
			// both.
			_SysRoleList = new Vector<GroupRole>(g._SysRoleList);
			_UserList = new Vector<UserInGroup>(g._UserList);
			_UserListLoaded = g._UserListLoaded;
		}
	}

	private void copyBase(Group g) {
		_Name = g._Name;
		_VisType = g._VisType;
		_IsRole = g._IsRole;
		_IsRoleSet = g._IsRoleSet;
		_DoNotifyGroup = g._DoNotifyGroup;
		_GroupEmail = g._GroupEmail;
		_GroupEmailLang = g._GroupEmailLang;
		_ViewerWorkspace = g._ViewerWorkspace;
	}

	@Override
	public Group clone() {
		Group cloned = new Group();
		cloned.copy(this);
		// Gives the clone this group's modified flag.
		cloned.setModified(isModified());
		return cloned;
	}

	/**
	 * A copy of the id, state and own fields, without the role and member lists.
	 */
	public Group cloneGroupBase() {
		Group cloned = new Group();
		cloned.setObjectID(getObjectID());
		cloned.setDeleted(isDeleted());
		cloned.setModTimeStamp(getModTimeStamp());
		// On this copy the lists stay empty and _UserListLoaded stays false, even if this group's
		// members were loaded.
		cloned.setLoaded(isLoaded());
		cloned.copyBase(this);
		return cloned;
	}

	/**
	 * True when name, visibility, role flag and notification settings are the same.
	 */
	public boolean compareBaseProperties(Group other) {
		// _IsRoleSet and _ViewerWorkspace are not compared, so groups that differ only in
		// workspace count as equal here. A null other gives false.
		return other != null
				&& Objects.equals(_Name, other._Name)
				&& _VisType == other._VisType
				&& _IsRole == other._IsRole
				&& _DoNotifyGroup == other._DoNotifyGroup
				&& Objects.equals(_GroupEmail, other._GroupEmail)
				&& Objects.equals(_GroupEmailLang, other._GroupEmailLang);
	}

	/**
	 * The groups ordered by name, ignoring case.
	 */
	public static Vector<Group> sortList(Vector<Group> groups) {
		// Sorts a copy, so the caller's vector keeps its order. For example, names "beta", "Alpha"
		// come back as "Alpha", "beta".
		Vector<Group> sorted = new Vector<Group>(groups);
		sorted.sort(Comparator.comparing(Group::getName, String.CASE_INSENSITIVE_ORDER));
		return sorted;
	}

	public static Vector<String> getGroupIDsFromVector(Vector<Group> groups) {
		Vector<String> ids = new Vector<String>();
		if (groups != null) {
			for (Group group : groups) {
				// Skips null entries and repeated ids, keeping first-seen order. Groups with ids
				// A, a null entry, A, B give [A, B]; a null input gives an empty vector.
				if (group != null && !ids.contains(group.getObjectID())) {
					ids.add(group.getObjectID());
				}
			}
		}
		return ids;
	}

	/** The groups without those visible to administrators only (visibility type 1). */
	public static Vector<Group> filterOutAdminsOnlyVisibleGroups(Vector<Group> groups) {
		Vector<Group> result = new Vector<Group>();
		for (Group group : groups) {
			if (group.getVisType() != 1) {
				result.add(group);
			}
		}
		return result;
	}

	public static Vector<String> getGroupIDsFromUserInGroupVector(Vector<UserInGroup> memberships) {
		return UserInGroup.getGroupIDsFromVector(memberships);
	}

	@Override
	public String getId() {
		// The SSOGroup id is the object id.
		return getObjectID();
	}

	@Override
	public String getName() {
		return _Name;
	}

	public void setName(String name) {
		_Name = name;
		_Modified = true;
	}

	public int getVisType() {
		return _VisType;
	}

	public void setVisType(int visType) {
		_VisType = visType;
		_Modified = true;
	}

	public boolean isRole() {
		return _IsRole;
	}

	public void setIsRole(boolean isRole) {
		_IsRole = isRole;
		// Any call marks the flag as set, including a call that sets the role flag to false.
		_IsRoleSet = true;
		_Modified = true;
	}

	/** True once the role flag was loaded or set. */
	public boolean isIsRoleSet() {
		return _IsRoleSet;
	}

	public boolean getDoNotifyGroup() {
		return _DoNotifyGroup;
	}

	public void setDoNotifyGroup(boolean notify) {
		_DoNotifyGroup = notify;
		_Modified = true;
	}

	public String getGroupEmail() {
		return _GroupEmail;
	}

	public void setGroupEmail(String email) {
		_GroupEmail = email;
		_Modified = true;
	}

	public String getGroupEmailLang() {
		return _GroupEmailLang;
	}

	public void setGroupEmailLang(String lang) {
		_GroupEmailLang = lang;
		_Modified = true;
	}

	public String getViewerWorkspace() {
		return _ViewerWorkspace;
	}

	public void setViewerWorkspace(String workspaceId) {
		_ViewerWorkspace = workspaceId;
		_Modified = true;
	}

	/**
	 * Returns the live vector, so callers that add roles change this group directly.
	 */
	public Vector<GroupRole> getSysRoleList() {
		return _SysRoleList;
	}


	public Vector<UserInGroup> getUserList() {
		return _UserList;
	}

	public boolean isUserListLoaded() {
		return _UserListLoaded;
	}

	/**
	 * Takes the given members as this group's loaded member list.
	 */
	public void loadUserList(Vector<UserInGroup> users) {
		// A null argument becomes an empty list; otherwise the given vector itself is kept, so
		// later changes to it show in this group. Either way the list counts as loaded, and unlike
		// the setters this does not raise _Modified.
		_UserList = users == null ? new Vector<UserInGroup>() : users;
		_UserListLoaded = true;
	}
}
