/*
 * Builds the bulk data bundle used to render a set of users, starting from the requested user IDs.
 * Users and their roles are always loaded first, because the user ID and location ID lists
 * gathered from them feed every later query. Each further section runs only when a matching field
 * is visible: owners, locations and companies, group memberships, last logins, admin and flexible
 * admin IDs, menus, language and start page preferences, allowed SSO instances, password settings
 * and the license model flag. Any exception is logged; only IOException and SQLException are
 * rethrown, and otherwise the partly filled bundle is still returned.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.user;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.wcr.sso.mgmt.SSOManagerBean;
import com.dorviza.wcr.sso.mgmt.SSOUserConfigRecord;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.flexibleadmin.GroupFlexibleAdminRightDB;
import com.dorviza.webcenter.license.ConcurrentLicenseMgr;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.UserProfileMgrDB;
import com.dorviza.webcenter.src.root.UserProfileRecord;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyMgrDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.root.MenuListDB;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.PasswordSettingsDB;
import com.dorviza.webcenter.src.root.SessionTracker;
import com.dorviza.webcenter.src.root.SessionTrackerDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserInGroupDB;
import com.dorviza.webcenter.src.root.UserRole;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Stateless local bean with bean-managed transactions, so the container does not wrap load in a
 * transaction of its own.
 */
@LocalBean
@Stateless
@TransactionManagement(TransactionManagementType.BEAN)
public class DPUserResultLoader implements DPResultLoader<DPUserBulkData> {
    private static final Logger log = LogMgr.getLogger(DPUserResultLoader.class);

