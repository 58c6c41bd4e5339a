/*
 * Enforces and reports a named-user license model with three user tiers (admin/project manager,
 * project creator, regular) plus a pool of integration seats shared by SDK sessions and workflow
 * tunnels. The full constructor fills inherited counters through base-class helpers and, when
 * asked, loads per-tier license totals from the shared license cache; checkLicense and toXml then
 * read those snapshot fields. The validate methods and canCreateWorkflowConnection compare fresh
 * database counts or a NamedUserCalculator built per call against the cache. Each of them throws
 * NoLicenseException with a parameterized ErrorTag when a change would exceed a limit.
 */
package com.dorviza.webcenter.license;

import com.dorviza.webcenter.exceptions.LicenseErrorTags;
import com.dorviza.webcenter.exceptions.NoLicenseException;
import com.dorviza.webcenter.exceptions.NotLicensedException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserRole;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Xml;
import com.valvonex.wc.ejb.ErrorTag;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Logger;

public class NamedUserLicenseMgr extends LicenseMgr {

	private static final long serialVersionUID = 6306409843482092270L;

	private static final Logger _logger = LogMgr.getLogger(NamedUserLicenseMgr.class);

	/**
	 * XML element names written by the non-SDK branch of toXml.
	 */
	public static final String NR_COUNTED_ADMIN_PM_LICENSES = "nr_counted_admin_pm_licenses";
	public static final String NR_COUNTED_PROJECT_CREATOR_LICENSES = "nr_counted_project_creator_licenses";
	public static final String NR_COUNTED_REGULAR_LICENSES = "nr_counted_regular_licenses";
	
	public static final String NR_USED_ADMIN_PM_LICENSES	="nr_used_admin_pm_licenses";
	public static final String NR_ADMIN_LICENSES_USED_FOR_REGULAR = "nr_admin_licenses_used_regular_users";
	public static final String NR_ADMIN_LICENSES_USED_FOR_PROJECT_CREATOR = "nr_admin_licenses_used_project_creator";
	public static final String NR_REMAINING_ADMIN_PM_LICENSES ="nr_remaining_admin_pm_licenses";

	public static final String NR_USED_PROJECT_CREATOR_LICENSES="nr_used_project_creator_licenses";
	public static final String NR_REMAINING_PROJECT_CREATOR_LICENSES ="nr_remaining_project_creator_licenses";
	
	public static final String NR_REMAINING_REGULAR_LICENSES="nr_remaining_regular_licenses";
	public static final String NR_USED_REGULAR_LICENSES="nr_used_regular_licenses";
	public static final String NR_PROJECT_CREATOR_LICENSES_USED_FOR_REGULAR="nr_project_creator_licenses_used_regular_users";
	
	public static final String NR_NON_LICENSED_SDK_SESSIONS="nr_non_licensed_sdk_sessions";
	public static final String NR_NON_LICENSED_REGULAR_USERS= "nr_non_licensed_regular_users";
	public static final String NR_NON_LICENSED_PC_USERS="nr_non_licensed_pc_users";
	public static final String NR_NON_LICENSED_ADMIN_USERS="nr_non_licensed_admin_users";
	
	public static final String PCM_LICENSE_VIOLATION="PCM_license_violation";

	/**
	 * Per-tier license totals, read from cache types 1, 3 and 2 respectively. They stay at -1
	 * unless the constructor ran with fullInfo, which is why checkLicense wraps them in
	 * Math.max(0, ...) before putting them into error messages.
	 */
	private int nrAdminPMLicenses = -1;
	private int nrProjectCreatorLicenses = -1;
	private int nrRegularLicenses = -1;

	/**
	 * Common info and user-type counts load first; the tier license totals and current usage load
	 * only when fullInfo is true, otherwise the three license fields keep -1.
	 */
	public NamedUserLicenseMgr(AppContext ctx, boolean fullInfo)
			throws SQLException {
		calcCommonInfo(ctx);
		getUserTypeCount(ctx);
		if (fullInfo) {
			getLicenseUsageInfo(ctx);
		}
	}

	/**
	 * Reads the three tier totals from the license cache first, then refreshes current usage
	 * through the inherited getCurrentUserUsageInfo.
	 */
	private void getLicenseUsageInfo(AppContext ctx) throws SQLException {
		nrAdminPMLicenses = licenseCache.getNumberCountedLicenses(1);
		nrProjectCreatorLicenses = licenseCache.getNumberCountedLicenses(3);
		nrRegularLicenses = licenseCache.getNumberCountedLicenses(2);		
		getCurrentUserUsageInfo(ctx);
	}

