/*
 * Builds one search-index document per user for the renderer's crawl and reindex pipeline.
 * loadDocumentData loads a user, skips deleted or unregistered ones, and then runs a chain of
 * store helpers that each add search, sort or facet fields to an IndexDocumentBuilder. The helpers
 * share lazily filled caches held by the base class: users, group rights, flexible-admin ids,
 * profile defaults, SSO instances and batch admin ids. A cache is filled on first use and kept by
 * this stateful bean across later documents. startBatch loads the admin ids for a batch and
 * endBatch empties them. clearCaches resets the lazy caches so the next document reloads them.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.user;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.wcr.sso.mgmt.SSOManagerBean;
import com.dorviza.wcr.sso.mgmt.SSOUserConfigRecord;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.flexibleadmin.GroupFlexibleAdminRightDB;
import com.dorviza.webcenter.license.ConcurrentLicenseMgr;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.UserProfile;
import com.dorviza.webcenter.src.root.UserProfileMgrDB;
import com.dorviza.webcenter.src.root.UserProfileRecord;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.IndexDocumentBuilder;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.root.MenuListDB;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.PasswordSettingsDB;
import com.dorviza.webcenter.src.root.SessionTrackerDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserInGroupDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import lombok.Getter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateful with a one-day timeout and bean-managed transactions. Everything cached while one
 * document is indexed stays in this instance and is reused by later documents from the same client
 * until clearCaches or release.
 */
@LocalBean
@Stateful
@StatefulTimeout(value = 1, unit = TimeUnit.DAYS)
@TransactionManagement(TransactionManagementType.BEAN)
public class DPUserCrawlLoader extends DPBaseCrawlLoader {
    private static final Logger log = LogMgr.getLogger(DPUserCrawlLoader.class);
    /**
     * Menu name indexed in db_user_menu when the user has no menu config profile or when no menu
     * could be loaded for it.
     */
    public static final String DEFAULT = "Default";
    /**
     * DB helpers are created once per bean instance and reused for every document this instance
     * indexes.
     */
    private final UserDB userDB = new UserDB();
    private final LocationDB locationDB = new LocationDB();
    private final CompanyDB companyDB = new CompanyDB();
    private final SessionTrackerDB sessionTrackerDB = new SessionTrackerDB();
    private final GroupFlexibleAdminRightDB groupFlexibleAdminRightDB = new GroupFlexibleAdminRightDB();
    private final GroupMgrDB groupMgrDB = new GroupMgrDB();
    /**
     * Injected by the container; storeUserSSOOptions indexes nothing when it is null.
     */
    @Inject
    private SSOManagerBean ssoMgr;

    @Getter
    public enum UserType {
        ADMINISTRATOR("Administrator", "USERTYPE_ADMIN_USER"),
        SYSTEM_USER("System User", "USERTYPE_SYSTEM_USER"),
        INTEGRATION_USER("Integration User", "USERTYPE_INTEGRATION_USER"),
        SERVICE_USER("Service User", "USERTYPE_SERVICE_USER"),
        PROJECT_MANAGER("Project Manager", "USERTYPE_PROJECTMANAGER"),
        PROJECT_CREATOR("Project Creator", "USERTYPE_PROJECTCREATOR"),
        REGULAR_USER("Regular User", "USERTYPE_REGULAR_USER");

        private final String type;
        private final String labelString;

        UserType(String type, String labelString) {
            this.type = type;
            this.labelString = labelString;
        }
    }

    /**
     * The type argument is not consulted: every request returns the ids of all non-deleted users,
     * with the boolean flag passed through as it stands.
     */
    @Override
    public Collection<String> getIdsToReindex(RFDataObjectTypeEnum type, AppContext ctx) throws Exception {
        return new UserDB().listNonDeletedIDs(ctx, false);
    }

