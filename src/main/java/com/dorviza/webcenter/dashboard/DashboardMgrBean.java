/*
 * Serves dashboards and per-user dashboard settings as a stateless bean, delegating storage to the
 * DashboardMgrDB, DashboardUserSettingsMgrDB and section/role/group DB helpers held in fields.
 * Each public method follows the same cycle: validate its arguments, call setupWebCenterContext on
 * the shared EjbSetup, do the database work, then call releaseConnections in a finally block.
 * Loaded dashboards pass through applySectionScopeAndVisibility, which strips legacy My Work
 * section blocks the caller may not see before the configuration is returned. Save and delete
 * first pass validatePermissions, which lets only admins touch company, default and global
 * dashboards. Errors surface as WebCenterRemoteException with a general or dashboard error tag.
 */
package com.dorviza.webcenter.dashboard;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.dashboard.blocks.LegacyMyWorkSectionBlock;
import com.dorviza.webcenter.dashboard.migration.DashboardMigration;
import com.dorviza.webcenter.dashboard.usersettings.DashboardUserSettings;
import com.dorviza.webcenter.dashboard.usersettings.DashboardUserSettingsMgrDB;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.renderfw.fields.SearchPagesInfoCollectionApp;
import com.dorviza.webcenter.exceptions.DashboardErrorTags;
import com.dorviza.webcenter.exceptions.DashboardUserSettingsException;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.CompanyMgrDB;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.HomepageSection;
import com.dorviza.webcenter.src.root.HomepageSectionDB;
import com.dorviza.webcenter.src.root.HomepageSectionRole;
import com.dorviza.webcenter.src.root.HomepageSectionRoleMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean-managed transactions mean the container opens no transaction around these methods; any
 * transaction handling lies in the DB helpers and the context set up through _setupUtil.
 */