	/**
	 * Runs none of the loaders, so the three tier license totals stay at -1.
	 */
	public NamedUserLicenseMgr() {

	}

	/**
	 * This model reports a fixed editor license; the overrides below for WebCenter Advanced, the
	 * GA login count and GA users likewise return constants.
	 */
	@Override
	public boolean hasEditorLicense() {
		return true;
	}

	/**
	 * Rejects a login when the current snapshot already overuses licenses: first the integration
	 * pool (SDK sessions plus workflow tunnels against the type-0 count, e.g. 6 + 2 against 8
	 * passes, 6 + 3 fails), then each user tier through a fresh NamedUserCalculator. A tier fails
	 * only when its remaining count is negative, so exactly zero left still admits the login. The
	 * loggedInIDs and session_already_open arguments are not consulted.
	 */
	@Override
	public void checkLicense(AppContext ctx, User user, Vector<String> loggedInIDs, boolean session_already_open) throws  SQLException {
		if (user.getObjectID().equals("00001_0000000001")) // the built-in system account is always ok
			return;
		
		int nrLicensedSession = licenseCache.getNumberCountedLicenses(0);
		if (nrSDKSessions + nrWorkflowConOverTunnel > nrLicensedSession)
		{
			ErrorTag msg = LicenseErrorTags.LOGINFAILBY_COUNTED_LIC_VIOLATION_SESSIONS.parameterize(nrSDKSessions + nrWorkflowConOverTunnel, nrLicensedSession);
			throw new NoLicenseException(msg);
		}
		
		NamedUserCalculator calculator = new NamedUserCalculator(ctx, licenseCache);
		
		if (calculator.getRemainingAdminLicenses() < 0)
		{
			// Math.max hides the -1 left in the license field when the instance was built without
			// fullInfo.
			ErrorTag msg = LicenseErrorTags.LOGINFAILBY_COUNTED_LIC_VIOLATION_USERS.parameterize(nrAdminPMUsers, Math.max(0, nrAdminPMLicenses));
			throw new NoLicenseException(msg);
		}
		if (calculator.getRemainingProjectCreatorLicenses() < 0)
		{
			ErrorTag msg = LicenseErrorTags.LOGINFAILBY_COUNTED_LIC_VIOLATION_USERS.parameterize(nrProjectCreatorUsers, Math.max(0, nrProjectCreatorLicenses));
			throw new NoLicenseException(msg);
		}
		if (calculator.getRemainingRegularUserLicenses() < 0)
		{
			ErrorTag msg = LicenseErrorTags.LOGINFAILBY_COUNTED_LIC_VIOLATION_USERS.parameterize(nrRegularUsers, Math.max(0, nrRegularLicenses));
			throw new NoLicenseException(msg);
		}
		
	}

	@Override
	public boolean isLicensed() {
		return licenseCache.hasCountedLicenses();
	}

	@Override
	public boolean hasWebCenterAdvanced() {
		return false;
	}
	
	@Override
	public int getNrUsersLoggedInGA() {
		return 0;
	}