    /**
     * Limits the id list to the modification window. When modifiedIncludeDeleted is true, ids of
     * deleted users can be returned, and loadDocumentData then logs them and returns null.
     */
    @Override
    public Collection<String> getIdsToReindexModified(RFDataObjectTypeEnum type, AppContext ctx,
            long modifiedFrom, long modifiedTo, boolean modifiedIncludeDeleted) throws Exception {
        return new UserDB().listIDsForIndexRebuild(ctx, false, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
    }

    /**
     * Returns a one-element array, or null when the user cannot be loaded or is deleted or
     * unregistered. A SQLException from the user, location or company load propagates to the
     * caller.
     */
    @Override
    public IndexableItem[] loadDocumentData(RFDataObjectTypeEnum type, AppContext ctx, String id) throws Exception {
        User user = new User();
        if (userDB.load(ctx, id, user)) {
            if (user.isDeleted() || !user.isRegisteredUser()) {
                log.log(Level.INFO, "addDocument IGNORED, Deleted/Unregistered user {0}", id);
            } else {
                // The cache must exist before storeUserOwner runs, because that method reads it
                // without a null check. Each indexed user is added so that later documents find it
                // as an owner without a DB load.
                if (getUserCache() == null) {
                    setUserCache(new HashMap<>());
                }
                getUserCache().put(user.getObjectID(), user);

                IndexDocumentBuilder doc = new IndexDocumentBuilder(true);
                // The same typed id is written again as db_name_id by storeUserName, so a search
                // hit can be mapped back to this document.
                doc.setID(RFDataObjectTypeEnum.USERS.toTypedId(user.getObjectID()));
                storeUsersWithViewPermissionForUserSearch(doc, ctx);
                storeUserName(doc, user.getName(), user.getObjectID());
                storeFirstName(doc, user.getFirstName());
                storeLastName(doc, user.getLastName());
                storeEmail(doc, user.getEmail());
                storeUserStatus(doc, user.getActiveUntilTimestamp());
                storeLastLogin(doc, ctx, id);

                // Company and location fields are written only when both the location and its
                // company load. If either load returns false, those fields are left out.
                Location location = fetchLocation(user, ctx);

                if (location != null) {
                    Company company = fetchCompany(location, ctx);
                    if (company != null) {
                        storeCompanyAndLocation(doc, company, location);
                    }
                }
                storeFunction(doc, user.getFunction());
                storeUserGroups(doc, fetchUserGroupList(ctx, id));
                storeUserType(doc, ctx, user);
                storeUserOwner(doc, ctx, user);
                storeUserCanCreateTaskType(doc, user);
                storeUserCanCreateUser(doc, user);
                storeUserMenu(doc, ctx, user);
                storeUserLanguage(doc, ctx, user);
                storeUserStartPage(doc, ctx, user);
                storeUserSSOOptions(doc, user);
                storeUserPasswordBlocked(doc, ctx, user);
                // Guaranteed access is indexed only when there are no counted licenses. The called
                // method repeats this test, so as called here it always takes its own licence
                // path.
                if (!LicenseMgr.hasCountedLicenses()) {
                    storeHasGuaranteedAccessForUser(doc, ctx, user);
                }
                storeGuaranteedSessions(doc, user);
                storeActiveUntil(doc, user);
                storeUserCreationDate(doc, user);
                storePasswordUpdateRequested(doc, user);

                // Repeats the fixed viewer id that storeUsersWithViewPermissionForUserSearch
                // already added to db_viewable_user.
                doc.putSearchingInformationNonTokenized("db_viewable_user", "00001_0000000001");

                return new IndexableItem[] {doc.generateLuceneDocument()};
            }
        } else {
            log.log(Level.INFO, "User failed to load {0}", id);
        }
        return null;
    }

    /**
     * Writes the document's viewer lists. One fixed id goes into both the user and group viewer
     * sets, and the group set also gets every group whose cached rights contain USERS. The sets
     * remove duplicates before the fields are written. The catch block rethrows, so any failure
     * still reaches loadDocumentData.
     */
    protected void storeUsersWithViewPermissionForUserSearch(IndexDocumentBuilder doc, AppContext ctx) throws Exception {
        try {
            Set<String> userViewers = new HashSet<>();
            Set<String> groupViewers = new HashSet<>();

            userViewers.add("00001_0000000001");
            groupViewers.add("00001_0000000001");

            // Scratch vector that loadGroupRights fills. It is only used when the rights cache is
            // empty, which is once per cache lifetime.
            Vector<Group> groupList = new Vector<>();
            if (getGroupRightsCache() == null) {
                setGroupRightsCache(loadGroupRights(ctx, groupList));
            }
            // Groups whose flexible admin rights include the USERS right
            groupViewers.addAll(getGroupRightsCache().entrySet().stream()
                    .filter(entry -> entry.getValue().contains(FlexibleAdminRight.USERS))
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toSet()));

            userViewers.forEach(uid -> doc.putSearchingInformationNonTokenized("db_viewable_user", uid));
            groupViewers.forEach(uid -> doc.putSearchingInformationNonTokenized("db_viewable_group", uid));
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Maps each group id to its flexible admin rights. A group whose rights throw SQLException is
     * logged and left out of the map, so it grants no view permission. If loadList returns false,
     * the map is empty, and the caller caches that empty map until clearCaches.
     */
    private Map<String, Set<FlexibleAdminRight>> loadGroupRights(AppContext ctx, Vector<Group> groupList) throws Exception {
        Map<String, Set<FlexibleAdminRight>> groupRightsMap = new HashMap<>();
        if (groupMgrDB.loadList(ctx, groupList, null)) {
            groupList.stream()
                    .map(BaseObject::getObjectID)
                    .forEach(groupId -> {
                        try {
                            Set<FlexibleAdminRight> rights = groupFlexibleAdminRightDB.loadDataByGroupId(ctx, groupId);
                            groupRightsMap.put(groupId, rights);
                        } catch (SQLException e) {
                            log.log(Level.SEVERE, "Failed to load rights for groupId: " + groupId, e);
                        }
                    });
        }
        return groupRightsMap;
    }

    /**
     * Always writes Yes or No, following the user's forced-expired password flag.
     */
    private void storePasswordUpdateRequested(IndexDocumentBuilder doc, User user) {
        if (null == user) {
            return;
        }

        if (user.getPasswordForcedExpired()) {
            doc.putSearchAndSortingNonTokenizedString("db_user_password_update_requested", "Yes");
        } else {
            doc.putSearchAndSortingNonTokenizedString("db_user_password_update_requested", "No");
        }
    }

    /**
     * Stored as epoch milliseconds. When no timestamp is set, the field is left out entirely, so
     * range queries on it do not match this user.
     */
    private void storeActiveUntil(IndexDocumentBuilder doc, User user) {
        if (null == user || user.getActiveUntilTimestamp() == null) {
            return;
        }
        doc.putSearchAndSortingInformationNumericLong("db_user_active_until", user.getActiveUntilTimestamp().getTime());
    }

    /**
     * Creation date in epoch milliseconds, and left out when the user has none.
     */
    private void storeUserCreationDate(IndexDocumentBuilder doc, User user) {
        if (null == user || user.getCreationDate() == null) {
            return;
        }

        doc.putSearchAndSortingInformationNumericLong("db_user_creation_date", user.getCreationDate().getTime());
    }

    /**
     * A max-sessions value of -1 is indexed as 0. For example, -1 becomes facet "0" and numeric 0,
     * while 3 stays "3" and 3. The same number is written as a facet string and as a sortable
     * long.
     */
    private void storeGuaranteedSessions(IndexDocumentBuilder doc, User user) {
        if (null == user) {
            return;
        }

        int maxSessions = user.getMaxSessions() == -1 ? 0 : user.getMaxSessions();
        doc.putFacetInformationString("db_user_guaranteed_sessions", String.valueOf(maxSessions));
        doc.putSearchAndSortingInformationNumericLong("db_user_guaranteed_sessions", maxSessions);
    }

    /**
     * Yes when the user's own flag is set, or when editor licenses outnumber real guaranteed users
     * and no concurrent or power licenses were bought. Example: 10 guaranteed users minus 2 SDK
     * users gives 8; with 12 editor licenses and 0 purchased, every user gets Yes. If the counts
     * throw SQLException, the flag stays false and No is written.
     */
    private void storeHasGuaranteedAccessForUser(IndexDocumentBuilder doc, AppContext ctx, User user) {
        if (null == user) {
            return;
        }

        final boolean isGuaranteedAccessRelevant = !LicenseMgr.hasCountedLicenses();
        boolean userHasGuaranteedAccess = false;

        try {
            long guaranteedAccessUsersCount = UserDB.getUsersWithGuaranteedAccess(ctx);
            int sdkUsersCount = UserDB.countNrSDKUsers(ctx);
            // Math.toIntExact throws ArithmeticException when the difference is outside int range.
            // Only SQLException is caught below, so that exception leaves this method.
            int realUsersWithGuaranteedAccessCount = Math.toIntExact(guaranteedAccessUsersCount - sdkUsersCount);
            int purchasedLicensesCount = ConcurrentLicenseMgr.numberOfConcurrentLicenses() + ConcurrentLicenseMgr.numberOfConcurrentPowerLicenses();

            if (user.getGuaranteedAccess() || ((ConcurrentLicenseMgr.numberOfEditorLicenses() > realUsersWithGuaranteedAccessCount)
                    && (purchasedLicensesCount == 0))) {
                userHasGuaranteedAccess = true;
            }
        } catch (SQLException e) {
            log.log(Level.SEVERE, "Error Loading User License Options", e);
        }

        if (isGuaranteedAccessRelevant && userHasGuaranteedAccess) {
            doc.putFacetInformationString("db_user_has_guaranteed_access", "Yes");
            doc.putSearchAndSortingNonTokenizedString("db_user_has_guaranteed_access", "Yes");
        } else {
            doc.putFacetInformationString("db_user_has_guaranteed_access", "No");
            doc.putSearchAndSortingNonTokenizedString("db_user_has_guaranteed_access", "No");
        }
    }

    /**
     * Blocked when the failed-login limit is enabled and the user's count has reached it. With a
     * maximum of 5, five failures give Yes and four give No. If the settings fail to load, the
     * error is logged and the freshly constructed settings object is still consulted.
     */
    private void storeUserPasswordBlocked(IndexDocumentBuilder doc, AppContext ctx, User user) {
        int userConsecutiveFailedLoginsCount = user.getNumConsecutiveFailedLogins();

        PasswordSettings settings = new PasswordSettings();
        PasswordSettingsDB passwordSettingsDB = new PasswordSettingsDB();

        try {
            passwordSettingsDB.load(ctx, settings);
        } catch (SQLException e) {
            log.log(Level.SEVERE, "Unable to Load password settings", e);
        }

        if (settings.isMaxConsecutiveFailedLoginsEnabled() &&
                userConsecutiveFailedLoginsCount >= settings.getMaxConsecutiveFailedLogins()) {
            doc.putSearchAndSortingNonTokenizedString("db_user_password_blocked", "Yes");
        } else {
            doc.putSearchAndSortingNonTokenizedString("db_user_password_blocked", "No");
        }
    }

    /**
     * Indexes every enabled SSO instance the user may log in with.
     * A user-level allow setting overrides the instance default.
     */
    private void storeUserSSOOptions(IndexDocumentBuilder doc, User user) {
        if (null == user || ssoMgr == null) {
            return;
        }
        // Initialize cache for SSO instances if not already done
        if (getSsoInstancesConfigured() == null) {
            List<Pair<SSOInstanceConfigRecord, Boolean>> ssoConfiguredInstances = ssoMgr.listInstances();

            if (ssoConfiguredInstances == null || ssoConfiguredInstances.isEmpty()) {
                setSsoInstancesConfigured(Collections.emptyList());
            } else {
                // Only the configuration record on the left of each pair is kept. The Boolean on
                // the right is ignored, and null records are dropped.
                List<SSOInstanceConfigRecord> configuredInstances = ssoConfiguredInstances.stream()
                        .map(Pair::getLeft)
                        .filter(Objects::nonNull)
                        .toList();
                setSsoInstancesConfigured(configuredInstances);
            }
        }

        List<SSOInstanceConfigRecord> ssoInstances = getSsoInstancesConfigured();
        if (ssoInstances == null || ssoInstances.isEmpty()) {
            return;
        }

        // Per-user SSO settings for this single user. A null result is treated as no overrides.
        List<SSOUserConfigRecord> userSSOConfigs = ssoMgr.listSSOConfigsForUsers(Collections.singletonList(user.getObjectID()));
        if (userSSOConfigs == null) {
            userSSOConfigs = Collections.emptyList();
        }

        // Keyed by SSO instance id. When several records share an id, the first one wins, and
        // records without an id are dropped.
        Map<String, SSOUserConfigRecord> userConfigBySsoId = userSSOConfigs.stream()
                .filter(Objects::nonNull)
                .filter(cfg -> cfg.getSsoId() != null)
                .collect(Collectors.toMap(
                        SSOUserConfigRecord::getSsoId,
                        Function.identity(),
                        (a, b) -> a
                ));

        for (SSOInstanceConfigRecord instance : ssoInstances) {
            // A disabled instance is skipped even when the user's own setting would allow it.
            if (!instance.isEnabled()) {
                continue;
            }

            SSOUserConfigRecord userConfig = userConfigBySsoId.get(instance.getObjectID());
            // A non-null user allow value overrides the instance default. For example, with the
            // instance allowing and the user set to false, the instance is not indexed; with the
            // user value null, the instance default decides.
            boolean isAllowed = (userConfig != null && userConfig.getAllow() != null)
                    ? userConfig.getAllow()
                    : instance.getAllow();

            if (isAllowed) {
                // The instance id is always searchable when allowed. The name is added as both a
                // search term and a facet only when it has a value.
                doc.putSearchingInformationNonTokenized("db_user_sso_options", instance.getObjectID());

                String ssoInstanceName = instance.getName();
                if (StringUtils.checkForValue(ssoInstanceName)) {
                    doc.putSearchingInformationNonTokenized("db_user_sso_options", ssoInstanceName);
                    doc.putFacetInformationStringPartiallyCaseSensitive("db_user_sso_options", ssoInstanceName);
                }
            }
        }
    }

    /**
     * Reads WC_HOMEPAGE, including defaults filled in by getUserProfile, and maps it through
     * DPUserResultFormatter.StartPage.fromPageName. A value that maps to no start page writes no
     * field.
     */
    private void storeUserStartPage(IndexDocumentBuilder doc, AppContext ctx, User user) {
        UserProfile userProfile = getUserProfile(ctx, user);
        if (userProfile == null) {
            return;
        }

        String userProfileStartPage = userProfile.getValue("WC_HOMEPAGE");

        DPUserResultFormatter.StartPage startPage = DPUserResultFormatter.StartPage.fromPageName(userProfileStartPage);
        if (startPage != null) {
            doc.putSearchingInformationNonTokenized("db_user_start_page", startPage.getPageName());
            doc.putFacetInformationStringPartiallyCaseSensitive("db_user_start_page", startPage.getPageName());
        }
    }

    /**
     * Writes the WC_LANGUAGE profile value, with defaults already added, as both a facet and a
     * sort field. Unlike the name helpers, there is no emptiness check first.
     */
    private void storeUserLanguage(IndexDocumentBuilder doc, AppContext ctx, User user) {
        UserProfile userProfile = getUserProfile(ctx, user);
        if (userProfile == null) {
            return;
        }

        String language = userProfile.getValue("WC_LANGUAGE");
        doc.putFacetInformationStringPartiallyCaseSensitive("db_user_language", language);
        doc.putSearchAndSortingNonTokenizedString("db_user_language", language);
    }

    /**
     * Looks up the user's WC_MENU_CONFIG profile records. Each record's value becomes a Criteria
     * on the menu ID field, using the type and operator codes as they stand. The menus matching
     * those criteria are loaded, and the first menu's name is indexed.
     */
    private void storeUserMenu(IndexDocumentBuilder doc, AppContext ctx, User user) {
        if (null == user) {
            return;
        }
        Vector<UserProfileRecord> userProfiles = new Vector<>();
        List<Menu> menus = new ArrayList<>();
        try {
            new UserProfileMgrDB().loadUserProfilesWithNameForUsers(ctx, userProfiles, "WC_MENU_CONFIG",
                    Collections.singletonList(user.getObjectID()));
            if (!userProfiles.isEmpty()) {
                List<Criteria> criteriaList = new ArrayList<>();
                userProfiles.forEach(profile -> {
                    Criteria criteria = new Criteria();
                    criteria.setType(4);
                    criteria.setEntityFieldName("ID");
                    criteria.setStringOperator((short) 1);
                    criteria.setFromValue(profile.getProfileValue());
                    criteriaList.add(criteria);
                });
                new MenuListDB().loadList(ctx, menus, criteriaList);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE,
                    String.format("Unable to Load Menu Config Profile for the User : %s", user.getObjectID()), e);
        }

        // Any load failure leaves menus empty, so DEFAULT is written. A profile that points to no
        // existing menu also falls back to DEFAULT.
        if (!userProfiles.isEmpty() && !menus.isEmpty()) {
            doc.putFacetInformationStringPartiallyCaseSensitive("db_user_menu", menus.getFirst().getMenuName());
            doc.putSearchAndSortingNonTokenizedString("db_user_menu", menus.getFirst().getMenuName());
        } else {
            doc.putFacetInformationStringPartiallyCaseSensitive("db_user_menu", DEFAULT);
            doc.putSearchAndSortingNonTokenizedString("db_user_menu", DEFAULT);
        }
    }

    /**
     * Yes when the user's own flag is set or the user's id is among the admin ids loaded by
     * startBatch. For example, a user with the flag off but listed as admin gets Yes. When no
     * admin id set exists, only the flag counts.
     */
    private void storeUserCanCreateUser(IndexDocumentBuilder doc, User user) {
        if (null == user) {
            return;
        }
        boolean isUserPartOfAdminsGroup = false;
        if (getAdminUserIds() != null) {
            isUserPartOfAdminsGroup = getAdminUserIds().contains(user.getObjectID());
        }
        if (!user.getCanCreateUser() && !isUserPartOfAdminsGroup) {
            doc.putFacetInformationString("db_user_can_create_user", "No");
            doc.putSearchAndSortingNonTokenizedString("db_user_can_create_user", "No");
        } else {
            doc.putFacetInformationString("db_user_can_create_user", "Yes");
            doc.putSearchAndSortingNonTokenizedString("db_user_can_create_user", "Yes");
        }
    }

    /**
     * Same rule as storeUserCanCreateUser, applied to the create-task-type flag together with the
     * batch admin ids.
     */
    private void storeUserCanCreateTaskType(IndexDocumentBuilder doc, User user) {
        if (null == user) {
            return;
        }
        boolean isUserPartOfAdminsGroup = false;
        if (getAdminUserIds() != null) {
            isUserPartOfAdminsGroup = getAdminUserIds().contains(user.getObjectID());
        }
        if (!user.getCanCreateTaskType() && !isUserPartOfAdminsGroup) {
            doc.putFacetInformationString("db_user_can_create_task_type", "No");
            doc.putSearchAndSortingNonTokenizedString("db_user_can_create_task_type", "No");
        } else {
            doc.putFacetInformationString("db_user_can_create_task_type", "Yes");
            doc.putSearchAndSortingNonTokenizedString("db_user_can_create_task_type", "Yes");
        }
    }

    /**
     * Looks up the owner in the user cache first and falls back to a DB load. An owner loaded from
     * the DB is not added to the cache, so it is loaded again for every user it owns that is not
     * itself cached.
     */
    private void storeUserOwner(IndexDocumentBuilder doc, AppContext ctx, User lUser) {

        if (null == lUser) {
            return;
        }
        String ownerId = lUser.getOwnerID();
        User owner = null;

        if (org.apache.commons.lang3.StringUtils.isNotEmpty(ownerId)) {
            owner = getUserCache().get(ownerId);
            if (owner == null) {
                try {
                    owner = new User();
                    if (!userDB.load(ctx, ownerId, owner)) {
                        owner = null;
                    }
                } catch (SQLException e) {
                    owner = null;
                    log.log(Level.SEVERE, "Unable to Load User Owner", e);
                }
            }
        }

        // owner is null here when the user has no owner id or the owner could not be loaded.
        if (owner == null) {
            return;
        }

        // The facet holds the owner's id, while the search and sort field holds the owner's
        // display name with user id.
        doc.putFacetInformationUserOrGroup_User("db_user_owner", lUser.getOwnerID());
        doc.putSearchAndSortingNonTokenizedString("db_user_owner", owner.getDisplayNameAndUserId());
    }

    /**
     * The label written is the type text of the enum constant chosen by extractUserType.
     */
    private void storeUserType(IndexDocumentBuilder doc, AppContext ctx, User lUser) {
        if (null == lUser) {
            return;
        }

        UserType userType = extractUserType(ctx, lUser);

        doc.putFacetInformationStringPartiallyCaseSensitive("db_user_type", userType.getType());
        doc.putSearchAndSortingNonTokenizedString("db_user_type", userType.getType());

    }

    /**
     * Flexible-admin user ids are loaded once and then cached. If that load throws, nothing is
     * cached, the user counts as not a flex admin, and the next document tries the load again.
     */
    private UserType extractUserType(AppContext ctx, User lUser) {
        boolean isSupportUser = (boolean) lUser.isSupportUser().orElse(false);
        boolean isFlexAdminUser = false;
        try {
            if (getFlexAdminUserIds() == null) {
                setFlexAdminUserIds(new GroupFlexibleAdminRightDB().getFlexibleAdminUserIds(ctx));
            }
            isFlexAdminUser = getFlexAdminUserIds().contains(lUser.getObjectID());
        } catch (SQLException e) {
            log.log(Level.SEVERE, "Unable to Load FlexAdmin Users", e);
        }
        return getUserType(lUser, isSupportUser, isFlexAdminUser);
    }

    /**
     * Checks run in a fixed order and the first match wins. A built-in user with an admin role is
     * SYSTEM_USER. A non-support user with max sessions 2 and an admin role is INTEGRATION_USER,
     * because the session check comes before the admin check. Only -1 sessions skips the
     * integration branch.
     */
    @NotNull
    public static UserType getUserType(User lUser, boolean isSupportUser, boolean isFlexAdminUser) {
        UserType userType;
        if (lUser.isBuiltIn()) {
            userType = UserType.SYSTEM_USER;
        } else if (isSupportUser) {
            userType = UserType.SERVICE_USER;
        } else if (lUser.getMaxSessions() > -1) {
            userType = UserType.INTEGRATION_USER;
        } else if (lUser.hasAdminRole() || isFlexAdminUser) {
            userType = UserType.ADMINISTRATOR;
        } else if (lUser.isProjectManager()) {
            userType = UserType.PROJECT_MANAGER;
        } else if (lUser.isProjectCreator()) {
            userType = UserType.PROJECT_CREATOR;
        } else {
            userType = UserType.REGULAR_USER;
        }
        return userType;
    }

    /**
     * Registers a load of the user's UserInGroup rows, keyed on User_Id, with the FetchHandler.
     * Rows are appended to groupList through the consume callback and errors are routed to fr.
     * loadAllAndGet runs the load. A failure is logged and whatever rows were collected, possibly
     * none, are returned.
     */
    private List<UserInGroup> fetchUserGroupList(AppContext ctx, String userId) {
        List<UserInGroup> groupList = new ArrayList<>();
        UserInGroupDB userInGroupDB = new UserInGroupDB();
        FetchHandler fh = new FetchHandler();
        FetchResult<Void> fr = FetchResult.nop();
        userInGroupDB.loadCollectionObjects(fh, ctx, userId, "User_Id", true)
                .errorsBubbleTo(fr)
                .consume(groupList::addAll);
        try {
            fh.loadAllAndGet(fr);
        } catch (Exception e) {
            log.log(Level.SEVERE, String.format("Failed to load Groups List for the UserId : %s", userId), e);
        }
        return groupList;
    }

    /**
     * For each membership, the group id and group name become search terms and the group id
     * becomes a facet. Null entries are skipped.
     */
    private void storeUserGroups(IndexDocumentBuilder doc, List<UserInGroup> groupList) {
        if (null == groupList || groupList.isEmpty()) {
            return;
        }
        groupList.stream().filter(Objects::nonNull).forEach(group -> {
            doc.putSearchingInformationNonTokenized("db_user_groups", group.getGroupID());
            doc.putSearchingInformationNonTokenized("db_user_groups", group.getGroupName());
            doc.putFacetInformationUserOrGroup_Group("db_user_groups", group.getGroupID());
        });
    }

    /**
     * The function is added to the shared db_keyword field and as its own facet and sort field. It
     * is skipped when null or empty.
     */
    private void storeFunction(IndexDocumentBuilder doc, String function) {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(function)) {
            doc.putSearchingInformationTokenized("db_keyword", function);
            doc.putFacetInformationString("db_user_function", function);
            doc.putSearchAndSortingNonTokenizedString("db_user_function", function);
        }
    }

    /**
     * Written only when the session tracker returns a last-login timestamp, as epoch milliseconds.
     */
    private void storeLastLogin(IndexDocumentBuilder doc, AppContext ctx, String userId) {
        sessionTrackerDB.getUserLastLogin(ctx, userId).ifPresent(timestamp -> {
            doc.putSearchAndSortingInformationNumericLong("db_user_last_login", timestamp.getTime());
        });
    }

    /**
     * Unlike storeActiveUntil, this always writes a value: the active-until time in milliseconds,
     * or 0 when none is set. Every user can therefore be sorted or filtered on status.
     */
    private void storeUserStatus(IndexDocumentBuilder doc, Timestamp activeUntilTimestamp) {
        if (null != activeUntilTimestamp) {
            doc.putSearchAndSortingInformationNumericLong("db_user_status", activeUntilTimestamp.getTime());
        } else {
            doc.putSearchAndSortingInformationNumericLong("db_user_status", 0L);
        }
    }

    /**
     * Returns null when the location record does not load, and lets SQLException propagate to
     * loadDocumentData.
     */
    private Location fetchLocation(User lUser, AppContext ctx) throws SQLException {
        Location location = new Location();
        if (locationDB.load(ctx, lUser.getLocationID(), location)) {
            return location;
        }
        return null;
    }

    /**
     * Returns null for a null location or a company that does not load. The company is found
     * through the location's company id.
     */
    private Company fetchCompany(Location location, AppContext ctx) throws SQLException {
        if (location != null) {
            Company company = new Company();
            if (companyDB.load(ctx, location.getCompanyId(), company)) {
                return company;
            }
        }
        return null;
    }

    /**
     * The sort key takes the legal name, or the short name when the legal name is empty, then "/",
     * then the location name when not blank. For example, an empty legal name, short name "S" and
     * location "L" give "S/L", and no names at all give "/".
     */
    private void storeCompanyAndLocation(IndexDocumentBuilder doc, Company company, Location location) {
        String companyName = company.getLegalName();
        String companyShortName = company.getName();
        String locationName = location.getName();

        StringBuilder sortString = new StringBuilder();
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(companyName)) {
            sortString.append(companyName);
        } else if (org.apache.commons.lang3.StringUtils.isNotEmpty(companyShortName)) {
            sortString.append(companyShortName);
        }
        sortString.append("/");
        // isNotBlank here differs from the isNotEmpty check below: a whitespace-only location name
        // is left out of the sort key but still indexed as a search term.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(locationName)) {
            sortString.append(locationName);
        }