@Stateless(mappedName="webcenter/ejb/DashboardMgr")
@LocalBean
@Remote(DashboardMgr.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class DashboardMgrBean implements DashboardMgr {

	private Logger _logger = Logger.getLogger(DashboardMgrBean.class.getName());
	/**
	 * The DB helpers are plain objects created once per bean instance and shared by every call
	 * that instance serves; each call passes them the context that _setupUtil currently holds.
	 */
	private DashboardMgrDB dashboardMgrDB = new DashboardMgrDB();
	private DashboardUserSettingsMgrDB dashboardUSMgrDB = new DashboardUserSettingsMgrDB();
	private HomepageSectionDB hpSectionDB = new HomepageSectionDB();
	HomepageSectionRoleMgrDB hpSectionRoleMgrDB = new HomepageSectionRoleMgrDB();

	GroupDB groupDB = new GroupDB();

	/**
	 * Holds the per-call web center context, so setupWebCenterContext must run before any
	 * getWebCenterContext call in a method, and releaseConnections must follow it in a finally
	 * block.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();

	/**
	 * Empty constructor
	 */
	public DashboardMgrBean() {
		super();
	}

	/**
	 * Runs once after construction; a failing environment setup is rethrown as the unchecked
	 * EJBException, so creating the bean fails instead of leaving an unconfigured instance.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {

		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	/**
	 * Injected user bean; it is used only in validatePermissions to load the owner of another
	 * user's dashboard.
	 */
	@EJB
	private UserTMBean userTMBean;


	/**
	 * @param userIdentity
	 * @return
	 */
	@WCRUser
	public Dashboard loadMyWorkDashboardForCurrentUser(String userIdentity) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		// Context setup sits inside the try so the finally block releases connections even when
		// authentication or loading fails.
		try {
			_setupUtil.setupWebCenterContext();
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

			String userID = aco.getUserId();
			String companyID = aco.getCompanyId();
			// The lookup uses the user and company of the authenticated caller, not any identifier
			// from the request.
			Map<Dashboard.Type, Dashboard> dashboards = dashboardMgrDB.loadDashboardsForUser(_setupUtil.getWebCenterContext(), userID, companyID);
			Dashboard dashboard = null;
			// Picks the most specific dashboard: USER over COMPANY over DEFAULT. For a map holding
			// COMPANY and DEFAULT entries, the COMPANY one is returned. If all three are absent
			// the result is null, and applySectionScopeAndVisibility leaves null untouched.
			if (dashboards.get(Dashboard.Type.USER) != null ){
				dashboard = dashboards.get(Dashboard.Type.USER);
			} else 	if (dashboards.get(Dashboard.Type.COMPANY) != null ){
				dashboard =  dashboards.get(Dashboard.Type.COMPANY);
			} else {
				dashboard = dashboards.get(Dashboard.Type.DEFAULT);
			}
			applySectionScopeAndVisibility(dashboard, aco);
			return dashboard;
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "Database Error occured while loading Dashboard.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "Error occured while loading Dashboard.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}


	/**
	 * Applies the section filter to every dashboard in the map in place; null values are skipped
	 * by applySectionScopeAndVisibility.
	 */
	private void applyLegacySectionScope(Map<Dashboard.Type, Dashboard> dashboards,
			final AccessControlObject aco) throws JSONException {

		for (Dashboard dashboard : dashboards.values()) {
			applySectionScopeAndVisibility(dashboard, aco);
		}
	}

	/**
	 * Decides visibility for one legacy section in a fixed order: the section must load, must not
	 * be deleted and must pass the license check. Only then does the admin shortcut apply, so even
	 * admins never see deleted sections. After that come the user-scope check and the role-group
	 * membership check.
	 */
	private boolean canAccessHomePageSection(String sectionId, AccessControlObject aco) throws SQLException, Exception {
		HomepageSection hpSection = new HomepageSection();
		// Both the load result and isLoaded must be true; otherwise control falls to the final
		// return false.
		if (hpSectionDB.load(_setupUtil.getWebCenterContext(), sectionId, hpSection) && hpSection.isLoaded()) {
			if (hpSection.isDeleted()) {
				return false;
			}
			// Sections whose license type is 1 are hidden from everyone, admins included, when
			// hasTaskManagementLicense returns false.
			if (!TaskManagementLicense.hasTaskManagementLicense() && hpSection.getLicenseType() == 1) {
				return false;
			}
			if (aco.isAdmin()) {
				// Shortcut: admins can show everything
				return true;
			}

			// At this point aco.isAdmin() is always false, because admins have already returned
			// true.
			if (!hpSection.isSectionInUserScope(aco.isAdmin(), aco.isMgr())) {
				return false;
			}

			// We need to check whether the user is a member of at least one of
			// the roles

			Vector<HomepageSectionRole> hpSectionRoles = new Vector<HomepageSectionRole>();

			// A failed role load is treated the same as an empty role list: the section is
			// allowed.
			if (!hpSectionRoleMgrDB.loadRoleGroupsByHPSectionID(_setupUtil.getWebCenterContext(), hpSection.getObjectID(), hpSectionRoles)
					|| VectorUtils.isEmptyOrNull(hpSectionRoles)) {

				// the absence of roles is interpreted as this section has no
				// role restrictions, therefore we allow
				return true;
			}

			String curRoleGroupID = null;

			for (HomepageSectionRole curHPSectionRole : hpSectionRoles) {
				curRoleGroupID = curHPSectionRole.getRoleGroupID();

				// Access is granted on the first role group the user belongs to. Each group check
				// is a separate database call, so a section with many roles may cost several
				// queries.
				if (groupDB.isUserGroupMember(_setupUtil.getWebCenterContext(), curRoleGroupID, aco.getUserId())) {
					return true;
				}
			}
			return false;
		}
		// We could not find section or could not load it
		return false;
	}

	/**
	 * Parses the stored JSON into a block tree, drops every LegacyMyWorkSectionBlock the caller
	 * may not access, and writes the filtered tree back into the dashboard object. Only the
	 * returned object changes; nothing is saved. Blocks of any other type are always kept.
	 */
	private void applySectionScopeAndVisibility(Dashboard dashboard, final AccessControlObject aco) throws JSONException {
		if (dashboard != null) {
			JSONObject boardConfiguration = new JSONObject(dashboard.getConfiguration());
			final BlockConfiguration dashboardBlock = DashboardConfigurationFactory.parseBlock(boardConfiguration);
			// Memo local to this call. If the same section id appears in two blocks, only the
			// first block triggers canAccessHomePageSection; the second reuses the cached Boolean.
			final Map<String, Boolean> canAccessSection = new HashMap<String, Boolean>();
			// Exceptions thrown here propagate out of filterChildren, so the public callers catch
			// them in their generic Exception branch and rewrap them as UNKNOWN_EXCEPTION.
			dashboardBlock.filterChildren(new BlockConfiguration.Filter() {
				@Override
				public boolean allow(BlockConfiguration block) {
					if (block instanceof LegacyMyWorkSectionBlock) {
						LegacyMyWorkSectionBlock legacyMyWorkSection = (LegacyMyWorkSectionBlock) block;
						if (canAccessSection.containsKey(legacyMyWorkSection.getSectionId())) {
							return canAccessSection.get(legacyMyWorkSection.getSectionId());
						}
						boolean canAccess = false;
						try {
							canAccess = canAccessHomePageSection(legacyMyWorkSection.getSectionId(), aco);
							canAccessSection.put(legacyMyWorkSection.getSectionId(), canAccess);
							return canAccess;
						} catch (Exception e) {
							// allow cannot declare checked exceptions, so database errors are
							// wrapped in WebCenterRemoteException. That type must be unchecked,
							// since deleteDashboard throws it without declaring it.
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
						}
					}
					return true;
				}
			});

			// Re-serializing replaces the configuration string with the filtered tree's JSON, so
			// its formatting may differ from the stored text.
			dashboard.setConfiguration(dashboardBlock.getJSONConfiguration().toString());
		}
	}

	/**
	 * @param userIdentity
	 * @param userID
	 * @return
	 */
	@WCRUser
	public Map<Dashboard.Type, Dashboard> loadMyWorkDashboardsForUser(String userIdentity, String userID)
			throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			CompanyMgrDB companyMgrDB = new CompanyMgrDB();
			// The company is resolved from the userID argument. The visibility filter below,
			// however, uses the authenticated caller's rights, so sections are trimmed to what the
			// caller may see.
			String companyID = companyMgrDB.getCompanyIDForUser(_setupUtil.getWebCenterContext(), userID);

			Map<Dashboard.Type, Dashboard> boards = dashboardMgrDB.loadDashboardsForUser(_setupUtil.getWebCenterContext(), userID,
					companyID);

			// All dashboard types in the map are filtered, not only the one that would take
			// precedence.
			applyLegacySectionScope(boards, AccessControlMgr.getInstance().authenticate(userIdentity));

			return boards;
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "Database Error occured while loading Dashboard.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "Error occured while loading Dashboard.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * @param userIdentity
	 * @param type
	 * @param id
	 * @return
	 */
	@WCRUser
	public Dashboard loadDashboard(String userIdentity, Dashboard.Type type, String id)
			throws WebCenterRemoteException {

		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		} else if (id != null && !IdGenerator.isIDFormat(id)) {
			_logger.log(Level.SEVERE, "Invalid id parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid id parameter");
		} else if (type == null) {
			_logger.log(Level.SEVERE, "Invalid type parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid type parameter");
		}

		try {
			_setupUtil.setupWebCenterContext();
			Dashboard dashboard = dashboardMgrDB.loadDashboard(_setupUtil.getWebCenterContext(), type, id);
			// Resolves the caller through EjbSetup.getAccessControlObject, whereas the other
			// loaders use AccessControlMgr.authenticate directly.
			applySectionScopeAndVisibility(dashboard, EjbSetup.getAccessControlObject(userIdentity));
			return dashboard;

		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "Database Error occured while loading Dashboard.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "Error occured while loading Dashboard.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * @param userIdentity
	 * @param dashboard
	 * @throws WebCenterRemoteException
	 */
	@WCRUser
	public void saveDashboard(String userIdentity, Dashboard dashboard)
			throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		} else if (dashboard == null) {
			_logger.log(Level.SEVERE, "Invalid dashboard parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid dashboard parameter");
		}
		// Runs before the try and before context setup, so a permission failure reaches the caller
		// with its own tag and is not logged or rewrapped. The owner id checked is the dashboard's
		// user id, or its company id when no user id is set.
		validatePermissions(userIdentity, dashboard.getType(), dashboard.getUserID() != null ? dashboard.getUserID() : dashboard.getCompanyID());
		try {
			_setupUtil.setupWebCenterContext();

			// Here, we added the Migration of the JSON Objects to the uploaded version!
			JSONObject jsonConfig = new JSONObject(dashboard.getConfiguration());
			// A configuration without a "version" key is stamped with the current migration
			// version before parsing; an existing version is kept.
			if(!jsonConfig.has("version")) {
				jsonConfig.put("version", DashboardMigration.getVersionNumber());
			}
			// Round-trips the JSON through the block parser, so what is stored is the parser's
			// serialized form rather than the client's raw text.
			BlockConfiguration migrated = DashboardConfigurationFactory.parseBlock(jsonConfig);
			dashboard.setConfiguration(migrated.getJSONConfiguration().toString());

			dashboardMgrDB.save(_setupUtil.getWebCenterContext(), dashboard);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "Database Error occured while loading Dashboard.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "Error occured while loading Dashboard.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

	}

	/**
	 * @param userIdentity
	 * @param type
	 * @param id
	 */
	@WCRUser
	public void deleteDashboard(String userIdentity, Dashboard.Type type, String id) {
		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		} else if (id != null && !IdGenerator.isIDFormat(id)) {
			_logger.log(Level.SEVERE, "Invalid id parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid id parameter");
		} else if (type == null) {
			_logger.log(Level.SEVERE, "Invalid type parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid type parameter");
		}
		// As in saveDashboard, the permission check runs outside the try, so its exceptions skip
		// logging and connection release.
		validatePermissions(userIdentity, type, id);
		try {
			_setupUtil.setupWebCenterContext();
			dashboardMgrDB.delete(_setupUtil.getWebCenterContext(), type, id);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "Database Error occured while loading Dashboard.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "Error occured while loading Dashboard.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	// make sure the user has the correct permissions to save/delete this dashboard
	private void validatePermissions(String userIdentity, Dashboard.Type type, String id) {
		// Non-USER dashboards are checked against the caller's admin flag alone. For USER
		// dashboards whose id equals the caller's own user id, the method returns without further
		// checks.
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		String userID = aco.getUserId();

		// Any type outside these four branches falls through with no check.
		if ((type == Dashboard.Type.COMPANY || type == Dashboard.Type.DEFAULT || type == Dashboard.Type.GLOBAL) && !aco.isAdmin()) {
			// only admins can modify/delete company/default/global dashboard
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You are not allowed to perform this action");
		}
		else if (type == Dashboard.Type.USER && !userID.equals(id)) {
			// only admins can modify/delete other user's dashboard
			Set<String> ids = new HashSet<String>();
			ids.add(id);
			// Looks up the target user through the injected bean; only the first entry of the
			// returned collection is examined.
			List<User> users = new ArrayList<User>(userTMBean.loadUsersByIDsImpl(ids));

			User user = users.get(0);

			if (user != null ) {
				// Delegates the decision about acting on another user's dashboard to
				// validateUserDetails, passing the target user's object id and owner id.
				_setupUtil.validateUserDetails(userIdentity, user.getObjectID(), user.getOwnerID());
			} else {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "User does not exist");
			}
		}
	}

	@WCRUser
	public DashboardUserSettings saveDashboardUserSettings(String userIdentity, DashboardUserSettings dus) {

		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		// The settings object must carry a non-empty JSON payload before any ID checks run.
		if (dus == null || !StringUtils.checkForValue(dus.getUserSettingsJSON())) {
			_logger.log(Level.SEVERE, "Invalid settingsJSON parameter");
			throw new WebCenterRemoteException(DashboardErrorTags.INVALID_DUS_OBJ_ERROR, "Invalid input DashboardUserSettings parameter sent. Cannot save Dashboard User Settings.");
		}

		String dashboardID = dus.getDashboardID();
		String savedSearchID = dus.getSavedSearchID();
		// Exactly one of the two references must be in ID format. With dashboardID valid and
		// savedSearchID null, the first check is false and the second is false, so the call
		// continues. With both valid, the first check rejects it; with neither valid, the second
		// does.
		if (IdGenerator.isIDFormat(dashboardID) && IdGenerator.isIDFormat(savedSearchID)) {
			_logger.log(Level.SEVERE, "Invalid Dashboard/Saved Search Dashboard ID parameter - both IDs specified, cannot decide what type to use");
			throw new WebCenterRemoteException(DashboardErrorTags.INVALID_DUS_OBJ_ERROR, "Invalid Dashboard/Saved Search Dashboard ID parameter - both IDs specified, cannot decide what type to use");
		}
		if (!IdGenerator.isIDFormat(dashboardID) && !IdGenerator.isIDFormat(savedSearchID)) {
			_logger.log(Level.SEVERE, "Invalid Dashboard/Saved Search Dashboard ID parameter - missing");
			throw new WebCenterRemoteException(DashboardErrorTags.INVALID_DUS_OBJ_ERROR, "Invalid Dashboard/Saved Search Dashboard ID parameter - missing");
		}
		try {
			_setupUtil.setupWebCenterContext();
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			// The user id is always overwritten with the authenticated caller's id, so settings
			// are saved for the caller whatever the client sent.
			dus.setUserID(aco.getUserId());
			// The reference is replaced by the object the DB helper returns, and that is the value
			// this method hands back.
			dus = dashboardUSMgrDB.save(_setupUtil.getWebCenterContext(), dus);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "Database Error occured while saving Dashboard User Settings.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (DashboardUserSettingsException ex) {
			_logger.log(Level.SEVERE, "Dashboard User Settings error occured while saving Dashboard User Settings.", ex);
			throw new WebCenterRemoteException(DashboardErrorTags.INVALID_DUS_OBJ_ERROR, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "Error occured while saving Dashboard User Settings.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return dus;
	}

	/**
	 * Loads Dashboard User Settings object by dashboard ID or savedsearch dashboardID
	 *
	 * @param userIdentity
	 * @param dashboardID
	 * @param savedSearchID
	 * @return
	 */
	@WCRUser
	public DashboardUserSettings loadDashboardUserSettings(String userIdentity, String dashboardID, String savedSearchID) {
		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		// Same exactly-one-of rule as saveDashboardUserSettings, folded into one condition with a
		// general invalid-parameter tag.
		if ((IdGenerator.isIDFormat(dashboardID) && IdGenerator.isIDFormat(savedSearchID)) ||
				(!IdGenerator.isIDFormat(dashboardID) && !IdGenerator.isIDFormat(savedSearchID))) {
			_logger.log(Level.SEVERE, "Invalid generic/Saved Search ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Generic Dashboard/Saved Search ID parameter.");
		}
		DashboardUserSettings dus = null;
		try {
			_setupUtil.setupWebCenterContext();
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			// Settings are looked up for the authenticated caller only; the user id never comes
			// from the arguments.
			dus = dashboardUSMgrDB.loadByUserAndDashboardRef(_setupUtil.getWebCenterContext(), aco.getUserId(), dashboardID, savedSearchID, true);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "Database Error occured while saving Dashboard User Settings.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (DashboardUserSettingsException ex) {
			_logger.log(Level.SEVERE, "Dashboard User Settings error occured while saving Dashboard User Settings.", ex);
			throw new WebCenterRemoteException(DashboardErrorTags.INVALID_DUS_OBJ_ERROR, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "Error occured while saving Dashboard User Settings.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return dus;
	}

	@WCRUser
	public boolean createPlaceHolderDashboard(String userIdentity, String dashboardName) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity) || !StringUtils.checkForValue(dashboardName)) {
			_logger.log(Level.SEVERE, "Invalid User Identity or dashboard name parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity or dashboard name parameter");
		}
		try {
			// Uses the GLOBAL type with a null id, so only admins pass. The check sits inside the
			// try, and the WebCenterRemoteException branch below rethrows its PERMISSION_DENIED
			// error unchanged.
			validatePermissions(userIdentity, Dashboard.Type.GLOBAL, null);
			_setupUtil.setupWebCenterContext();
			// An existing dashboard with the same name makes the method return false without
			// saving. The finally block still releases connections.
			if (dashboardMgrDB.loadDashboardByName(_setupUtil.getWebCenterContext(), dashboardName, false) != null) {
				return false;
			}
			Dashboard dashboard = new Dashboard();
			dashboard.setName(dashboardName);
			// The new dashboard gets only a name and the empty configuration before being saved.
			dashboard.setConfiguration(Dashboard.getEmptyDashboardConfiguration().toString());
			dashboardMgrDB.save(_setupUtil.getWebCenterContext(), dashboard);
			return true;
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "Database Error occured while creating a placeholder Dashboard.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "Error occured while creating a placeholder Dashboard.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	@WCRUser
	public Map<String, DashboardValidationInformation> getValidationInformation(String userIdentity, List<String> dashboardIds,
			Map<String, String> dashboardConfigurations) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			// Delegates the whole computation to the DB helper, passing the search-pages info for
			// this context. Apart from the identity check, no permission check happens here.
			return dashboardMgrDB.getValidationInformation(ctx, dashboardIds, dashboardConfigurations,
					SearchPagesInfoCollectionApp.getInstance(ctx));
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "Database Error occured while loading Dashboard validation information.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "Error occured while loading Dashboard validation information.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}
}