	/**
	 * The SDK variant wraps only the inherited base XML; the full variant adds the tier totals,
	 * the integration seat split and a per-tier usage breakdown.
	 */
	@Override
	public String toXml(boolean forSDK) {
		StringBuilder licenseInfo = new StringBuilder();
		if (forSDK) {
			licenseInfo.append(Xml.getBeginTag("license_info"));
			licenseInfo.append(super.toXML(forSDK));
			licenseInfo.append(Xml.getEndTag("license_info"));
		} else {
			licenseInfo.append(Xml.getBeginTag("licenseInfo"));
			licenseInfo.append(Xml.getFieldXml("license_type", "named_license_model"));
			licenseInfo.append(super.toXML(forSDK));
			licenseInfo.append(Xml.getFieldXml(NR_COUNTED_ADMIN_PM_LICENSES, nrAdminPMLicenses));
			licenseInfo.append(Xml.getFieldXml(NR_COUNTED_PROJECT_CREATOR_LICENSES, nrProjectCreatorLicenses));
			licenseInfo.append(Xml.getFieldXml(NR_COUNTED_REGULAR_LICENSES, nrRegularLicenses));
			licenseInfo.append(Xml.getFieldXml("nr_counted_sdk_licenses", nrSDKLicenses));
			int nrSDKLicensesUsed = 0;
			int nrSDKLicsRemaining = 0;
			int nrIntegrationSessionsServedBySDKLics = 0;
			int nrWFTunnelsServedBySDKLics = 0;
			// Integration seats go to workflow tunnels first and to SDK sessions from what is
			// left. Example: 5 SDK licenses, 2 tunnels and 4 sessions give pool 6, used 5,
			// remaining 0, non-licensed 1, tunnels served 2 and sessions served 3. With no SDK
			// licenses every one of these stays 0, so nothing is reported as non-licensed.
			int nrIntegrationObjectsPool = nrSDKSessions + nrWorkflowConOverTunnel;
			int nrNonlicensedIntegrationObjects = 0;
			if (nrSDKLicenses > 0) {	
				nrSDKLicensesUsed = nrIntegrationObjectsPool > nrSDKLicenses ? nrSDKLicenses : nrIntegrationObjectsPool;		
				nrSDKLicsRemaining = Math.max(0, nrSDKLicenses - nrIntegrationObjectsPool);
				nrNonlicensedIntegrationObjects = Math.max(0, nrIntegrationObjectsPool - nrSDKLicenses);
				nrWFTunnelsServedBySDKLics = nrWorkflowConOverTunnel > nrSDKLicenses ? nrSDKLicenses : nrWorkflowConOverTunnel;
				nrIntegrationSessionsServedBySDKLics = (nrSDKLicenses - nrWFTunnelsServedBySDKLics) > nrSDKSessions ? nrSDKSessions : (nrSDKLicenses - nrWFTunnelsServedBySDKLics);								
			}
									
			// This calculator works from the snapshot fields rather than the database, so the
			// breakdown matches the counts the constructor loaded; each CountWrapper takes
			// regular, project creator, admin/PM in that order.
			NamedUserCalculator calc = new NamedUserCalculator(new NamedUserCalculator.CountWrapper(nrRegularLicenses, nrProjectCreatorLicenses, nrAdminPMLicenses), new NamedUserCalculator.CountWrapper(nrRegularUsers, nrProjectCreatorUsers, nrAdminPMUsers));
			licenseInfo.append(Xml.getFieldXml("nrSDKLicsReserved", nrSDKLicensesUsed));
			licenseInfo.append(Xml.getFieldXml("nr_remaining_sdk_licenses", nrSDKLicsRemaining));
			licenseInfo.append(Xml.getFieldXml("nrWFTunnelsServedBySDKLics", nrWFTunnelsServedBySDKLics));
			licenseInfo.append(Xml.getFieldXml("nrSDKSessionsServedBySDKLics", nrIntegrationSessionsServedBySDKLics));
			licenseInfo.append(Xml.getFieldXml(NR_NON_LICENSED_SDK_SESSIONS, nrNonlicensedIntegrationObjects));

			// Own-tier usage is capped at the tier's license count; the lower-tier usage the
			// calculator attributes to higher tiers is added to the project creator and admin/PM
			// used figures below.
			licenseInfo.append(Xml.getFieldXml(NR_USED_REGULAR_LICENSES, Math.min(nrRegularLicenses, nrRegularUsers)));
			licenseInfo.append(Xml.getFieldXml(NR_REMAINING_REGULAR_LICENSES, Math.max(0, calc.getRemainingRegularUserLicenses())));
			licenseInfo.append(Xml.getFieldXml(NR_PROJECT_CREATOR_LICENSES_USED_FOR_REGULAR, calc.getProjectCreatorLicensesUsedForRegularUsers()));
			licenseInfo.append(Xml.getFieldXml(NR_ADMIN_LICENSES_USED_FOR_REGULAR, calc.getAdminLicensesUsedForRegularUsers()));
			
			// A negative remaining count is reported as a positive shortfall, e.g. -3 remaining
			// gives 3 non-licensed regular users; zero or more gives 0.
			licenseInfo.append(Xml.getFieldXml(NR_NON_LICENSED_REGULAR_USERS, calc.getRemainingRegularUserLicenses() < 0 ? Math.abs(calc.getRemainingRegularUserLicenses()) : 0));
		
			licenseInfo.append(Xml.getFieldXml(NR_USED_PROJECT_CREATOR_LICENSES, Math.min(nrProjectCreatorLicenses, nrProjectCreatorUsers) + calc.getProjectCreatorLicensesUsedForRegularUsers()));
			licenseInfo.append(Xml.getFieldXml(NR_REMAINING_PROJECT_CREATOR_LICENSES, Math.max(0, calc.getRemainingProjectCreatorLicenses())));
			licenseInfo.append(Xml.getFieldXml(NR_ADMIN_LICENSES_USED_FOR_PROJECT_CREATOR, calc.getAdminLicensesUsedForProjectCreators()));
			licenseInfo.append(Xml.getFieldXml(NR_NON_LICENSED_PC_USERS, calc.getRemainingProjectCreatorLicenses() < 0 ? Math.abs(calc.getRemainingProjectCreatorLicenses()) : 0));

			// Admin/PM usage sums own-tier use, capped at the license count, with the admin
			// licenses the calculator attributes to project creators and to regular users.
			licenseInfo.append(Xml.getFieldXml(NR_USED_ADMIN_PM_LICENSES, Math.min(nrAdminPMLicenses, nrAdminPMUsers) + calc.getAdminLicensesUsedForProjectCreators() + calc.getAdminLicensesUsedForRegularUsers()));
			licenseInfo.append(Xml.getFieldXml(NR_REMAINING_ADMIN_PM_LICENSES, Math.max(0, calc.getRemainingAdminLicenses())));
			licenseInfo.append(Xml.getFieldXml(NR_NON_LICENSED_ADMIN_USERS, calc.getRemainingAdminLicenses() < 0 ? Math.abs(calc.getRemainingAdminLicenses()) : 0));
			
			// The PCM fields appear only when PCM licenses are counted while the static
			// LicenseMgr.hasPCMLicenses() reports none.
			if(nrPCMLicenses > 0 && !LicenseMgr.hasPCMLicenses()) {
				licenseInfo.append(Xml.getFieldXml("PCM_license", nrPCMLicenses));
				licenseInfo.append(Xml.getFieldXml(PCM_LICENSE_VIOLATION, true));
			}
			licenseInfo.append(Xml.getEndTag("licenseInfo"));
		}
		return licenseInfo.toString();
	}

