/*
 * Models a user row together with its roles, group memberships and company-visibility entries, and
 * offers static helpers for built-in ids, display names and e-mail checks. Most setters mark the
 * object modified. setRoleList, addRoleIntoList, loadGroupList, setUserProfile, setPasswordModFlag
 * and setMigratingPassword change state without doing so. clear, copy and clone all go through
 * copyFields, which gives the copy its own role, group and visibility vectors but shares their
 * elements and the profile. A new password waits in _Password, flagged by _pwrdModified and
 * _MigratingPassword, for the save that follows.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.wcr.ssoapi.plugapi.SSOUser;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserInfo;
import com.dorviza.webcenter.renderfw.dataplugins.impl.user.DPUserCrawlLoader;

import java.io.Serializable;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * A user (table Users): login name, location, names and contact data, password state, session
 * limits and the role, group and company-visibility lists that UserDB saves with it.
 */
public class User extends BaseObject implements Serializable, SSOUser {

	public static final String ADMIN_USER_ID = "00001_0000000001";
	public static final String CADX_USER_ID = "00001_0000000002";
	public static final String CLEANUP_USER_ID = "00001_0000000003";
	public static final String WORKFLOW_USER_ID = "00001_0000000004";
	/** Ids of the system operator; these users are not rows of Users. */
	public static final String SYSTEM_USER_ID_PREFIX = "SYSTEM_";

	public static final String ADMIN_ROLE_ID = "00001_0000000001";
	public static final String PROJECT_MANAGER_ROLE_ID = "00001_0000000002";
	public static final String PROJECT_CREATOR_ROLE_ID = "00001_0000000003";

	/**
	 * The ids counted as built-in users; isBuiltIn, and through it isRegularUser, test against
	 * this list.
	 */
	private static final List<String> BUILTIN_IDS = List.of(ADMIN_USER_ID, CADX_USER_ID, CLEANUP_USER_ID, WORKFLOW_USER_ID);
	/**
	 * The same ids without ADMIN_USER_ID; serviceUserIds hands out this immutable list.
	 */
	private static final List<String> SERVICE_IDS = List.of(CADX_USER_ID, CLEANUP_USER_ID, WORKFLOW_USER_ID);
	private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

	protected String _Name = "";
	protected String _LocationID = "";
	protected String _FirstName = "";
	protected String _LastName = "";
	protected String _Email = "";
	protected String _PhoneNumber = "";
	protected String _MobileNumber = "";
	protected String _Function = "";
	protected String _Password = "";
	protected String _UserKey = "";
	protected String _OwnerID = "";
	protected String _AvatarId = "";
	/**
	 * Null or empty means no zone is set, and timezone() then returns an empty Optional.
	 */
	protected String _TimezoneId = null;
	protected Timestamp _ActiveUntil = null;
	protected Timestamp _PasswordLastModifiedDate = null;
	protected Timestamp _ConsecutiveFailedLoginsUserBlockedDate = null;
	protected Timestamp _CreationDate = null;
	protected boolean _PasswordForcedExpired = false;
	protected boolean _GuaranteedAccess = false;
	protected boolean _LDAPUser = false;
	protected boolean _CanCreateTaskType = false;
	protected boolean _CanCreateUser = false;
	protected boolean _RegisteredUser = true;
	/**
	 * Null until the flag is loaded or set; isSupportUser exposes null as an empty Optional, and
	 * the callers in this class treat empty as false.
	 */
	protected Boolean _SupportUser = null;
	protected boolean _MigratingPassword = false;
	/**
	 * -1 marks an interactive user; isSDKUser is true for any value of 0 or more.
	 */
	protected int _MaxSessions = -1;
	protected int _NumConsecutiveFailedLogins = 0;
	protected int _AutomaticallyDeactivateAfterReactivation = 0;
	/** True when the password was set on this object and must be hashed on the next save. */
	public boolean _pwrdModified = false;
	/**
	 * Only setRoleList and addRoleIntoList set this, so a user whose roles were never loaded
	 * reports false from rolesValid even though its list is empty.
	 */
	protected boolean _RolesValid = false;
	protected Vector<UserRole> _RoleList = new Vector<UserRole>();
	protected Vector<UserInGroup> _GroupList = new Vector<UserInGroup>();
	protected Vector<MgrCompanyVis> _VisCompsList = new Vector<MgrCompanyVis>();
	/**
	 * copyFields passes this reference on rather than copying it, so copies of a user share the
	 * same profile object.
	 */
	protected UserProfile _UserProfile = new UserProfile();