        if (org.apache.commons.lang3.StringUtils.isNotEmpty(companyName)) {
            doc.putSearchingInformationTokenized("db_user_company_location", companyName);
        }

        if (org.apache.commons.lang3.StringUtils.isNotEmpty(companyShortName)) {
            doc.putSearchingInformationTokenized("db_user_company_location", companyShortName);
        }

        if (org.apache.commons.lang3.StringUtils.isNotEmpty(locationName)) {
            doc.putSearchingInformationTokenized("db_user_company_location", locationName);
        }

        // The combined company/location term uses only the legal name, so a company with only a
        // short name gets no combined term.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(companyName)
                && org.apache.commons.lang3.StringUtils.isNotEmpty(locationName)) {
            doc.putSearchingInformationTokenized("db_user_company_location", companyName + "/" + locationName);
            doc.putSearchingInformationTokenized("db_keyword", companyName + "/" + locationName);
        }

        // The facet carries both ids and is written whenever this method runs, even when every
        // name is empty.
        doc.putFacetInformationCompanyLocation("db_user_company_location",
                company.getObjectID(), location.getObjectID());
        doc.putSortingInformationString("db_user_company_location_sort", sortString.toString());
    }

    /**
     * The email goes to the shared keyword field and to exact-match and sort fields, and is
     * skipped when empty.
     */
    private void storeEmail(IndexDocumentBuilder doc, String email) {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(email)) {
            doc.putSearchingInformationTokenized("db_keyword", email);
            doc.putSearchingInformationNonTokenized("db_user_email", email);
            doc.putSortingInformationString("db_user_email_sort", email);
        }
    }

    /**
     * db_name_id holds the same typed id as the document id. It is written only when the user name
     * is non-empty.
     */
    private void storeUserName(IndexDocumentBuilder doc, String username, String objectId) {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(username)) {
            doc.putSearchingInformationTokenized("db_keyword", username);
            doc.putSearchingInformationNonTokenized("db_name", username);
            doc.putSearchingInformationNonTokenized("db_name_id", RFDataObjectTypeEnum.USERS.toTypedId(objectId));
            doc.putSortingInformationString("db_name_sort", username);
        }
    }

    /**
     * The first name goes to the keyword, exact-match and sort fields when non-empty.
     */
    private void storeFirstName(IndexDocumentBuilder doc, String firstName) {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(firstName)) {
            doc.putSearchingInformationTokenized("db_keyword", firstName);
            doc.putSearchingInformationNonTokenized("db_user_firstname", firstName);
            doc.putSortingInformationString("db_user_firstname_sort", firstName);
        }
    }

    /**
     * The last name goes to the keyword, exact-match and sort fields when non-empty.
     */
    private void storeLastName(IndexDocumentBuilder doc, String lastName) {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(lastName)) {
            doc.putSearchingInformationTokenized("db_keyword", lastName);
            doc.putSearchingInformationNonTokenized("db_user_lastname", lastName);
            doc.putSortingInformationString("db_user_lastname_sort", lastName);
        }
    }

    /**
     * Returns null only for a null user. For any other user it returns a profile even after a load
     * failure, and that profile may then be partly filled. Profile defaults are loaded once and
     * cached, but only after a load that does not throw.
     */
    @Nullable
    private UserProfile getUserProfile(AppContext ctx, User user) {
        if (null == user) {
            return null;
        }

        ProfileDefault profileDefaults = new ProfileDefault();
        UserProfile userProfile = new UserProfile();
        try {
            if (getProfileDefaults() == null) {
                new ProfileDefaultDB().load(ctx, profileDefaults);
                setProfileDefaults(profileDefaults);
            } else {
                profileDefaults = getProfileDefaults();
            }

            new UserDB().loadUserProfile(ctx, user.getObjectID(), userProfile);
            // Adds the cached defaults to the loaded profile, so the language and start-page
            // lookups also see default values.
            userProfile.addDefaultValues(profileDefaults);

        } catch (Exception e) {
            log.log(Level.SEVERE, "Error loading user profile", e);
        }

        return userProfile;
    }

    @Override
    /*
     * Set admin cache once per batch, not for each document.
     */
    public void startBatch(AppContext ctx, RFDataObjectTypeEnum type, Collection<String> ids) throws Exception {
        // Replaces the admin id set with the admins among this batch's ids. The create-user and
        // create-task-type checks therefore only look up ids of the current batch.
        getAdminUserIds().clear();
        setAdminUserIds(userDB.getAdminUserIDs(ctx, ids));
    }

    /**
     * Only the batch admin ids are emptied. The other caches stay until clearCaches.
     */
    @Override
    public void endBatch() {
        getAdminUserIds().clear();
    }

    /**
     * Setting each lazy cache to null makes its next reader reload it from the database. The admin
     * id set is emptied rather than replaced.
     */
    @Override
    public void clearCaches() {
        setUserCache(null);
        setFlexAdminUserIds(null);
        setProfileDefaults(null);
        setGroupRightsCache(null);
        getAdminUserIds().clear();
        clearAttributeTypeCache();
    }

    @Remove
    @Override
    public void release() {
    }
}