	/**
	 * Integer division per tier, e.g. 7 admin, 25 regular, 10 project creator and 4 SDK licenses
	 * give 2 + 2 + 1 + 1 = 6; a -1 total contributes 0 because Java integer division truncates
	 * toward zero.
	 */
	@Override
	public int potentialNumberOfUsers() {
		return (getNrAdminPMLicenses() / 3) + (getNrRegularLicenses() / 10) + (getNrProjectCreatorLicenses() / 10) + (getNrSDKLicenses()/3);
	}
    
	@Override
    public boolean userWithGAPossible() {
        return false;
    }
    
	
	/**
	 * Returns false only when the change cannot alter license use: an inactive target, an SDK user
	 * whose max sessions and active state are unchanged, or a user staying in the same tier whose
	 * original was already active. Tier precedence is admin role or project manager, then project
	 * creator, then regular, so a user matching several falls in the highest. Any move into or out
	 * of SDK returns true.
	 */
	@Override
	public boolean licenseCheckNeeded(AppContext ctx, User user, User orgUser) {
		if (!user.isActiveUser())
			return false;
		
		if (orgUser.isSDKUser() && user.isSDKUser())
		{
			if (orgUser.getMaxSessions() != user.getMaxSessions() || !orgUser.isActiveUser())
				return true;
			return false;
		}
		
		boolean userHasAdminRole = false;
		boolean orgUserHasAdminRole = false;
		try {
			// Roles are reloaded from the database only for the edited user; if that or either
			// hasAdminRole call throws, the method logs and returns true, treating the change as
			// needing a check.
			if (!user.rolesValid()) {
				UserDB userDB = new UserDB();
				Vector<UserRole> roles = new Vector<UserRole>();
				userDB.loadCompleteUserRolesList(ctx, user.getObjectID(), roles);
				user.setRoleList(roles);
			}
			userHasAdminRole = user.hasAdminRole();
			orgUserHasAdminRole = orgUser.hasAdminRole();
		} catch (Exception e) {
			String msg = "The user objects are not properly initialized and hence the license compatibility cannot be checked. Please initialize the roles for the user objects";
			_logger.severe(msg);
			return true;
		}
		if (user.isSDKUser())
			return true;
		if (orgUser.isSDKUser())
			return true;
		if (user.isProjectManager() || userHasAdminRole) {
			if (orgUser.isProjectManager() || orgUserHasAdminRole) {
				if (orgUser.isActiveUser())
					return false;
			}
		} else if (user.isProjectCreator()) {
			if (orgUser.isProjectCreator() && orgUser.isActiveUser())
				return false;
		} else // regular users
		{
			// A regular user skips the check only if the original was an active, registered user
			// outside the admin, project manager and project creator tiers.
			if (!orgUser.isProjectManager() && !orgUserHasAdminRole 
					&& !orgUser.isProjectCreator() && orgUser.isActiveUser()
					&& orgUser.isRegisteredUser())
				return false;
		}
		return true;
	}
	