	public User() {
	}

	/**
	 * Resets every field to the values of a newly constructed User by copying from one, then marks
	 * the object unmodified.
	 */
	@Override
	public void clear() {
		super.clear();
		copyFields(new User());
		_Modified = false;
	}

	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		// A base that is not a User gets only the inherited fields copied; this user's own fields
		// keep their values.
		if (base instanceof User) {
			copyFields((User) base);
		}
	}

	/**
	 * Scalars and references are assigned directly. The three lists go into new vectors, so adding
	 * to or removing from a copy's list leaves the source list alone, though both hold the same
	 * UserRole, UserInGroup and MgrCompanyVis objects.
	 */
	private void copyFields(User u) {
		_Name = u._Name;
		_LocationID = u._LocationID;
		_FirstName = u._FirstName;
		_LastName = u._LastName;
		_Email = u._Email;
		_PhoneNumber = u._PhoneNumber;
		_MobileNumber = u._MobileNumber;
		_Function = u._Function;
		_Password = u._Password;
		_UserKey = u._UserKey;
		_OwnerID = u._OwnerID;
		_AvatarId = u._AvatarId;
		_TimezoneId = u._TimezoneId;
		_ActiveUntil = u._ActiveUntil;
		_PasswordLastModifiedDate = u._PasswordLastModifiedDate;
		_ConsecutiveFailedLoginsUserBlockedDate = u._ConsecutiveFailedLoginsUserBlockedDate;
		_CreationDate = u._CreationDate;
		_PasswordForcedExpired = u._PasswordForcedExpired;
		_GuaranteedAccess = u._GuaranteedAccess;
		_LDAPUser = u._LDAPUser;
		_CanCreateTaskType = u._CanCreateTaskType;
		_CanCreateUser = u._CanCreateUser;
		_RegisteredUser = u._RegisteredUser;
		_SupportUser = u._SupportUser;
		_MigratingPassword = u._MigratingPassword;
		_MaxSessions = u._MaxSessions;
		_NumConsecutiveFailedLogins = u._NumConsecutiveFailedLogins;
		_AutomaticallyDeactivateAfterReactivation = u._AutomaticallyDeactivateAfterReactivation;
		_pwrdModified = u._pwrdModified;
		_RolesValid = u._RolesValid;
		_RoleList = new Vector<UserRole>(u._RoleList);
		_GroupList = new Vector<UserInGroup>(u._GroupList);
		_VisCompsList = new Vector<MgrCompanyVis>(u._VisCompsList);
		_UserProfile = u._UserProfile;
	}

	@Override
	public User clone() {
		User cloned = new User();
		cloned.copy(this);
		// Sets the modified flag explicitly so the clone reports the same state as this object.
		cloned.setModified(isModified());
		return cloned;
	}

	// ---- ids of the built-in and system users

	public static Collection<String> builtinIds() {
		return BUILTIN_IDS;
	}

	public static Collection<String> serviceUserIds() {
		return SERVICE_IDS;
	}

	/**
	 * A null id is never built-in; any other id must match an entry of BUILTIN_IDS exactly.
	 */
	public static boolean isBuiltinUser(String userID) {
		return userID != null && BUILTIN_IDS.contains(userID);
	}

	public static boolean isSysUserID(String userID) {
		// System ids are recognised only by the SYSTEM_ prefix, so they need not appear in
		// BUILTIN_IDS.
		return userID != null && userID.startsWith(SYSTEM_USER_ID_PREFIX);
	}

	public static boolean isSysOrWorkflowUserID(String userID) {
		// Also true for WORKFLOW_USER_ID, which does not carry the prefix.
		return isSysUserID(userID) || WORKFLOW_USER_ID.equals(userID);
	}

	public boolean isBuiltIn() {
		return isBuiltinUser(getObjectID());
	}

	/**
	 * Collects object ids in first-seen order, skipping null users and repeated ids; users with
	 * ids A, B, A give [A, B], and a null vector gives an empty result.
	 */
	public static Vector<String> getUserIDsFromVector(Vector<User> users) {
		Vector<String> ids = new Vector<String>();
		if (users != null) {
			for (User user : users) {
				if (user != null && !ids.contains(user.getObjectID())) {
					ids.add(user.getObjectID());
				}
			}
		}
		return ids;
	}

	public static boolean validateEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static DPUserCrawlLoader.UserType getUserType(User user) {
		// A support flag that was never loaded is passed on as false.
		return DPUserCrawlLoader.getUserType(user, user.isSupportUser().orElse(false), false);
	}

	// ---- names

	@Override
	public String getId() {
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

	@Override
	public String getFirstName() {
		return _FirstName;
	}

	public void setFirstName(String firstName) {
		_FirstName = firstName;
		_Modified = true;
	}

	@Override
	public String getLastName() {
		return _LastName;
	}

	public void setLastName(String lastName) {
		_LastName = lastName;
		_Modified = true;
	}

	/**
	 * First and last name; the last name alone when there is no first name.
	 */
	public static String getFullName(String firstName, String lastName) {
		String last = lastName == null ? "" : lastName;
		// A null or blank first name yields just the last name, and a null last name becomes "".
		// ("Ann", "Lee") gives "Ann Lee", ("Ann", null) gives "Ann " with a trailing space, and ("
		// ", "Lee") gives "Lee".
		if (firstName == null || firstName.isBlank()) {
			return last;
		}
		return firstName + " " + last;
	}

	@Override
	public String getFullName() {
		return getFullName(_FirstName, _LastName);
	}

	public String getDisplayName() {
		return getFullName();
	}

	/** Orders users by display name, ignoring case. */
	public int compareTo(User other) {
		// String.valueOf turns a null display name into "null", so the comparison does not throw
		// on it; other itself must not be null.
		return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(getDisplayName()), String.valueOf(other.getDisplayName()));
	}

	/**
	 * Full name and login name, for searching on either.
	 */
	public String getFullNameForSearch() {
		// With first name "Ann", last name "Lee" and login "alee" this gives "Ann Lee alee".
		return getFullName() + " " + _Name;
	}

	/**
	 * "Full name (login)" for a registered user; the e-mail address for an unregistered one,
	 * which has no login of its own.
	 */
	public static String getDisplayNameAndUserId(boolean isRegistered, String firstName, String lastName, String email, String loginName) {
		// Only an unregistered user with a non-empty e-mail takes this branch; an unregistered
		// user without an e-mail gets the "Ann Lee (alee)" form like a registered one.
		if (!isRegistered && email != null && !email.isEmpty()) {
			return email;
		}
		return getFullName(firstName, lastName) + " (" + loginName + ")";
	}

	public static String getDisplayNameAndUserIdActive(boolean isRegistered, String firstName, String lastName, String email,
			String loginName, boolean isActive, String deactivatedLabel) {
		String name = getDisplayNameAndUserId(isRegistered, firstName, lastName, email, loginName);
		// With the label "inactive", "Ann Lee (alee)" becomes "Ann Lee (alee) (inactive)".
		return isActive ? name : name + " (" + deactivatedLabel + ")";
	}

	public static String getDisplayNameAndUserIdActive(String firstName, String lastName, String loginName, boolean isActive,
			String deactivatedLabel) {
		// Treats the user as registered with no e-mail, so the result is always the name-and-login
		// form.
		return getDisplayNameAndUserIdActive(true, firstName, lastName, null, loginName, isActive, deactivatedLabel);
	}

	public String getDisplayNameAndUserId() {
		return getDisplayNameAndUserId(_RegisteredUser, _FirstName, _LastName, _Email, _Name);
	}

	public String getDisplayNameAndUserIdActive(String deactivatedLabel) {
		// isActiveUser is evaluated against the clock at the time of the call.
		return getDisplayNameAndUserIdActive(_RegisteredUser, _FirstName, _LastName, _Email, _Name, isActiveUser(), deactivatedLabel);
	}

	// ---- contact data

	public String getLocationID() {
		return _LocationID;
	}

	public void setLocationID(String locationID) {
		_LocationID = locationID;
		_Modified = true;
	}

	@Override
	public String getEmail() {
		return _Email;
	}

	public void setEmail(String email) {
		_Email = email;
		_Modified = true;
	}

	@Override
	public String getPhoneNumber() {
		return _PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		_PhoneNumber = phoneNumber;
		_Modified = true;
	}

	@Override
	public String getMobileNumber() {
		return _MobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		_MobileNumber = mobileNumber;
		_Modified = true;
	}

	@Override
	public String getFunction() {
		return _Function;
	}

	public void setFunction(String function) {
		_Function = function;
		_Modified = true;
	}

	/**
	 * Takes over the details a single sign-on provider reports; absent values are kept.
	 */
	public void updateFrom(SSOUserInfo info) {
		if (info == null) {
			return;
		}
		// Only null values are skipped, so an empty string from the provider does overwrite the
		// stored value. Each value that is taken marks the user modified, even when it equals the
		// old one.
		if (info.eMail != null) setEmail(info.eMail);
		if (info.firstName != null) setFirstName(info.firstName);
		if (info.lastName != null) setLastName(info.lastName);
		if (info.phoneNumber != null) setPhoneNumber(info.phoneNumber);
		if (info.mobileNumber != null) setMobileNumber(info.mobileNumber);
		if (info.title != null) setFunction(info.title);
	}

	/**
	 * True when a detail that single sign-on provides differs from the other user's.
	 */
	public boolean userDetailsChanged(User other) {
		if (other == null) {
			return true;
		}
		// The login name is compared as well, although updateFrom never sets it; location, owner,
		// password and flags are not compared. Objects.equals treats two nulls as equal.
		return !Objects.equals(_Name, other._Name) || !Objects.equals(_FirstName, other._FirstName)
				|| !Objects.equals(_LastName, other._LastName) || !Objects.equals(_Email, other._Email)
				|| !Objects.equals(_PhoneNumber, other._PhoneNumber) || !Objects.equals(_MobileNumber, other._MobileNumber)
				|| !Objects.equals(_Function, other._Function);
	}

	public String getOwnerID() {
		return _OwnerID;
	}

	public void setOwnerID(String ownerID) {
		_OwnerID = ownerID;
		_Modified = true;
	}

	public String getAvatarId() {
		return _AvatarId;
	}


	public Optional<ZoneId> timezone() {
		if (_TimezoneId == null || _TimezoneId.isEmpty()) {
			return Optional.empty();
		}
		// ZoneId.of throws a DateTimeException when the stored id is not a valid zone id.
		return Optional.of(ZoneId.of(_TimezoneId));
	}



	public Timestamp getCreationDate() {
		return _CreationDate;
	}


	public UserProfile getUserProfile() {
		return _UserProfile;
	}

	/**
	 * Does not mark the user modified.
	 */
	public void setUserProfile(UserProfile userProfile) {
		_UserProfile = userProfile;
	}

	// ---- activity and access

	public static boolean isActiveUserTimestamp(Timestamp activeUntil) {
		// Null means no end date, so the user is active. A timestamp equal to the current
		// millisecond already counts as inactive, because the test is strictly greater.
		return activeUntil == null || activeUntil.getTime() > System.currentTimeMillis();
	}

	public boolean isActiveUser() {
		return isActiveUserTimestamp(_ActiveUntil);
	}

	public Timestamp getActiveUntilTimestamp() {
		return _ActiveUntil;
	}

	public void setActiveUntilTimestamp(Timestamp activeUntil) {
		_ActiveUntil = activeUntil;
		_Modified = true;
	}

	public int getAutomaticallyDeactivateAfterReactivation() {
		return _AutomaticallyDeactivateAfterReactivation;
	}

	public void setAutomaticallyDeactivateAfterReactivation(int days) {
		_AutomaticallyDeactivateAfterReactivation = days;
		_Modified = true;
	}

	/** Whether a reactivated user is deactivated again after some days. */
	public boolean isAutomaticallyDeactivatedAfterReactivation() {
		// Zero or a negative count switches the automatic deactivation off.
		return _AutomaticallyDeactivateAfterReactivation > 0;
	}

	/** Active: no end date; inactive: ended now. */
	public void setActive(boolean active) {
		// An end of now makes isActiveUser false at once, because the end is not after the clock.
		setActiveUntilTimestamp(active ? null : new Timestamp(System.currentTimeMillis()));
	}

	public boolean getGuaranteedAccess() {
		return _GuaranteedAccess;
	}

	public void setGuaranteedAccessValue(boolean guaranteedAccess) {
		_GuaranteedAccess = guaranteedAccess;
		_Modified = true;
	}

	/** -1 for an interactive user; an SDK (integration) user has a session limit of 0 or more. */
	public int getMaxSessions() {
		return _MaxSessions;
	}

	public void setMaxSessions(int maxSessions) {
		_MaxSessions = maxSessions;
		_Modified = true;
	}

	public boolean isSDKUser() {
		// The default -1 gives false, while 0 already counts as an SDK user.
		return _MaxSessions > -1;
	}

	public boolean getLDAPUser() {
		return _LDAPUser;
	}

	public void setLDAPUser(boolean ldapUser) {
		_LDAPUser = ldapUser;
		_Modified = true;
	}

	public boolean getCanCreateTaskType() {
		return _CanCreateTaskType;
	}

	public void setCanCreateTaskType(boolean canCreate) {
		_CanCreateTaskType = canCreate;
		_Modified = true;
	}

	public boolean getCanCreateUser() {
		return _CanCreateUser;
	}

	public void setCanCreateUser(boolean canCreate) {
		_CanCreateUser = canCreate;
		_Modified = true;
	}

	public boolean isRegisteredUser() {
		return _RegisteredUser;
	}

	public void setIsRegisteredUser(boolean registered) {
		_RegisteredUser = registered;
		_Modified = true;
	}

	/** Empty when the flag was not loaded. */
	public Optional<Boolean> isSupportUser() {
		return Optional.ofNullable(_SupportUser);
	}

	public void setIsSupportUser(boolean supportUser) {
		_SupportUser = supportUser;
		_Modified = true;
	}

	/**
	 * A registered person: no built-in, SDK or support user.
	 */
	public boolean isRegularUser() {
		// A registered user with _MaxSessions at -1 and a support flag that was never loaded
		// counts as regular; a built-in id or _MaxSessions of 0 makes it not regular.
		return _RegisteredUser && !isBuiltIn() && !isSDKUser() && !isSupportUser().orElse(false);
	}

	// ---- password and failed logins

	public String getPassword() {
		return _Password;
	}

	/**
	 * Sets a new clear-text password; it is hashed with a new key on the next save.
	 */
	public void setPassword(String password) {
		setPassword(password, false);
	}

	/**
	 * migrating: the password is only re-hashed with the latest method, so its last-modified
	 * date stays.
	 */
	public void setPassword(String password, boolean migrating) {
		_Password = password;
		_pwrdModified = true;
		_MigratingPassword = migrating;
		_Modified = true;
	}

	public void setPasswordModFlag(boolean modified) {
		// Changes only this flag and leaves _Modified as it is.
		_pwrdModified = modified;
	}

	public boolean isMigratingPassword() {
		return _MigratingPassword;
	}

	public void setMigratingPassword(boolean migrating) {
		// Like setPasswordModFlag, it does not touch _Modified.
		_MigratingPassword = migrating;
	}

	public String getUserKey() {
		return _UserKey;
	}

	public void setUserKey(String userKey) {
		_UserKey = userKey;
		_Modified = true;
	}

	public boolean getPasswordForcedExpired() {
		return _PasswordForcedExpired;
	}

	public void setPasswordForcedExpired(boolean expired) {
		_PasswordForcedExpired = expired;
		_Modified = true;
	}

	public Timestamp getPasswordLastModifiedDate() {
		return _PasswordLastModifiedDate;
	}

	public void setPasswordLastModifiedDate(Timestamp date) {
		_PasswordLastModifiedDate = date;
		_Modified = true;
	}

	public int getNumConsecutiveFailedLogins() {
		return _NumConsecutiveFailedLogins;
	}

	public void setNumConsecutiveFailedLogins(int count) {
		_NumConsecutiveFailedLogins = count;
		_Modified = true;
	}

	public Timestamp getConsecutiveFailedLoginsUserBlockedDate() {
		return _ConsecutiveFailedLoginsUserBlockedDate;
	}

	public void setConsecutiveFailedLoginsUserBlockedDate(Timestamp date) {
		_ConsecutiveFailedLoginsUserBlockedDate = date;
		_Modified = true;
	}

	// ---- roles, groups and company visibility

	/** True once a role list was set on this user (loaded or built). */
	public boolean rolesValid() {
		return _RolesValid;
	}

	public Vector<UserRole> getRoleList() {
		return _RoleList;
	}

	public void setRoleList(Vector<UserRole> roleList) {
		// The given vector is kept rather than copied, so later addRoleIntoList calls also change
		// the caller's vector; null becomes a new empty vector. Neither path marks the user
		// modified.
		_RoleList = roleList == null ? new Vector<UserRole>() : roleList;
		_RolesValid = true;
	}

	/**
	 * Adds a role of the given definition unless the user already holds it.
	 */
	public void addRoleIntoList(String roleDefinitionID) {
		// isRole returns only 0 or 1, so this test equals isRole(...) == 1. A deleted role of the
		// same definition does not count, so a new entry is added beside it.
		if ((isRole(roleDefinitionID) & 1) == 1) {
			return;
		}
		UserRole role = new UserRole();
		// Takes the user's object id as it is at the time of the call, so a role added before the
		// id is assigned carries whatever id the user has then.
		role.setUserID(getObjectID());
		role.setRoleDefinitionID(roleDefinitionID);
		_RoleList.add(role);
		_RolesValid = true;
	}

	/**
	 * 1 when the user holds a non-deleted role of that definition, else 0.
	 */
	public short isRole(String roleDefinitionID) {
		// Null entries and deleted roles are skipped; a null roleDefinitionID matches a role whose
		// definition id is also null.
		for (UserRole role : _RoleList) {
			if (role != null && !role.isDeleted() && Objects.equals(roleDefinitionID, role.getRoleDefinitionID())) {
				return 1;
			}
		}
		return 0;
	}

	public boolean hasAdminRole() {
		return (isRole(ADMIN_ROLE_ID) & 1) == 1;
	}

	public boolean isProjectManager() {
		return (isRole(PROJECT_MANAGER_ROLE_ID) & 1) == 1;
	}

	public boolean isProjectCreator() {
		return (isRole(PROJECT_CREATOR_ROLE_ID) & 1) == 1;
	}

	public Vector<UserInGroup> getGroupList() {
		return _GroupList;
	}

	public void loadGroupList(Vector<UserInGroup> groupList) {
		// Keeps the given vector rather than copying it, and touches neither _RolesValid nor the
		// modified flag.
		_GroupList = groupList == null ? new Vector<UserInGroup>() : groupList;
	}

	public Vector<MgrCompanyVis> getVisCompsList() {
		return _VisCompsList;
	}

}
