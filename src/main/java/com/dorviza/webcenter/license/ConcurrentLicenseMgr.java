/*
 * Decides whether a login, a user change, a new user or a workflow connection fits the concurrent
 * license model, and reports how licenses are used. Capacity comes from three pools read through
 * the inherited licenseCache: base concurrent licenses capped at 50, power licenses added to them
 * as one pooled count, and editor licenses. Guaranteed-access users are served by editor licenses
 * first, and integration sessions plus workflow tunnels by SDK licenses first. Whatever overflows
 * those pools takes one pooled license per full three. checkLicense stores in-use counters for the
 * getters, while the constructor with fullInfo fills the info properties that toXml reads;
 * nrGAUsers is shared by these paths and the guaranteed-access checks.
 */
package com.dorviza.webcenter.license;

import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.webcenter.exceptions.LicenseErrorTags;
import com.dorviza.webcenter.exceptions.NoLicenseException;
import com.dorviza.webcenter.inttune.LicenseCache;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Xml;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class ConcurrentLicenseMgr extends LicenseMgr {

	private static final long serialVersionUID = -8919185562259545736L;

	private static final Logger _logger = LogMgr.getLogger(ConcurrentLicenseMgr.class);

	/**
	 * Keys under which getLicenseUsageInfo stores values in info and under which toXml reads them
	 * back; the values are Integers except under USERS_LOGGED_IN_LIST, which holds a Set of user
	 * IDs.
	 */
	public static final String NR_EDITOR_LICENSES = "nrEditorLics";

	public static final String NR_SESSIONS = "nrSessions";

	public static final String NR_POWER_LICENSES = "nrPowerLics";

	public static final String NR_PACKMGMNT_LIC = "nrPackMgmntLic";

	public static final String NR_CONCURRENT_LICENSES_NOT_TRUNCATED = "nrConcurrentLicsNotTruncated";

	public static final String NR_MAX_BASE_CONC_LICS = "nrMaxBaseConcurrentLics";

	public static final String NR_GA_USER_LOGGED_IN = "nrLoggedInGAUsers";

	public static final String NR_GA_USER = "nrGAUsers";

	public static final String NR_PUR_LIC = "nrPurchasedLics";

	public static final String NR_PUR_LIC_BLOCKED_BY_GA_USERS = "nrPurLicBlockedByGAUsers";

	public static final String NR_MULTISESSION_USERS_SESSIONS = "nrMSUsersSessions";

	public static final String NR_MULTISESSION_USERS = "nrMSUsers";

	public static final String NR_PUR_LIC_UNBLOCKED = "nrUnblockedPurchasedLics";

	public static final String NR_REMAINING_EDITOR_LIC = "nrRemainingEditorLics";

	public static final String NR_USED_EDITOR_LIC = "nrUsedEditorLics";

	public static final String NR_GA_USERS_OVERSHOOTING_EDITOR_LICS = "nrGAUsersOvershootingEditorLicPool";

	public static final String USERS_LOGGED_IN_LIST = "UsersLoggedInList";

	public static final String NR_INTEGRATION_SESSIONS_OVERSHOOTING_SDK_LICS = "nrSDKSessionsOvershootingSDKLicPool";

	public static final String NR_PUR_LIC_INTEGRATION_SESSIONS_SERVED = "nrSDKSessionsServedByConcurrentLics";
	public static final String NR_PUR_LIC_WF_TUNNELS_SERVED = "nrWFTunnelsServedByConcurrentLics";

	public static final String NR_CONC_LICENSE_VIOLATION_COUNT = "nrConcLicenseViolationCount";

	/**
	 * Editor, concurrent and power licenses in use, as worked out by the last checkLicense call; 0
	 * until then.
	 */
	private int nEditorLicInUse = 0;

	private int nConcLicInUse = 0;

	private int nPowLicInUse = 0;

	/**
	 * Guaranteed-access user count from UserDB, stored by checkLicense or getLicenseUsageInfo and
	 * then read by userWithGAPossible and the guaranteed-access checks; 0 on a fresh instance.
	 */
	private int nrGAUsers = 0;

	/**
	 * Logged-in users with guaranteed access, set only by getLicenseUsageInfo and returned by
	 * getNrUsersLoggedInGA.
	 */
	private int nrUsersGALoggedIn = 0;

	/**
	 * Usage figures keyed by the constants above; it stays empty unless getLicenseUsageInfo has
	 * run.
	 */
	private Properties info = new Properties();

	/**
	 * Leaves every counter at 0 and info empty, so toXml's non-SDK branch has no stored values to
	 * read.
	 */
	public ConcurrentLicenseMgr() {

	}

	/**
	 * calcCommonInfo runs before the usage figures are gathered; with fullInfo false only the
	 * common data is loaded and info stays empty.
	 */
	public ConcurrentLicenseMgr(AppContext ctx, boolean fullInfo) throws SQLException {
		calcCommonInfo(ctx);
		if (fullInfo) {
			getLicenseUsageInfo(ctx);
		}
	}

	@Override
	public void checkLicense(AppContext ctx, User user, Vector<String> loggedInIDs, boolean session_already_open)
			throws NoLicenseException, SQLException {

		// Duplicate session IDs collapse into one entry, so a user with several sessions counts
		// once; a null vector becomes an empty set, and Set.copyOf rejects null elements with a
		// NullPointerException.
		Set<String> loggedInUniqueIDs = normalizeVector(loggedInIDs);
		// number of logged in users: built-in and integration users do not occupy concurrent licenses
		loggedInUniqueIDs = loggedInUniqueIDs.stream()
				.filter(u -> !User.isBuiltinUser(u) && !Objects.equals(u, "00001_0000000001"))
				.collect(Collectors.toSet());
		// Logged-in count after built-in users and the fixed ID are filtered out, so those users
		// never use up a concurrent license.
		int nr_logged_in = loggedInUniqueIDs.size();
		// number of logged in users with guaranteed access
		int nr_logged_in_ga = numberLoggedInWithGuaranteedAccess(ctx, loggedInUniqueIDs);
		// number of logged in users without guaranteed access
		int nr_logged_in_no_ga = nr_logged_in - nr_logged_in_ga;
		// number of concurrent licenses
		int nr_concurrent_lics = numberOfConcurrentLicensesPooled();
		// number of editor licenses
		int nr_editor_lics = numberOfEditorLicenses();

		// number of users with guaranteed access (doesn't count active sessions of
		// multisession users)
		nrGAUsers = (int) UserDB.getUsersWithGuaranteedAccess(ctx);

		// number of guaranteed users which cannot be handled by editor licenses
		long nr_only_pure_GA_users = Math.max(0, nrGAUsers - nrSDKUsers);
		// Guaranteed-access users other than SDK users fill editor licenses first. For example 12
		// GA users with 2 SDK users give 10; with 4 editor licenses 6 are left over and 4 editor
		// licenses are in use, while with 15 editor licenses none are left over and 10 are in use.
		long nr_GAUsersNotHandledByEditorLicenses;
		if (nr_only_pure_GA_users < nr_editor_lics) {
			nr_GAUsersNotHandledByEditorLicenses = 0;
			nEditorLicInUse = (int) nr_only_pure_GA_users;
		} else {
			nr_GAUsersNotHandledByEditorLicenses = nr_only_pure_GA_users - nr_editor_lics;
			nEditorLicInUse = nr_editor_lics;
		}

		// assumed SDK sessions from tunnels or objects over licensed sdk licenses
		int nr_IntegrationSessionsNotHandledBySDKLicensePool = getIntegrationSessionsOvershootingSDKLicPool();

		// the number of available licenses has to be positive, otherwise you can not
		// log in; up to 3 integration objects (wf tunnels and object user sessions)
		// count as 1 license
		double licenses_available = (double) nr_concurrent_lics
				- ((nr_GAUsersNotHandledByEditorLicenses + nr_IntegrationSessionsNotHandledBySDKLicensePool) / 3)
				- nr_logged_in_no_ga;
		// Both operands of the division are whole numbers, so it truncates before it turns into a
		// double: 5 leftover GA users plus 2 integration objects give 7 / 3 = 2. With 10 pooled
		// licenses and 5 logged-in non-GA users, 3 licenses remain.
		_logger.logp(Level.INFO, "AccessControlMgr", "login", "licenses_available : " + licenses_available);

		// Licenses in use are the pool minus what remains, rounded up: 10 - 3 gives 7, and a new
		// non-GA, non-built-in login without an open session adds 1 to give 8.
		nConcLicInUse = (int) Math.ceil(nr_concurrent_lics - licenses_available);
		if (!(user.getGuaranteedAccess()) && !session_already_open && !user.isBuiltIn())
			nConcLicInUse += 1;
		// Usage above 50 moves into the power count, so the concurrent count never exceeds the
		// base cap of 50: 58 in use becomes 50 concurrent plus 8 power.
		if (nConcLicInUse > 50) {
			nPowLicInUse = nConcLicInUse - 50;
			nConcLicInUse = 50;
		}

		// Rejection only applies to a new session of a user who is neither built-in nor the fixed
		// ID, and only while the power count is not 320. The counters above are already stored
		// when an exception is thrown.
		if (!session_already_open
				&& !user.isBuiltIn()
				&& !user.getObjectID().equalsIgnoreCase("00001_0000000001")
				&& !unlimitedNumberOfUsers()) {
			// reject when GA users and integration objects exceed 3 per concurrent license
			// plus the editor licenses, or integration objects alone exceed 3 per
			// concurrent license
			if ((nr_only_pure_GA_users + nr_IntegrationSessionsNotHandledBySDKLicensePool) > (nr_concurrent_lics * 3 + nr_editor_lics)
					|| nr_IntegrationSessionsNotHandledBySDKLicensePool > nr_concurrent_lics * 3) {
				// First rejection: leftover GA users plus integration objects exceed three per
				// pooled license plus the editor licenses, or integration objects alone exceed
				// three per pooled license. With 2 pooled and 3 editor licenses the limit is 9, so
				// 8 GA users and 2 objects fail.
				_logger.logp(Level.SEVERE, "AccessControlMgr", "login",
						"There are " + nr_only_pure_GA_users + " users with guarenteed access in the database and " + nr_IntegrationSessionsNotHandledBySDKLicensePool
								+ " guaranteed sessions, while there are only " + nr_concurrent_lics + " concurrent licenses and " + nr_editor_lics + " editor licenses available.");
				_logger.logp(Level.SEVERE, "AccessControlMgr", "login",
						"To correct this situation, buy more licenses or log in as the admin user and take away the guaranteed access of user untill the number of users with guarenteed access is smaller than "
								+ (nr_concurrent_lics + nr_editor_lics));
				throw new NoLicenseException(LoginErrorTags.ALL_LICS_USED);
			} else if (!(user.getGuaranteedAccess()) && !session_already_open && licenses_available <= 0) {
				// Second rejection: a non-GA user opening a new session when no license remains.
				// GA users pass this branch even if the pool is at or below 0.
				_logger.logp(Level.SEVERE, "AccessControlMgr", "login", "User " + user.getName() + " cannot log in because the pool of licenses is empty.");
				throw new NoLicenseException(LoginErrorTags.ALL_LICS_USED);
			}
		}
	}

	@Override
	public boolean isLicensed() {
		// Licensed when any of the three cached counts differs from NO_LICENSE.
		return licenseCache.getNumConcurrentLicenses() != LicenseCache.NO_LICENSE 
				|| licenseCache.getNumPowerBaseLicenses() != LicenseCache.NO_LICENSE
				|| licenseCache.getNumEditorLicenses() != LicenseCache.NO_LICENSE;
	}

	@Override
	public int getNrUsersLoggedInGA() {
		return nrUsersGALoggedIn;
	}

	/**
	 * Never returns null, so callers can use size() and stream() without a null check.
	 */
	private Set<String> normalizeVector(Vector<String> in) {
		return in == null ? Collections.emptySet() : Set.copyOf(in);
	}

	public int getNrEditorLicsInUse() {
		return nEditorLicInUse;
	}

	public int getNrConcurrentLicsInUse() {
		return nConcLicInUse;
	}

	public int getNrPowerLicsInUse() {
		return nPowLicInUse;
	}

	/**
	 * Counts at or below 0, which includes any non-positive NO_LICENSE value, are read as 0, so
	 * callers can add the result safely; the same holds for the editor and concurrent counts
	 * below.
	 */
	public static int numberOfConcurrentPowerLicenses() {
		int nrPowerLicense = licenseCache.getNumPowerBaseLicenses();
		if (nrPowerLicense > 0) {
			return nrPowerLicense;
		} else {
			return 0;
		}
	}

	/**
	 * Clamps the cached base concurrent count to 0..50: 70 gives 50, 30 gives 30, and -1 gives 0.
	 */
	public static int numberOfConcurrentLicenses() {
		int nrConcurrentLicenses = licenseCache.getNumConcurrentLicenses();
		if (nrConcurrentLicenses > 0) {
			return nrConcurrentLicenses > 50 ? 50 : nrConcurrentLicenses;
		} else {
			return 0;
		}
	}
	
	/**
	 * The capacity used by every check in this class: base licenses capped at 50 plus all power
	 * licenses, for example 50 + 20 = 70 when 70 base and 20 power licenses are cached.
	 */
	private static int numberOfConcurrentLicensesPooled () {
		return numberOfConcurrentLicenses() + numberOfConcurrentPowerLicenses();
	}
	
	
	/**
	 * Only an exact power count of 320 lifts the login limits in checkLicense; 319 or 321 does
	 * not.
	 */
	public static boolean unlimitedNumberOfUsers() {
		return numberOfConcurrentPowerLicenses() == 320;
	}

	@Override
	public boolean hasWebCenterAdvanced() {
		return numberOfConcurrentPowerLicenses() > 0;
	}	
	

	public static int numberOfEditorLicenses() {
		int nrEditorLicense = licenseCache.getNumEditorLicenses();
		if (nrEditorLicense > 0) {
			return nrEditorLicense;
		} else {
			return 0;
		}
	}

	/**
	 * calculate and return the number of concurrent licenses NOT truncated to 50.
	 * This number will be called "maximum number of concurrent licenses"
	 */
	public static int numberOfConcurrentLicensesNottruncated() {
		// Same as numberOfConcurrentLicenses but without the cap of 50, so 70 cached licenses give
		// 70; reported as NR_CONCURRENT_LICENSES_NOT_TRUNCATED.
		int nrConcurrentLicenses = licenseCache.getNumConcurrentLicenses();
		if (nrConcurrentLicenses > 0) {
			return nrConcurrentLicenses;
		} else {
			return 0;
		}
	}

	/**
	 * Replaces info with a fresh set of figures. Every failure, checked or not, is logged and
	 * rethrown as a WebCenterRemoteException, which keeps the constructor's signature limited to
	 * SQLException.
	 */
	private void getLicenseUsageInfo(AppContext ctx) {
		info = new Properties();
		try {
			Set<String> uniqueUsersLoggedIn = normalizeVector(AccessControlMgr.getInstance().getUniqueUsersLoggedIn());
			nrUsersGALoggedIn = numberLoggedInWithGuaranteedAccess(ctx, uniqueUsersLoggedIn);
			// Clamped at 0 so this count cannot turn negative, and it feeds the violation count
			// below.
			int nonGAUsersLoggedIn = Math.max(0, uniqueUsersLoggedIn.size() - nrUsersGALoggedIn);
			// calculate nr of users with guaranteed access in the database
			nrGAUsers = (int) UserDB.getUsersWithGuaranteedAccess(ctx);
			// These two calls run before the inherited counters nrSDKUsers, nrSDKSessions,
			// nrWorkflowConOverTunnel and nrPCMLicenses are read below.
			getUserTypeCount(ctx);
			getCurrentUserUsageInfo(ctx);
			int nrConcurrentLicensesUntrucated = numberOfConcurrentLicensesNottruncated();
			int nrConcurrentLicensePooled = numberOfConcurrentLicensesPooled();
			int nrEditorLicenses = numberOfEditorLicenses();
			int nrSDKLicenses = getNrSDKLicenses();
			int nrLoginSessions = AccessControlMgr.getInstance().getActiveNrSessions();
			// Not clamped, so this value is negative when SDK users outnumber guaranteed-access
			// users; the editor figures below then come out at 0 reserved and 0 overshoot.
			int nrOnlyRealUsersWithGA = nrGAUsers - nrSDKUsers;

			int nrIntegrationObjectsPool = getIntegrationSessionsAndActiveWFTunnelPool();
			int nrIntegrationLicensesReserved = 0;
			int nrIntegrationSessionsServedBySDKLics = 0;
			int nrWFTunnelsServedBySDKLics = 0;
			int nrIntegrationLicensesUnblocked = 0;
			int nrIntegrationSessionsOverSDKLicensePool = 0;
			// SDK licenses serve workflow tunnels first and sessions with the rest. With 4 SDK
			// licenses, 3 tunnels and 5 sessions, the pool is 8: 4 are reserved, 3 tunnels and 1
			// session are served, and 0 stay unblocked; with no SDK licenses every served figure
			// stays 0.
			if (nrSDKLicenses > 0) {
				nrIntegrationLicensesReserved = nrIntegrationObjectsPool > nrSDKLicenses ? nrSDKLicenses : nrIntegrationObjectsPool;
				nrWFTunnelsServedBySDKLics = nrWorkflowConOverTunnel > nrSDKLicenses ? nrSDKLicenses : nrWorkflowConOverTunnel;
				nrIntegrationSessionsServedBySDKLics = (nrSDKLicenses - nrWFTunnelsServedBySDKLics) > nrSDKSessions ? nrSDKSessions : nrSDKLicenses - nrWFTunnelsServedBySDKLics;
				nrIntegrationLicensesUnblocked = Math.max(0, nrSDKLicenses - nrIntegrationLicensesReserved);
			}
			// Objects beyond the SDK pool; with the numbers above, 8 - 4 = 4. Tunnels are charged
			// to concurrent licenses first (max(0, 3 - 4) = 0) and the remaining 4 count as
			// sessions.
			nrIntegrationSessionsOverSDKLicensePool = Math.max(0, nrIntegrationObjectsPool - nrSDKLicenses);

			int wfTunnelsLicensedByConcurrentLics = Math.max(0, nrWorkflowConOverTunnel - nrSDKLicenses);
			int integrationSessionsLicensedByConcurrentLics = Math.max(0, nrIntegrationSessionsOverSDKLicensePool - wfTunnelsLicensedByConcurrentLics);

			// Editor licenses are reserved for GA users other than SDK users. With 5 editor
			// licenses and 7 such users, 5 are reserved, 0 stay unblocked and 2 overshoot.
			int nrEditorLicensesReserved = 0;
			if (nrEditorLicenses > 0 && nrOnlyRealUsersWithGA > 0) {
				nrEditorLicensesReserved = nrEditorLicenses < nrOnlyRealUsersWithGA ? nrEditorLicenses : nrOnlyRealUsersWithGA;
			}
			int nrEditorLicensesUnblocked = Math.max(0, nrEditorLicenses - nrEditorLicensesReserved);
			int nrGAUsersOverEditorLicensePool = Math.max(0, nrOnlyRealUsersWithGA - nrEditorLicenses);

			// Each full three overshooting objects block one pooled license: (2 + 4) / 3 = 2,
			// leaving 8 of 10 unblocked. The violation count is positive only when the blocked
			// licenses plus logged-in non-GA users exceed the pool, e.g. 2 + 9 - 10 = 1.
			int nrConcurrentLicensesReserved = (nrGAUsersOverEditorLicensePool + nrIntegrationSessionsOverSDKLicensePool) / 3;
			int nrConcurrentLicensesUnblocked = Math.max(0, nrConcurrentLicensePooled - nrConcurrentLicensesReserved);
			int nrConcurrentLicensesViolationCount = Math.max(0, (nrConcurrentLicensesReserved + nonGAUsersLoggedIn) - nrConcurrentLicensePooled);

			// The logged-in set is stored as is, so toXml can compute the non-GA count from its
			// size.
			info.put(USERS_LOGGED_IN_LIST, uniqueUsersLoggedIn);
			info.put(NR_SESSIONS, nrLoginSessions);

			info.put("nr_counted_sdk_licenses", nrSDKLicenses);
			info.put(NR_EDITOR_LICENSES, nrEditorLicenses);

			info.put(NR_CONCURRENT_LICENSES_NOT_TRUNCATED, nrConcurrentLicensesUntrucated);
			info.put(NR_MAX_BASE_CONC_LICS, 50);
			info.put(NR_PUR_LIC, nrConcurrentLicensePooled);
			info.put(NR_PACKMGMNT_LIC, nrPCMLicenses);
			info.put(NR_GA_USER_LOGGED_IN, nrUsersGALoggedIn);
			info.put(NR_GA_USER, nrOnlyRealUsersWithGA);

			info.put(NR_MULTISESSION_USERS_SESSIONS, nrSDKSessions);
			info.put(NR_MULTISESSION_USERS, nrSDKUsers);
			info.put("nrSDKLicsReserved", nrIntegrationLicensesReserved);
			info.put("nr_remaining_sdk_licenses", nrIntegrationLicensesUnblocked);
			info.put("nrWFTunnelsServedBySDKLics", nrWFTunnelsServedBySDKLics);
			info.put("nrSDKSessionsServedBySDKLics", nrIntegrationSessionsServedBySDKLics);

			info.put(NR_INTEGRATION_SESSIONS_OVERSHOOTING_SDK_LICS, nrIntegrationSessionsOverSDKLicensePool);

			info.put(NR_USED_EDITOR_LIC, nrEditorLicensesReserved);
			info.put(NR_REMAINING_EDITOR_LIC, nrEditorLicensesUnblocked);
			info.put(NR_GA_USERS_OVERSHOOTING_EDITOR_LICS, nrGAUsersOverEditorLicensePool);
			info.put(NR_PUR_LIC_BLOCKED_BY_GA_USERS, nrConcurrentLicensesReserved);
			info.put(NR_PUR_LIC_UNBLOCKED, nrConcurrentLicensesUnblocked);
			info.put(NR_PUR_LIC_INTEGRATION_SESSIONS_SERVED, integrationSessionsLicensedByConcurrentLics);
			info.put(NR_PUR_LIC_WF_TUNNELS_SERVED, wfTunnelsLicensedByConcurrentLics);
			info.put(NR_CONC_LICENSE_VIOLATION_COUNT, nrConcurrentLicensesViolationCount);
		} catch (Exception e) {
			_logger.log(Level.SEVERE, e.getMessage());
			e.printStackTrace();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
		}
	}

	/**
	 * The SDK variant emits only the SDK license figures. The other variant reads info values back
	 * through Integer casts and unboxing, so it relies on info having been filled by
	 * getLicenseUsageInfo.
	 */
	@Override
	public String toXml(boolean forSDK) {
		StringBuilder licenseInfo = new StringBuilder();
		if (forSDK) {
			licenseInfo.append(Xml.getBeginTag("license_info"));
			licenseInfo.append(super.toXML(forSDK));
			licenseInfo.append(Xml.getFieldXml("nr_counted_sdk_licenses", (Integer) info.get("nr_counted_sdk_licenses")));
			licenseInfo.append(Xml.getFieldXml("nr_remaining_sdk_licenses", (Integer) info.get("nr_remaining_sdk_licenses")));
			licenseInfo.append(Xml.getEndTag("license_info"));
		} else {
			licenseInfo.append(Xml.getBeginTag("licenseInfo"));
			licenseInfo.append(super.toXML(forSDK));
			licenseInfo.append(Xml.getFieldXml("license_type", "concurrent_license_model"));
			if (info != null) {
				@SuppressWarnings("unchecked")
				Set<String> loggedInUsers = (Set<String>) info.get(USERS_LOGGED_IN_LIST);
				int nrLics = (Integer) info.get(ConcurrentLicenseMgr.NR_PUR_LIC);
				// nrOfAvailableLicenses is written only for a positive pool, while nrOfPurLics is
				// always written, even as 0.
				if (nrLics > 0) {
					licenseInfo.append(Xml.getFieldXml("nrOfAvailableLicenses", nrLics));
				}
				licenseInfo.append(Xml.getFieldXml("nrOfPurLics", nrLics));
				licenseInfo.append(Xml.getFieldXml("nrConcurrentLicsNotTruncated", (Integer) info.get(NR_CONCURRENT_LICENSES_NOT_TRUNCATED)));
				licenseInfo.append(Xml.getFieldXml("maxNrBaseLics", (Integer) info.get(NR_MAX_BASE_CONC_LICS)));
				licenseInfo.append(Xml.getFieldXml("nrOfEditorLics", (Integer) info.get(NR_EDITOR_LICENSES)));
				licenseInfo.append(Xml.getFieldXml("nr_counted_sdk_licenses", (Integer) info.get("nr_counted_sdk_licenses")));
				licenseInfo.append(Xml.getFieldXml("nrUsersGuaranteedAccess", (Integer) info.get(NR_GA_USER)));
				licenseInfo.append(Xml.getFieldXml("nrLoggedInGAUsers", (Integer) info.get(NR_GA_USER_LOGGED_IN)));
				// Recomputed from the stored set size rather than stored, so it matches the
				// clamped value only when it is not negative.
				int loggedInNonGA = loggedInUsers.size() - (Integer) info.get(NR_GA_USER_LOGGED_IN);
				licenseInfo.append(Xml.getFieldXml("nrLoggedInNonGAUsers", loggedInNonGA));
				licenseInfo.append(Xml.getFieldXml("nrSDKLicsReserved", (Integer) info.get("nrSDKLicsReserved")));
				licenseInfo.append(Xml.getFieldXml("nr_remaining_sdk_licenses", (Integer) info.get("nr_remaining_sdk_licenses")));

				licenseInfo.append(Xml.getFieldXml("nrWFTunnelsServedBySDKLics", (Integer) info.get("nrWFTunnelsServedBySDKLics")));
				licenseInfo.append(Xml.getFieldXml("nrSDKSessionsServedBySDKLics", (Integer) info.get("nrSDKSessionsServedBySDKLics")));
				licenseInfo.append(Xml.getFieldXml("nrSDKSessionsOvershootingSDKLicPool", (Integer) info.get(NR_INTEGRATION_SESSIONS_OVERSHOOTING_SDK_LICS)));

				licenseInfo.append(Xml.getFieldXml("nrUsedEditorLic", (Integer) info.get(NR_USED_EDITOR_LIC)));
				licenseInfo.append(Xml.getFieldXml("nrRemainingEditorLic", (Integer) info.get(NR_REMAINING_EDITOR_LIC)));

				licenseInfo.append(Xml.getFieldXml("nrGAUsersOvershootingEditorLicPool", (Integer) info.get(NR_GA_USERS_OVERSHOOTING_EDITOR_LICS)));
				licenseInfo.append(Xml.getFieldXml("nrPurLicBlockedByGAUsers", (Integer) info.get(NR_PUR_LIC_BLOCKED_BY_GA_USERS)));
				licenseInfo.append(Xml.getFieldXml("nrUnblockedPurchasedLics", (Integer) info.get(NR_PUR_LIC_UNBLOCKED)));
				licenseInfo.append(Xml.getFieldXml("nrConcLicenseViolationCount", (Integer) info.get(NR_CONC_LICENSE_VIOLATION_COUNT)));
				licenseInfo.append(Xml.getFieldXml("nrSDKSessionsServedByConcurrentLics", (Integer) info.get(NR_PUR_LIC_INTEGRATION_SESSIONS_SERVED)));
				licenseInfo.append(Xml.getFieldXml("nrWFTunnelsServedByConcurrentLics", (Integer) info.get(NR_PUR_LIC_WF_TUNNELS_SERVED)));

				licenseInfo.append(Xml.getFieldXml("nrMSUsers", (Integer) info.get(NR_MULTISESSION_USERS)));
				licenseInfo.append(Xml.getFieldXml("nrMSUsersSessions", (Integer) info.get(NR_MULTISESSION_USERS_SESSIONS)));
				licenseInfo.append(Xml.getFieldXml("nrPackMgmntLics", (Integer) info.get(NR_PACKMGMNT_LIC)));
				licenseInfo.append(Xml.getFieldXml("OpenSessions", (Integer) info.get(NR_SESSIONS)));
			}
			licenseInfo.append(Xml.getEndTag("licenseInfo"));
		}
		return licenseInfo.toString();
	}

	@Override
	public boolean userWithGAPossible() {
		// False once nrGAUsers reaches three per pooled license minus the integration objects
		// beyond the SDK pool, plus the editor licenses. With 2 pooled, 1 overshoot and 3 editor
		// licenses the limit is 8, so 8 GA users give false, unless the pooled count is exactly
		// 320.
		if (nrGAUsers >= ((numberOfConcurrentLicensesPooled() * 3) - (getIntegrationSessionsOvershootingSDKLicPool()) + numberOfEditorLicenses()) && 320 != numberOfConcurrentLicensesPooled()) {
			return false;
		}
		return true;
	}

	private void checkGuaranteedAccessOption(AppContext ctx) throws SQLException, NoLicenseException {
		// Same limit as userWithGAPossible but with no exception for a pooled count of 320;
		// reaching the limit throws a NoLicenseException without a tag.
		if ((numberOfConcurrentLicensesPooled() * 3) - (getIntegrationSessionsOvershootingSDKLicPool()) + numberOfEditorLicenses() <= nrGAUsers) {
			_logger.log(Level.INFO, "number of users with guaranteed access was exceeded");
			throw new NoLicenseException();
		}
	}

	/**
	 * True only for a change into active, loaded guaranteed access; removing it or keeping it
	 * never triggers the check.
	 */
	private boolean checkForGAChange(User newUser, User originalUser) {
		return !isGAUser(originalUser) && isGAUser(newUser);
	}

	private boolean isGAUser(User user) {
		return user.isLoaded() && user.isActiveUser() && user.getGuaranteedAccess();
	}

	private int calculateMaxSessionDelta(User newUser, User originalUser) {
		return getMaxSessions(newUser) - getMaxSessions(originalUser);
	}

	/**
	 * Inactive users and non-positive limits count as 0, so activating a user with 5 sessions
	 * gives a delta of 5 even if the limit itself did not change.
	 */
	private int getMaxSessions(User user) {
		if (user.isActiveUser() && user.getMaxSessions() > 0) {
			return user.getMaxSessions();
		}
		return 0;
	}

	@Override
	public void validateUserChanges(AppContext ctx, User newUser, User originalUser) throws SQLException, NoLicenseException {
		// The guaranteed-access check runs before the session check, so a user change failing both
		// is reported with the guaranteed-access error.
		if (checkForGAChange(newUser, originalUser)) {
			checkGuaranteedAccessOption(ctx);
		}
		int sessionDelta = calculateMaxSessionDelta(newUser, originalUser);
		if (sessionDelta > 0) {

			// there was a change in max. sessions
			// check number of new sessions vs number of available licences
			int nrTotalGrantedIntegrationSessions = getIntegrationSessionsAndActiveWFTunnelPool();
			// Capacity for integration objects is three per pooled license minus GA users beyond
			// the editor pool, plus the SDK licenses: 2 pooled, 1 overshoot and 4 SDK licenses
			// give 9. 8 existing objects plus a delta of 2 make 10 and fail.
			int availableLicensesForSDKSessions = numberOfConcurrentLicensesPooled() * 3 - getGAUsersCountOvershootingEditorLicPool() + getNrSDKLicenses();

			int newSessionCount = nrTotalGrantedIntegrationSessions + sessionDelta;
			if (newSessionCount > availableLicensesForSDKSessions) {
				ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_SESSIONS.parameterize(newUser.getDisplayNameAndUserId());
				throw new NoLicenseException(msg);
			}
		}
	}

	/**
	 * Role changes never affect the concurrent model, so this accepts every change.
	 */
	@Override
	public void validateUserRoleChanges(AppContext ctx, User user, String newRole) throws SQLException, NoLicenseException {
	}

	@Override
	public void validateUserCreation(AppContext ctx, User user) throws SQLException, NoLicenseException {
		// Only active guaranteed-access users are checked on creation; inactive users are created
		// without a license check.
		if (user.isActiveUser() && user.getGuaranteedAccess()) {
			checkGuaranteedAccessOption(ctx);
		}

	}

	@Override
	public boolean hasEditorLicense() {
		return numberOfEditorLicenses() > 0;
	}

	@Override
	public void canCreateWorkflowConnection(AppContext ctx) throws NoLicenseException, SQLException {
		// Unlike checkLicense, built-in users and the fixed ID are not filtered out here, so they
		// count among the logged-in users.
		Vector<String> loggedInIDs = AccessControlMgr.getInstance().getLoggedInUserList();
		Set<String> loggedInUniqueIDs = normalizeVector(loggedInIDs);
		// number of logged in users
		int nr_logged_in = loggedInUniqueIDs.size();
		// number of concurrent licenses
		int nr_lics = numberOfConcurrentLicensesPooled();
		// number of logged in users with guaranteed access
		int nr_logged_in_ga = numberLoggedInWithGuaranteedAccess(ctx, loggedInUniqueIDs);
		// number of logged in users without guaranteed access
		int nr_logged_in_no_ga = nr_logged_in - nr_logged_in_ga;

		int nrGAUserLicensesNotHandledByEditorLicensePool = getGAUsersCountOvershootingEditorLicPool();
		int nrIntegrationSessionsNotHandledByEditorLicensePool = getIntegrationSessionsOvershootingSDKLicPool();

		// The division truncates on whole numbers before the non-GA users are added: (2 + 4) / 3 +
		// 5 = 7. With 8 pooled licenses one remains and the connection is allowed; with 7 it is
		// refused.
		double lics_in_use = (nrGAUserLicensesNotHandledByEditorLicensePool + nrIntegrationSessionsNotHandledByEditorLicensePool) / 3 + nr_logged_in_no_ga;
		if ((nr_lics - lics_in_use) < 1 ) {
			ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_WORKFLOW_CREATION.parameterize(nr_lics, lics_in_use);
			throw new NoLicenseException(msg);
		}
	}


	@Override
	public int potentialNumberOfUsers() {
		// Adds the capped base count, the power count and the editor count, so it equals the
		// pooled count plus the editor licenses.
		return numberOfEditorLicenses() + numberOfConcurrentLicenses() + numberOfConcurrentPowerLicenses();
	}

	@Override
	public boolean licenseCheckNeeded(AppContext ctx, User newUser, User originalUser) {
		// Inactive target users never need a check, whatever changed; otherwise a check is needed
		// when guaranteed access is gained or the session limit grows.
		if (!newUser.isActiveUser()) {
			return false;
		}
		return checkForGAChange(newUser, originalUser) || (calculateMaxSessionDelta(newUser, originalUser) > 0);
	}


	/**
	 * All integration sessions plus active workflow tunnels, using the inherited counters without
	 * any clamping.
	 */
	private int getIntegrationSessionsAndActiveWFTunnelPool() {
		return nrSDKSessions + nrWorkflowConOverTunnel;
	}


	/**
	 * With no SDK licenses the whole pool overshoots; otherwise only the excess does: a pool of 8
	 * with 4 licenses gives 4, and with 10 licenses gives 0.
	 */
	private int getIntegrationSessionsOvershootingSDKLicPool() {
		int nrIntegrationObjectsPool = getIntegrationSessionsAndActiveWFTunnelPool();
		int result = nrIntegrationObjectsPool;
		if (nrSDKLicenses > 0) {
			result = nrSDKLicenses < (nrIntegrationObjectsPool) ? (nrIntegrationObjectsPool) - nrSDKLicenses : 0;
		}
		return result;
	}

	/**
	 * Never negative: when SDK users outnumber GA users, the real count is below the editor count
	 * (at least 0), so the result is 0.
	 */
	private int getGAUsersCountOvershootingEditorLicPool() {
		int nrRealGAUsersCount = nrGAUsers - nrSDKUsers;
		int nrEditorLics = numberOfEditorLicenses();
		return nrRealGAUsersCount < nrEditorLics ? 0 : nrRealGAUsersCount - nrEditorLics;
	}

}