	/**
	 * Inactive targets are never checked. The tier rules follow licenseCheckNeeded, but a failure
	 * while loading roles throws NotLicensedException instead of returning a value.
	 */
	@Override
	public void validateUserChanges(AppContext ctx, User user, User orgUser) throws SQLException, NoLicenseException {
		if (!user.isActiveUser())
			return;
		if (orgUser.isSDKUser()&&
				user.isSDKUser())
		{
			// only check max sessions or activation change
			if (orgUser.getMaxSessions() != user.getMaxSessions() || !orgUser.isActiveUser())
			{
				// If the original was active, its old max sessions are already in the count and
				// get swapped for the new value. Example: 8 existing (3 of them this user's), 10
				// licenses and new max 5 give 10 and pass, while new max 6 gives 11 and fails. A
				// reactivated user adds the full new max instead.
				int nrExistingSessions = UserDB.countNrSDKSessions(ctx) + nrWorkflowConOverTunnel;
				int nrLicenses = licenseCache.getNumberCountedLicenses(0);
				if (orgUser.isActiveUser())
				{
					if (nrExistingSessions - orgUser.getMaxSessions() + user.getMaxSessions() > nrLicenses)
					{
						ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_SESSIONS.parameterize(user.getDisplayNameAndUserId());
						throw new NoLicenseException(msg);
					}
				}
				else
			 if (nrExistingSessions + user.getMaxSessions() > nrLicenses)
				{
					ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_SESSIONS.parameterize(user.getDisplayNameAndUserId());
					throw new NoLicenseException(msg);
				}
			}
			return; // we are done
		}
		boolean userHasAdminRole = false;
		boolean orgUserHasAdminRole = false;
		try {
			if (!user.rolesValid()) {
				UserDB userDB = new UserDB();
				Vector<UserRole> roles = new Vector<UserRole>();
				userDB.loadCompleteUserRolesList(ctx, user.getObjectID(), roles);
				user.setRoleList(roles);
			}
			userHasAdminRole = user.hasAdminRole();
			orgUserHasAdminRole = orgUser.hasAdminRole();
		} catch (Exception e) {
			String msg = "The user objects are not properly initialized and hence the license compatibility cannot be checked. Please initialize the roles for the user objects";
			throw new NotLicensedException(msg);
		}
		
		if (user.isSDKUser())
		{
			// This local count shadows the inherited nrSDKSessions snapshot, so a user becoming
			// SDK is checked against the sessions currently in the database plus tunnels plus its
			// new max sessions.
			int nrSDKSessions = UserDB.countNrSDKSessions(ctx);
			int nrLicenses = licenseCache.getNumberCountedLicenses(0);
			if (nrSDKSessions + nrWorkflowConOverTunnel + user.getMaxSessions() > nrLicenses)
			{
				ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_SESSIONS.parameterize(user.getDisplayNameAndUserId());
				throw new NoLicenseException(msg);
			}
		}
		else 
		{
			// A change into a tier fails when zero or fewer seats remain there, unlike
			// checkLicense, which fails only below zero. The admin tier tests
			// getRemainingAdminLicenses, while the lower tiers test the calculator's total
			// remaining figures.
			NamedUserCalculator calculator = new NamedUserCalculator(ctx, licenseCache);
			if (user.isProjectManager() || userHasAdminRole) {
				// Staying in the admin tier from an active non-SDK original needs no new seat and
				// returns early.
				if ((orgUser.isProjectManager() || orgUserHasAdminRole) && orgUser.isActiveUser() && !orgUser.isSDKUser()) {
					// user change of a PM remains valid
					return; 
				}
				int remaining = calculator.getRemainingAdminLicenses();
				if (remaining <= 0)
				{
					ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_TO_ADMINPM.parameterize(licenseCache.getNumberCountedLicenses(1));
					throw new NoLicenseException(msg);
				}
			} else if (user.isProjectCreator()) {
				if (orgUser.isProjectCreator() && orgUser.isActiveUser() && !orgUser.isSDKUser())
					return;
				if (calculator.getTotalRemainingProjectCreatorLicenses() <= 0)
				{
					ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_TO_PROJECTCREATOR.parameterize(licenseCache.getNumberCountedLicenses(3));
					throw new NoLicenseException(msg);
				}
			} else // regular users
			{
				if (!orgUser.isProjectManager() && !orgUserHasAdminRole 
						&& orgUser.isActiveUser() 
						&& !orgUser.isSDKUser() && orgUser.isRegisteredUser())
					return;
				if (calculator.getTotalRemainingRegularUserLicenses() <= 0)
				{
					ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_TO_REGULAR.parameterize(licenseCache.getNumberCountedLicenses(2));
					throw new NoLicenseException(msg);
				}		
			}
		}
	}