    /**
     * Treats itemsToLoad as user IDs and fills a new DPUserBulkData section by section; the
     * results go into the bundle's public fields and maps, which the caller reads after this
     * returns.
     */
    @Override
    public DPUserBulkData load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser,
        List<SearchField> fields, Collection<String> itemsToLoad, RFDataObjectTypeEnum crawlType, boolean fullXmlDump,
        boolean extended, SearchTimingInfo timings, Set<String> fieldIdsEditable)
        throws IOException, SQLException {

        timings.startTimer("loadUserData");

        DPUserBulkData data = new DPUserBulkData();
        // The bundle gets the requested fields, items and editable field IDs before any
        // isFieldVisible check below is asked.
        data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);

        try {
            // Holds one entry per loaded user, in load order, so users sharing a location add the
            // same ID more than once.
            List<String> locationIDs = new ArrayList<>();

            // Load all users required for this render session.
            UserDB userDB = new UserDB();
            List<User> users = new ArrayList<>();
            List<String> userIDs = new ArrayList<>();
            // userIDs is built from the users actually returned, not from itemsToLoad, so later
            // per-user queries only cover users that were found.
            userDB.loadUsersByIDs(ctx, itemsToLoad, users, false, false);
            for (User user : users) {
                data.users.put(user.getObjectID(), user);
                locationIDs.add(user.getLocationID());
                userIDs.add(user.getObjectID());
            }

            // Fetch and add user roles to loaded users
            Vector<UserRole> userRoles = new Vector<>();
            userDB.loadCompleteUserRolesList(ctx, userIDs, userRoles);
            // Groups roles by owning user, e.g. roles (u1,A), (u1,B), (u2,C) become {u1:[A,B],
            // u2:[C]}.
            Map<String, List<UserRole>> userRoleMap = userRoles.stream().collect(Collectors.groupingBy(UserRole::getUserID));
            // Users without roles get an empty Vector rather than none; data.users holds these
            // same objects, so setting roles after the put above still reaches them.
            users.forEach(u -> u.setRoleList(new Vector<>(userRoleMap.getOrDefault(u.getObjectID(), new ArrayList<>()))));

            // Load the owners of the above users that are not loaded yet
            if (data.isFieldVisible("db_user_owner")) {
                // Drops blank owner IDs and owners already among the loaded users; an owner
                // referenced by several users appears once per referencing user.
                List<String> ownerIdsNotLoaded = users.stream().map(User::getOwnerID)
                    .filter(ownerID -> StringUtils.checkForValue(ownerID) && !userIDs.contains(ownerID)).toList();
                if (!ownerIdsNotLoaded.isEmpty()) {
                    List<User> owners = new ArrayList<>();
                    Vector<UserRole> ownerRoles = new Vector<>();
                    userDB.loadUsersByIDs(ctx, ownerIdsNotLoaded, owners, false,true);
                    userDB.loadCompleteUserRolesList(ctx, ownerIdsNotLoaded, ownerRoles);
                    Map<String, List<UserRole>> ownerRoleMap = ownerRoles.stream().collect(Collectors.groupingBy(UserRole::getUserID));
                    owners.forEach(u -> {
                        u.setRoleList(new Vector<>(ownerRoleMap.getOrDefault(u.getObjectID(), new ArrayList<>())));
                        // Owners go into data.users but not into userIDs, so data.users can hold
                        // more entries than userIDs and the sections below do not cover owners.
                        data.users.put(u.getObjectID(), u);
                    });
                }
            }

            // Load linked company and location objects
            if (data.isFieldVisible("db_user_company_location") || data.isFieldVisible("db_user_full_company")) {
                List<String> companyIDs = new ArrayList<>();
                // Company IDs are taken from the locations that were found, so a user whose
                // location is missing contributes no company.
                List<Location> locations = new LocationDB().loadLocations(ctx, locationIDs);
                for (Location location : locations) {
                    companyIDs.add(location.getCompanyId());
                    data.locations.put(location.getObjectID(), location);
                }

                List<Company> companies = new ArrayList<>();
                new CompanyMgrDB().loadSpecifiedCompanyList(ctx, companyIDs, companies, false);
                for (Company company : companies) {
                    data.companies.put(company.getObjectID(), company);
                }
            }

            // Calculate assigned groups
            if (data.isFieldVisible("db_user_group_member") || data.isFieldVisible("db_user_groups")) {
                UserInGroupDB userInGroupDB = new UserInGroupDB();
                FetchHandler fh = new FetchHandler();
                FetchResult<Void> fr = FetchResult.nop();
                // Iterates itemsToLoad rather than userIDs, so a requested ID that loaded no user
                // still gets a membership lookup.
                for (String userId : itemsToLoad) {
                    // Each call only queues a fetch on fh; errors are routed into fr and the
                    // consume callback stores the memberships under that user ID once the fetch
                    // runs.
                    userInGroupDB.loadCollectionObjects(fh, ctx, userId, "User_Id", true)
                        .errorsBubbleTo(fr).consume((userInGroups) -> {
                            List<UserInGroup> list = new ArrayList<>(userInGroups);
                            data.userIdToUserInGroups.put(userId, list);
                        });
                }
                // Runs the queued fetches; the callbacks above fill data.userIdToUserInGroups only
                // here, so this must follow the loop.
                fh.loadAllAndGet(fr);
            }

            // Gather login timestamps
            if (data.isFieldVisible("db_user_last_login")) {
                List<SessionTracker> userSessionDetails = new ArrayList<>();
                SessionTrackerDB sessionTrackerDB = new SessionTrackerDB();
                sessionTrackerDB.loadUsersLastLogin(ctx, userIDs, userSessionDetails);
                // Stores the login time as epoch milliseconds; if a user has several entries, the
                // last one processed wins.
                userSessionDetails.forEach(userSession -> data.lastLogins.put(userSession.getUserId(), userSession.getLoginTime().getTime()));
            }

            // Get user types -> only the flex admin list is loaded here
            if (data.isFieldVisible("db_user_type")) {
                // The flexible admin ID set is loaded for the whole system, not just for the users
                // on this page.
                Set<String> flexAdminUserIds = new GroupFlexibleAdminRightDB().getFlexibleAdminUserIds(ctx);
                data.flexAdminUserIds.addAll(flexAdminUserIds);
            }

            // Get list of admin users
            if (data.isFieldVisible("db_user_can_create_task_type")
                || data.isFieldVisible("db_user_can_create_user")) {
                // Unlike the flexible admin set, admin IDs are asked only for the loaded users.
                data.adminUserIds.addAll(userDB.getAdminUserIDs(ctx, userIDs));
            }

            // Fetch menus
            if (data.isFieldVisible("db_user_menu")) {
                Vector<UserProfileRecord> userProfiles = new Vector<>();
                new UserProfileMgrDB().loadUserProfilesWithNameForUsers(ctx, userProfiles, "WC_MENU_CONFIG", userIDs);
                List<Menu> menus = new ArrayList<>();
                // Menu IDs are the stored profile values with blank ones dropped; one query loads
                // all menus.
                List<String> menuIds = userProfiles.stream().map(UserProfileRecord::getProfileValue).filter(StringUtils::checkForValue).toList();
                new MenuListDB().loadListWithMenuIds(ctx, menus, menuIds);
                for (UserProfileRecord userProfile : userProfiles) {
                    String userId = userProfile.getUserID();
                    String menuId = userProfile.getProfileValue();
                    if (StringUtils.checkForValue(userId) && StringUtils.checkForValue(menuId)) {
                        // Matches the menu by ID ignoring case; a user whose menu ID finds no menu
                        // gets no entry in data.menus.
                        menus.stream().filter(m -> m.getObjectID().equalsIgnoreCase(menuId)).findFirst().ifPresent(menu -> data.menus.put(userId, menu));
                    }
                }
            }

            // Languages
            if(data.isFieldVisible("db_user_language")) {
                ProfileDefault profileDefault = new ProfileDefault();
                // The default profile supplies the fallback language for users without their own
                // setting.
                new ProfileDefaultDB().load(ctx, profileDefault);
                Vector<UserProfileRecord> userProfiles = new Vector<>();
                new UserProfileMgrDB().loadUserProfilesWithNameForUsers(ctx, userProfiles, "WC_LANGUAGE", userIDs);

                // Maps every loaded user to the first matching profile value, else the default,
                // e.g. userIDs [u1,u2] with only u1 set to "de" gives {u1:"de", u2:default
                // language}.
                data.userLanguagePreference = userIDs.stream().collect(Collectors.toMap(
                    userId -> userId,
                    userId -> userProfiles.stream().filter(profile ->
                            profile.getUserID().equals(userId))
                        .findFirst()
                        .map(UserProfileRecord::getProfileValue)
                        .orElse(profileDefault.getProfileLanguage())
                ));
            }

            // Start pages
            if(data.isFieldVisible("db_user_start_page")) {
                ProfileDefault profileDefault = new ProfileDefault();
                new ProfileDefaultDB().load(ctx, profileDefault);
                Vector<UserProfileRecord> userProfiles = new Vector<>();
                new UserProfileMgrDB().loadUserProfilesWithNameForUsers(ctx, userProfiles, "WC_HOMEPAGE", userIDs);

                // Same scheme as the languages: first matching start page profile per user,
                // otherwise the default homepage.
                data.userStartPageMap = userIDs.stream().collect(Collectors.toMap(
                    userId -> userId,
                    userId -> userProfiles.stream().filter(profile ->
                            profile.getUserID().equals(userId))
                        .findFirst()
                        .map(UserProfileRecord::getProfileValue)
                        .orElse(profileDefault.getProfileHomepage())
                ));
            }

            // SSO Options
            if (data.isFieldVisible("db_user_sso_options")) {
                SSOManagerBean ssoMgr = LocalBeanFinder.find(SSOManagerBean.class);
                // Keeps only the instance record from each pair returned by listInstances.
                List<SSOInstanceConfigRecord> ssoInstances = ssoMgr.listInstances().stream().map(Pair::getLeft).toList();
                List<SSOUserConfigRecord> userSSOConfigs = ssoMgr.listSSOConfigsForUsers(userIDs);

                // Builds userId -> (ssoId -> record); if a user has two records for the same
                // instance, the first is kept.
                Map<String, Map<String, SSOUserConfigRecord>> userToSsoConfig =
                    userSSOConfigs.stream().collect(Collectors.groupingBy(
                        SSOUserConfigRecord::getUserId,
                        Collectors.toMap(SSOUserConfigRecord::getSsoId, Function.identity(), (a, b) -> a)
                    ));

                Map<String, List<String>> ssoUserConfigRecords = new HashMap<>();
                for (String userId : userIDs) {
                    List<String> allowedInstances = new ArrayList<>();
                    Map<String, SSOUserConfigRecord> userConfigs = userToSsoConfig.getOrDefault(userId, Collections.emptyMap());

                    for (SSOInstanceConfigRecord instance : ssoInstances) {
                        // Disabled instances are never listed, whatever the user's own setting
                        // says.
                        if (!instance.isEnabled()) {
                            continue;
                        }
                        SSOUserConfigRecord userConfig = userConfigs.get(instance.getObjectID());
                        // A user record with a non-null allow value overrides the instance
                        // default, e.g. instance allow true with user allow false gives not
                        // allowed, while no user record gives true.
                        boolean isAllowed = (userConfig != null && userConfig.getAllow() != null)
                            ? Boolean.TRUE.equals(userConfig.getAllow())
                            : instance.getAllow();
                        if (isAllowed) {
                            allowedInstances.add(instance.getName());
                        }
                    }
                    // Users with no allowed instance are left out of the map instead of mapping to
                    // an empty list.
                    if (!allowedInstances.isEmpty()) {
                        ssoUserConfigRecords.put(userId, allowedInstances);
                    }
                }
                data.ssoUserConfigRecords = ssoUserConfigRecords;
            }

            // Password settings for the blocked user indicator
            if (data.isFieldVisible("db_user_password_blocked")) {
                PasswordSettingsDB passwordSettingsDB = new PasswordSettingsDB();
                PasswordSettings settings = new PasswordSettings();
                // A failure here is logged and skipped so the other sections still render;
                // data.settings then stays as it was.
                try {
                    passwordSettingsDB.load(ctx, settings);
                    data.settings = settings;
                }
                catch (SQLException e) {
                    log.log(Level.SEVERE, "Unable to Load password settings", e);
                }
            }

            // Determine whether the concurrent license model applies
            if (!LicenseMgr.hasCountedLicenses() && data.isFieldVisible("db_user_has_guaranteed_access")) {
                updateIsConcurrentLicenseModel(ctx, data);
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, "Could not load users", e);
            // Other exception types are logged only, so the method goes on to stop the timer and
            // return whatever was loaded so far.
            if (e instanceof IOException ioe) {
                throw ioe;
            }
            if (e instanceof SQLException sqle) {
                throw sqle;
            }
        }

        timings.stopTimer("loadUserData");

        return data;
    }

    /**
     * Sets isConcurrentLicenseModel when editor licenses exceed the guaranteed access users that
     * are not SDK users and no concurrent or concurrent power licenses exist, e.g. 12 guaranteed
     * minus 2 SDK gives 10, so 15 editor licenses and 0 purchased gives true.
     */
    private void updateIsConcurrentLicenseModel(AppContext ctx, DPUserBulkData data) {
        try {
            long guaranteedAccessUsersCount = UserDB.getUsersWithGuaranteedAccess(ctx);
            int sdkUsersCount = UserDB.countNrSDKUsers(ctx);
            // don't count sdk users as named licenses
            int realUsersWithGuaranteedAccessCount = Math.toIntExact(guaranteedAccessUsersCount - sdkUsersCount);
            int purchasedLicensesCount = ConcurrentLicenseMgr.numberOfConcurrentLicenses() + ConcurrentLicenseMgr.numberOfConcurrentPowerLicenses();
            data.isConcurrentLicenseModel = (ConcurrentLicenseMgr.numberOfEditorLicenses() > realUsersWithGuaranteedAccessCount) && purchasedLicensesCount == 0;
        }
        catch (SQLException e) {
            // On a database error the flag keeps whatever value the bundle already held.
            log.log(Level.SEVERE, "Error Loading User License Options", e);
        }
    }
}