	/**
	 * Decides from the stored user type whether newRole moves the user into another tier, then
	 * checks seats in the target tier. Types 0 or 1 flag any role other than Administrator or
	 * Project Manager, type 4 any role other than Project Creator or Regular User, type 3 only
	 * Administrator, Project Manager or Project Creator; any other type never flags a change. Role
	 * names compare case-insensitively, and a role matching none of the three named ones is
	 * checked against regular seats.
	 */
	@Override
	public void validateUserRoleChanges(AppContext ctx, User user, String newRole) throws SQLException, NoLicenseException {
		UserDB userDB = new UserDB();
		int userType = userDB.getUserType(ctx, user);
		if(user.isSDKUser())
			return;
		boolean userRoleChanged = false;
		if(userType == 0 || userType == 1) {
			if(!newRole.equalsIgnoreCase("Administrator") && !newRole.equalsIgnoreCase("Project Manager")) {
				userRoleChanged = true;
			}
		}else if(userType == 4) {
			if(!newRole.equalsIgnoreCase("Project Creator") && !newRole.equalsIgnoreCase("Regular User")) {
				userRoleChanged = true;
			}
		}else if(userType == 3) {
			if(newRole.equalsIgnoreCase("Administrator") || newRole.equalsIgnoreCase("Project Manager") || newRole.equalsIgnoreCase("Project Creator")) {
				userRoleChanged = true;
			}
		}
		if(!userRoleChanged) {
			return;
		}
		if(userRoleChanged) {
			NamedUserCalculator calculator = new NamedUserCalculator(ctx, licenseCache);
			if(newRole.equalsIgnoreCase("Administrator") || newRole.equalsIgnoreCase("Project Manager")) {
				int remaining = calculator.getRemainingAdminLicenses();
				if (remaining <= 0)
				{
					ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_TO_ADMINPM.parameterize(licenseCache.getNumberCountedLicenses(1));
					throw new NoLicenseException(msg);
				} 
			}else if(newRole.equalsIgnoreCase("Project Creator")) {
				if (calculator.getTotalRemainingProjectCreatorLicenses() <= 0)
				{
					ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_TO_PROJECTCREATOR.parameterize(licenseCache.getNumberCountedLicenses(3));
					throw new NoLicenseException(msg);
				}
			}else {
				if (calculator.getTotalRemainingRegularUserLicenses() <= 0)
				{
					ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_TO_REGULAR.parameterize(licenseCache.getNumberCountedLicenses(2));
					throw new NoLicenseException(msg);
				}
			}
		}
	}
	
	/**
	 * Checks a new active user against current database counts rather than the constructor
	 * snapshot. An SDK user fails when sessions plus tunnels plus its max sessions exceed the
	 * type-0 count, e.g. 7 + 1 + 3 = 11 against 10. Other users are placed by isProjectManager,
	 * then isProjectCreator, else regular, and fail when their tier has no seat left.
	 */
	@Override
	public void validateUserCreation(AppContext ctx, User user) throws SQLException, NoLicenseException {
		if (!user.isActiveUser())
			return;
		if (user.isSDKUser())
		{
			int nrSDKSessions = UserDB.countNrSDKSessions(ctx) + nrWorkflowConOverTunnel;
			int nrLicenses = licenseCache.getNumberCountedLicenses(0);
			if (nrSDKSessions + user.getMaxSessions()> nrLicenses)
			{
				ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_INTEGRATION_USERCREATION.parameterize(nrLicenses, nrSDKSessions + user.getMaxSessions());
				throw new NoLicenseException(msg);
			}
		}
		else
		{
			int nrRegularUsersInDB = UserDB.countNrRegularUsers(ctx);
			int nrProjectCreatorsInDB = UserDB.countNrProjectCreatorUsers(ctx);
			int nrAdminPMInDB = UserDB.countNrAdminPMUsers(ctx);
			// The license wrapper takes its totals from the cache while the user wrapper uses the
			// fresh database counts, in regular, project creator, admin/PM order.
			NamedUserCalculator.CountWrapper license = new NamedUserCalculator.CountWrapper(licenseCache);
			NamedUserCalculator.CountWrapper db = new NamedUserCalculator.CountWrapper(nrRegularUsersInDB, nrProjectCreatorsInDB, nrAdminPMInDB);
			NamedUserCalculator calculator = new NamedUserCalculator(license, db);
			if (user.isProjectManager())
			{
				if (calculator.getRemainingAdminLicenses() <= 0)
				{
					// The reported usage adds the admin licenses the calculator attributes to the
					// lower tiers, so it can exceed the number of admin/PM users in the database.
					ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_ADMINPM_USERCREATION.parameterize(licenseCache.getNumberCountedLicenses(1), nrAdminPMInDB + calculator.getAdminLicensesUsedForRegularUsers() + calculator.getAdminLicensesUsedForProjectCreators());
					throw new NoLicenseException(msg);
				}
			} else
			if (user.isProjectCreator())
			{
				if (calculator.getTotalRemainingProjectCreatorLicenses() <= 0)
				{
					ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_PROJECTCREATOR_USERCREATION.parameterize(licenseCache.getNumberCountedLicenses(3), nrProjectCreatorsInDB + calculator.getProjectCreatorLicensesUsedForRegularUsers());
					throw new NoLicenseException(msg);
				}
			}
			else if (calculator.getTotalRemainingRegularUserLicenses() <= 0)
				{
					ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_REGULAR_USERCREATION.parameterize(licenseCache.getNumberCountedLicenses(2), nrRegularUsersInDB);
					throw new NoLicenseException(msg);
				}

		}
	}

	public int getNrRegularLicenses() {
		return nrRegularLicenses;
	}

	public int getNrAdminPMLicenses() {
		return nrAdminPMLicenses;
	}

	public int getNrRegularUsers() {
		return nrRegularUsers;
	}

	public int getNrProjectCreatorUsers() {
		return nrProjectCreatorUsers;
	}

	public int getNrProjectCreatorLicenses() {
		return nrProjectCreatorLicenses;
	}

	public int getNrAdminPMUsers() {
		return nrAdminPMUsers;
	}
	
	/**
	 * Static, so it needs no instance; zero or negative cache counts come back as 0.
	 */
	public static int numberOfCountedLicenses(int type){
		int nrEditorLicense = licenseCache.getNumberCountedLicenses(type);
		if(nrEditorLicense>0){
			return nrEditorLicense;
		}
		return 0;		
	}
	
	/**
	 * Uses >= because a new workflow connection needs a free integration seat: with 10 licenses, 7
	 * SDK sessions and 3 tunnels the pool is full and creation fails.
	 */
	@Override
	public void canCreateWorkflowConnection(AppContext ctx) throws NoLicenseException, SQLException {
		int nrSDKSessions = UserDB.countNrSDKSessions(ctx);
		int nrLicenses = licenseCache.getNumberCountedLicenses(0);
		if (nrSDKSessions + nrWorkflowConOverTunnel >= nrLicenses)
		{
			ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_WORKFLOW_CREATION.parameterize(nrLicenses, nrSDKSessions + nrWorkflowConOverTunnel);
			throw new NoLicenseException(msg);
		}
	}

	
}
