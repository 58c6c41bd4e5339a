/*
 * Loads SSO provider plugins, builds one SSO instance per stored configuration plus two built-in
 * password instances, and answers which instances apply to a user and request. The constructor
 * runs once per hub: it discovers providers through a plugin class loader, builds instances from
 * the service's configuration records, and freezes the resulting id lists and maps as unmodifiable
 * collections. Plugins work with the server through LocalizedSSOMgr, a callback object bound to
 * one instance id and context, which reads and writes users, groups and per-instance or per-user
 * config. The password recheck, password-auth and authenticating-URL helpers all start from
 * selectIDList and then test each chosen instance's type.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.defaultimpl.PasswordAuth;
import com.dorviza.wcr.ssoapi.SSOAPI;
import com.dorviza.wcr.ssoapi.SSOProvider;
import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.instance.SSOInstance;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceConfig;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithAuthenticatingURL;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithPasswordRecheck;
import com.dorviza.wcr.ssoapi.plugapi.SSOGroup;
import com.dorviza.wcr.ssoapi.plugapi.SSOInstanceAdapter;
import com.dorviza.wcr.ssoapi.plugapi.SSOManagerCallbackAPI;
import com.dorviza.wcr.ssoapi.plugapi.SSOResponse;
import com.dorviza.wcr.ssoapi.plugapi.SSOUser;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserConfig;
import com.dorviza.webcenter.cadxserver.CadXServerSecurityManager;
import com.dorviza.webcenter.exceptions.PasswordRecheckErrorTags;
import com.dorviza.webcenter.license.LicenseFactory;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.PasswordSettingsDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserInGroupMgrDB;
import com.dorviza.webcenter.src.root.UserManagementHistory;
import com.dorviza.webcenter.src.root.UserManagementHistoryDB;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

class StubHub {
    private static final Logger log = LogMgr.getLogger(StubHub.class);
    /**
     * Built-in configuration for the localhost override instance; it never comes from the service
     * and is always registered under its fixed id in idInstanceMap and idConfigurationMap.
     */
    static final SSOInstanceConfigRecord LOCALCONFIG = new SSOInstanceConfigRecord();
    static {
        LOCALCONFIG.setId("00001_0000000001");
        LOCALCONFIG.setName("Localhost Password Override");
        LOCALCONFIG.setBypass(true);
        LOCALCONFIG.setAllow(true);
    }
    /**
     * Built-in configuration for the switch-to-user instance, registered under its fixed id the
     * same way as LOCALCONFIG.
     */
    static final SSOInstanceConfigRecord SWITCHUSERCONFIG = new SSOInstanceConfigRecord();
    static {
        SWITCHUSERCONFIG.setId("00001_0000000002");
        SWITCHUSERCONFIG.setName("Switch to user");
        SWITCHUSERCONFIG.setBypass(true);
        SWITCHUSERCONFIG.setAllow(true);
    }
    /**
     * Both built-in instances are created once per class and shared by every hub, so each hub maps
     * the same objects to the same two ids.
     */
    private static final SSOInstance OVERRIDE_INSTANCE = new PasswordAuth().instance(LOCALCONFIG);
    private static final SSOInstance SWITCH_TO_USER_INSTANCE = new PasswordAuth().instance(SWITCHUSERCONFIG);
    /**
     * Plugin directory resolved against the jboss.home system property; when it is unset, the
     * parent of the working directory is used.
     */
    private static final File PLUGINS_DIR = new File(new File(System.getProperty("jboss.home", "..")).getAbsoluteFile(), "sso-plugins");

    /**
     * Returns a loader over every directory and every file ending in ".jar" (any case) in the
     * plugin directory, with this class's loader as parent so plugins can see the SSO API types. A
     * URL that cannot be formed is logged and left out rather than aborting the scan.
     */
    static ClassLoader buildClassloader() {
        final ArrayList<URL> urls = new ArrayList<>();
        final File[] files = PLUGINS_DIR.listFiles();
        // listFiles returns null when the directory is missing or unreadable; the empty array then
        // yields a loader with no URLs, which still delegates to the parent.
        for (final File file : files == null ? new File[0] : files) {
            if (file.isDirectory() || file.getName().toLowerCase().endsWith(".jar")) {
                try {
                    urls.add(file.toURI().toURL());
                }
                catch (final MalformedURLException e) {
                    log.log(Level.SEVERE, "failed to add " + file.getName(), e);
                }
            }
        }
        // The loader is created inside a privileged action so that an active security manager
        // checks only this code's permissions, not the caller's.
        return AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
            @Override
            public ClassLoader run() {
                return new URLClassLoader(urls.toArray(new URL[urls.size()]), StubHub.class.getClassLoader());
            }
        });
    }
    /**
     * Callback API handed to one SSO instance: it carries that instance's id and the request
     * context, and every store or lookup of config is scoped by instanceId. A new manager is built
     * for each call site through newMgr, so the DB helper fields are never shared between calls.
     */
    class LocalizedSSOMgr implements SSOManagerCallbackAPI {
        final String instanceId;
        final AppContext ctx;
        final UserMgrDB umdb = new UserMgrDB();
        final UserDB udb = new UserDB();
        final GroupDB gdb = new GroupDB();
        final GroupMgrDB gmdb = new GroupMgrDB();
        final UserInGroupMgrDB uigDB = new UserInGroupMgrDB();

        public LocalizedSSOMgr(final String instanceId, final AppContext ctx) {
            this.instanceId = instanceId;
            this.ctx = ctx;
        }

        /**
         * Returns the configured instance ids in load order; the two built-in ids are not in this
         * list.
         */
        public List<String> listActiveInstances() {
            return instanceIDsOrdered;
        }

        public Collection<SSOUserConfig> reverseConfigLookup(final String reverseLookupKey) {
            return ssoManagerBean.ssoManagerService.lookup(instanceId, reverseLookupKey);
        }

        public SSOUserConfigRecord fetchConfigByUserId(final String id) {
            return ssoManagerBean.ssoManagerService.getUserConfigByUserId(instanceId, id);
        }

        /**
         * Loads every user with no filter; any failure is logged and rethrown unchecked, so
         * callers never receive a partial list.
         */
        public Collection<SSOUser> allUsers() {
            final Vector<User> out = new Vector<User>();
            try {
                umdb.loadListOfUsers(ctx, out, null);
            }
            catch (final Exception e) {
                final String msg = "issue when fetching userlist";
                log.log(Level.SEVERE, msg + ", will throw runtime exception", e);
                throw new RuntimeException(msg, e);
            }
            return new ArrayList<SSOUser>(out);
        }

        @Override
        public SSOResponse authenticationSucces(final String userID) {
            return authenticationSucces(userID, null);
        }

        /**
         * The id is trimmed before validation and the trimmed value goes into the response, so "
         * 00001_x " and "00001_x" behave alike if the trimmed form passes IdGenerator.isIDFormat.
         */
        public SSOResponse authenticationSucces(String userID, final String urlwanted) {
            if (userID == null) {
                throw new IllegalArgumentException("provided user id cannot be null");
            }
            userID = userID.trim();
            if (userID.isEmpty()) {
                throw new IllegalArgumentException("provided user id cannot be empty");
            }
            if (!IdGenerator.isIDFormat(userID)) {
                throw new IllegalArgumentException("provided user id has to be a webcenter id");
            }
            return new UserIdSuccesResponse(userID, urlwanted);
        }

        /**
         * Accepts any id in idInstanceMap, including the two built-in ids, and wraps it in an
         * adapter that reuses this manager's context. The id is trimmed and format-checked exactly
         * like a user id in authenticationSucces.
         */
        public SSOInstanceAdapter getInstance(String id) {
            if (id == null) {
                throw new IllegalArgumentException("provided user id cannot be null");
            }
            id = id.trim();
            if (id.isEmpty()) {
                throw new IllegalArgumentException("provided user id cannot be empty");
            }
            if (!IdGenerator.isIDFormat(id)) {
                throw new IllegalArgumentException("provided user id has to be a webcenter id");
            }
            SSOInstance instance = idInstanceMap.get(id);
            if (instance == null) {
                throw new IllegalArgumentException("instance for id " + id + " does not exist");
            }
            return new AdapterImpl(instance, id, ctx);
        }

        @Override
        public SSOUser fetchUserByUserName(String username) {
            User out = new User();
            try {
                if (udb.findUserByUserName(ctx, username, out)) {
                    return out;
                }
                else {
                    return null;
                }
            }
            catch (SQLException e) {
                log.log(Level.SEVERE, "error when fetching user", e);
                throw new RuntimeException("error when fetching user", e);
            }
        }

        /**
         * Same contract as fetchUserByUserName but keyed by object id: null for an unknown id,
         * unchecked exception on SQL failure.
         */
        public SSOUser fetchUserById(String id) {
            User out = new User();
            try {
                if (udb.load(ctx, id, out)) {
                    return out;
                }
                else {
                    return null;
                }
            }
            catch (SQLException e) {
                log.log(Level.SEVERE, "error when fetching user", e);
                throw new RuntimeException("error when fetching user", e);
            }
        }

        @Override
        public boolean storeInstanceConfigData(final byte[] blob) {
            final boolean out = ssoManagerBean.ssoManagerService.updateInstanceConfigBlob(instanceId, blob);
            if (out) {
                ssoManagerBean.getStubHub(true);
            }
            return out;
        }

        public String mySSOIID() {
            return instanceId;
        }

        @Override
        public boolean storeUserConfig(final SSOUser user, final String reversLookup, final byte[] blob) {
            // Fetches by this manager's instance id and the user's id, passing true as the extra
            // argument.
            SSOUserConfigRecord configRecord = ssoManagerBean.ssoManagerService.getUserConfigByUserId(instanceId, user.getId(), true);

            if (configRecord == null && (reversLookup != null || blob != null)) {
                configRecord = new SSOUserConfigRecord();
                configRecord.setSsoId(instanceId);
                configRecord.setUserId(user.getId());
            }
            if (configRecord != null) {
                configRecord.setDeleted(false);
                configRecord.setReverseLookup(reversLookup);
                configRecord.setConfig(blob);
                ssoManagerBean.ssoManagerService.storeUserConfig(configRecord);
            }
            return true;
        }

        public SSOInstanceConfig fetchInstanceConfig() {
            return ssoManagerBean.ssoManagerService.getInstanceConfig(instanceId);
        }

        /**
         * Username, last name and email must pass StringUtils.checkForValue; the other fields may
         * be empty. Database failures are logged and rethrown as RuntimeException carrying only
         * the message.
         */
        public SSOUser createUser(String userName, String firstName, String lastName, String email,
                String phoneNumber, String mobileNumber, String function) {
            if (!(StringUtils.checkForValue(userName) && StringUtils.checkForValue(lastName) && StringUtils
                    .checkForValue(email))) {
                throw new IllegalArgumentException(
                        "userName, lastName and email are required arguments and can't be null.");
            }
            User wcUser = new com.dorviza.webcenter.src.root.User();
            try {
                // findUserByUserName fills wcUser when a match exists, so a non-empty object id
                // afterwards means the name is taken.
                udb.findUserByUserName(ctx, userName, wcUser);
                if (StringUtils.checkForValue(wcUser.getObjectID())) {
                    throw new IllegalStateException("A user already exists with that user name '" + userName + "'.");
                }
            }
            catch (SQLException e) {
                log.log(Level.SEVERE, e.getMessage());
                throw new RuntimeException(e.getMessage());
            }
            // The same User object used for the lookup is filled in and inserted; by this point
            // the lookup found no match.
            try {
                wcUser.setName(userName);
                // The account gets a generated random password, so it has a password value without
                // the plugin supplying one.
                wcUser.setPassword(Encryption.generateRandomPassword(16));
                wcUser.setFirstName(firstName);
                wcUser.setLastName(lastName);
                wcUser.setEmail(email);
                wcUser.setPhoneNumber(phoneNumber);
                wcUser.setMobileNumber(mobileNumber);
                wcUser.setFunction(function);

                // The new id comes from the site's id generator; the same id is then used both for
                // the insert and as the history event's user id.
                String userID = ctx.getIdGenerator().getNextUserID(ctx.getSiteID());
                udb.insert(ctx, userID, wcUser);

                //Create event history - user was created succesfully.
                UserManagementHistory history = new UserManagementHistory();
                history.setEventUserID(userID);
                history.setEventID("00001_0000000016");
                history.setOperator(new Operator("00001_0000000001"));
                history.setNewValue("SSO Plugin created user: '" + userName.toUpperCase() + "'.");
                UserManagementHistoryDB historyDB = new UserManagementHistoryDB();
                // The history row gets its own id from the same generator, separate from the user
                // id.
                String historyId = ctx.getIdGenerator().getNextUserManagementHistoryID(ctx.getSiteID());
                historyDB.insert(ctx, historyId, history);

                return wcUser;
            }
            catch (Exception e) {
                log.log(Level.SEVERE, e.getMessage());
                throw new RuntimeException(e.getMessage());
            }
        }

        /**
         * Wraps the single user id in a list because the DB helper adds a batch of users to a
         * group; returns true whenever no exception is thrown.
         */
        public boolean addUserToGroup(SSOUser user, SSOGroup group) {
            if (user == null || group == null) {
                throw new IllegalArgumentException("user and group are required arguments and can't be null.");
            }
            Vector<String> userIdList = new Vector<String>();
            userIdList.add(user.getId());
            try {
                uigDB.addUsersToGroup(ctx, userIdList, group.getId());
                return true;
            }
            catch (Exception e) {
                log.log(Level.SEVERE, e.getMessage());
                throw new RuntimeException(e.getMessage());
            }
        }

        /**
         * Returns whatever tryRemoveUserMemberFromGroup reports, passing false as its last
         * argument.
         */
        public boolean removeUserFromGroup(SSOUser user, SSOGroup group) {
            if (user == null || group == null) {
                throw new IllegalArgumentException("user and group are required arguments and can't be null.");
            }
            boolean retval = false;
            try {
                retval = gmdb.tryRemoveUserMemberFromGroup(ctx, group.getId(), user.getId(), false);
            }
            catch (Exception e) {
                log.log(Level.SEVERE, e.getMessage());
                throw new RuntimeException(e.getMessage());
            }
            return retval;
        }

        /**
         * Two steps: first collect the group's member ids, then load full User records using one
         * filter criteria per member id.
         */
        public List<SSOUser> listUsersInGroup(SSOGroup group) {
            if (group == null) {
                throw new IllegalArgumentException("group is a required argument and can't be null.");
            }
            Vector<String> userIdList = new Vector<String>();
            Vector<String> groupIdList = new Vector<String>();
            Vector<User> userVector = new Vector<User>();
            try {
                groupIdList.add(group.getId());
                gmdb.loadUserMemberIDsForGroupsList(ctx, groupIdList, userIdList, false);

                Vector<Criteria> filterList = new Vector<Criteria>();
                for (String userId : userIdList) {
                    Criteria criteria = new Criteria();
                    criteria.setCategory(1);
                    criteria.setField(1);
                    criteria.setFromValue(userId);
                    filterList.add(criteria);
                }
                umdb.loadListOfUsers(ctx, userVector, filterList, 1, true, false);
                List<SSOUser> userList = new ArrayList<SSOUser>();
                userList.addAll(userVector);
                return userList;
            }
            catch (SQLException e) {
                log.log(Level.SEVERE, e.getMessage());
                throw new RuntimeException(e.getMessage());
            }
            catch (Exception e) {
                log.log(Level.SEVERE, e.getMessage());
                throw new RuntimeException(e.getMessage());
            }
        }

        /**
         * Loads every member id of the group and checks membership with a linear contains, so cost
         * grows with group size.
         */
        public boolean isUserInGroup(SSOGroup group, SSOUser user) {
            if (group == null || user == null) {
                throw new IllegalArgumentException("group and user are required arguments and can't be null.");
            }
            Vector<String> userIdList = new Vector<String>();
            Vector<String> groupIdList = new Vector<String>();
            try {
                groupIdList.add(group.getId());
                gmdb.loadUserMemberIDsForGroupsList(ctx, groupIdList, userIdList, false);
                return userIdList.contains(user.getId());
            }
            catch (SQLException e) {
                log.log(Level.SEVERE, e.getMessage());
                throw new RuntimeException(e.getMessage());
            }
            catch (Exception e) {
                log.log(Level.SEVERE, e.getMessage());
                throw new RuntimeException(e.getMessage());
            }
        }

        /**
         * Each group is wrapped in an anonymous SSOGroup that copies id and name when it is
         * created, so later changes to the UserInGroup rows are not reflected.
         */
        public List<SSOGroup> listGroupsForUser(SSOUser user) {
            if (user == null) {
                throw new IllegalArgumentException("user is a required argument and can't be null.");
            }
            try {
                Vector<UserInGroup> userInGroupList = new Vector<UserInGroup>();
                udb.loadGroupList(ctx, user.getId(), userInGroupList);
                List<SSOGroup> groups = new ArrayList<SSOGroup>();
                for (final UserInGroup uInG : userInGroupList) {
                    SSOGroup group = new SSOGroup() {
                        String id = uInG.getGroupID();
                        String name = uInG.getGroupName();

                        @Override
                        public String getId() {
                            return id;
                        }

                        public String getName() {
                            return name;
                        }
                    };
                    groups.add(group);
                }
                return groups;
            }
            catch (SQLException e) {
                log.log(Level.SEVERE, e.getMessage());
                throw new RuntimeException(e.getMessage());
            }
        }

        /**
         * Group objects are returned as they are, since Group implements SSOGroup; any load
         * failure is logged and rethrown unchecked.
         */
        public List<SSOGroup> listGroups() {
            Vector<Group> groupList = new Vector<Group>();
            try {
                gmdb.loadList(ctx, groupList, null, false);
            }
            catch (Exception e) {
                log.log(Level.SEVERE, e.getMessage());
                throw new RuntimeException(e.getMessage());
            }
            List<SSOGroup> groups = new ArrayList<SSOGroup>();
            for (Group group : groupList) {
                groups.add(group);
            }
            return groups;
        }

        /**
         * Returns null when no group has that name; a null name is rejected before any lookup.
         */
        public SSOGroup fetchGroupByGroupName(String groupName) {
            if (groupName == null) {
                throw new IllegalArgumentException("groupName is a required argument and can't be null.");
            }
            Group group = new Group();
            try {
                if (!gdb.findGroupByName(ctx, groupName, group)) {
                    group = null;
                }
                return group;
            }
            catch (SQLException e) {
                log.log(Level.SEVERE, e.getMessage());
                throw new RuntimeException(e.getMessage());
            }
        }

        /**
         * Returns null when no group has that id; a null id is rejected up front.
         */
        public SSOGroup fetchGroupById(String groupId) {
            if (groupId == null) {
                throw new IllegalArgumentException("groupId is a required argument and can't be null.");
            }
            Group group = new Group();
            try {
                if (!gdb.load(ctx, groupId, group)) {
                    group = null;
                }
                return group;
            }
            catch (SQLException e) {
                log.log(Level.SEVERE, e.getMessage());
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    /**
     * Exposes one SSO instance under its id; evaluate builds a fresh callback manager for every
     * request, bound to this adapter's id and context.
     */
    private class AdapterImpl implements SSOInstanceAdapter {
        final SSOInstance wrapped;
        final String id;
        final AppContext ctx;


        public AdapterImpl(final SSOInstance wrapped, final String id, final AppContext ctx) {
            this.wrapped = wrapped;
            this.id = id;
            this.ctx = ctx;
        }

        public SSOProvider getProvider() {
            return wrapped.getProvider();
        }

        public SSOResponse evaluate(final SSOHttpRequest request) throws Exception {
            return wrapped.evaluate(newMgr(id, ctx), request);
        }

        /**
         * Every id in idInstanceMap also has an entry in idConfigurationMap, because the
         * constructor fills both from the same built ids plus the two built-in ids.
         */
        public String getName() {
            return idConfigurationMap.get(id).getName();
        }

        public String getID() {
            return id;
        }

    }

    /**
     * Set once when the hub is built, giving each hub a creation timestamp and a random identity.
     */
    final long creationTime = System.currentTimeMillis();
    final UUID objectID = UUID.randomUUID();
    /**
     * Ids of configured instances that were built successfully, in the order the service listed
     * them; built-in ids are excluded.
     */
    final List<String> instanceIDsOrdered;
    /**
     * Same as instanceIDsOrdered but with the two built-in ids placed first.
     */
    final List<String> instanceIDsOrderedLocalOverride;
    /**
     * Reverse of idInstanceMap, from instance object to id.
     */
    final Map<SSOInstance, String> instanceIDMap;
    final Map<String, SSOInstance> idInstanceMap;
    final Map<String, SSOInstanceConfigRecord> idConfigurationMap;
    final Map<String, SSOProvider> classNameMap;
    final SSOManagerBean ssoManagerBean;
    final boolean hasAdvancedLicense;

    /**
     * Steps run in a fixed order: providers are indexed by class name, the license decides which
     * records listInstances returns, each record is turned into an instance, and the lists and
     * maps are then frozen. A record whose provider is missing or whose creation throws is logged
     * and skipped, so it appears in none of the ids, instances or config entries.
     */
    StubHub(SSOManagerBean ssom, AppContext ctx) {
        ssoManagerBean = ssom;
        final List<SSOProvider> providers = SSOAPI.getProviders(buildClassloader());
        final Map<String, SSOProvider> classNameMapHelp = new HashMap<String, SSOProvider>();
        for (final SSOProvider p : providers) {
            // Providers are keyed by implementation class name, which records store as their type
            // class; if two providers share a name, the later one in the list wins.
            classNameMapHelp.put(p.getClass().getName(), p);
        }
        classNameMap = Collections.unmodifiableMap(classNameMapHelp);
        
        LicenseMgr licMgr = LicenseFactory.createLicenseMgr();
        hasAdvancedLicense = licMgr.hasSSOAdvancedLicense();

        final List<SSOInstanceConfigRecord> configs = ssoManagerBean.ssoManagerService.listInstances(true, hasAdvancedLicense);
        final ArrayList<String> instanceIdHelper = new ArrayList<String>();
        final HashMap<String, SSOInstance> idInstanceMapHelper = new HashMap<String, SSOInstance>();
        // The built-in instances are put in first; a record using one of these ids would replace
        // the built-in instance in this map.
        idInstanceMapHelper.put("00001_0000000001", OVERRIDE_INSTANCE);
        idInstanceMapHelper.put("00001_0000000002", SWITCH_TO_USER_INSTANCE);
        for (final SSOInstanceConfigRecord config : configs) {
            try {
                final SSOProvider p = classNameMap.get(config.getTypeClass());
                if (p == null) {
                    log.log(
                            Level.SEVERE,
                            "failed to initialize SSO instance (" + config.getId() + "," + config.getName()
                                    + "), because no provider with class " + config.getTypeClass());
                    continue;
                }
                // Each instance receives its own callback manager bound to its record id, created
                // before the instance is registered.
                SSOInstance instance = p.instance(newMgr(config.getId(), ctx), config);
                instanceIdHelper.add(config.getId());
                idInstanceMapHelper.put(config.getId(), instance);
            }
            catch (final Exception e) {
                log.log(Level.SEVERE,
                        "failed to initialize SSO instance (" + config.getId() + "," + config.getName()
                                + "), of an exception.", e);
            }
        }
        instanceIDsOrdered = Collections.unmodifiableList(instanceIdHelper);
        idInstanceMap = Collections.unmodifiableMap(idInstanceMapHelper);
        final ArrayList<String> instanceIdOverrideHelper = new ArrayList<String>();
        instanceIdOverrideHelper.add("00001_0000000001");
        instanceIdOverrideHelper.add("00001_0000000002");
        instanceIdOverrideHelper.addAll(instanceIDsOrdered);
        instanceIDsOrderedLocalOverride = Collections.unmodifiableList(instanceIdOverrideHelper);

        final HashMap<SSOInstance, String> instanceIdMapHelper = new HashMap<SSOInstance, String>();
        // Built from the full helper map, so both built-in instances also map back to their ids.
        for (final Map.Entry<String, SSOInstance> entry : idInstanceMapHelper.entrySet()) {
            instanceIdMapHelper.put(entry.getValue(), entry.getKey());
        }
        instanceIDMap = Collections.unmodifiableMap(instanceIdMapHelper);

        final HashMap<String, SSOInstanceConfigRecord> configMapHelper = new HashMap<String, SSOInstanceConfigRecord>();
        configMapHelper.put("00001_0000000001", LOCALCONFIG);
        configMapHelper.put("00001_0000000002", SWITCHUSERCONFIG);
        // Only records that produced an instance get a config entry; skipped records are left out.
        for (final SSOInstanceConfigRecord config : configs) {
            if (idInstanceMap.containsKey(config.getId())) {
                configMapHelper.put(config.getId(), config);
            }
        }
        idConfigurationMap = Collections.unmodifiableMap(configMapHelper);
    }

    /**
     * Creates a new callback manager for one instance id and context; every caller in this class
     * gets a fresh one.
     */
    LocalizedSSOMgr newMgr(String instanceId, AppContext ctx) {
        return new LocalizedSSOMgr(instanceId, ctx);
    }

    /**
     * Starts from the configured ids, narrows them to the ones the user may use if a user is
     * given, then, for a localhost address, puts the override id first. Example: configured [A,
     * B], filter keeps [B], local request gives [override id, B]; the override id is added after
     * filtering, so the user filter never removes it.
     */
    List<String> selectIDList(final AppContext ctx, final String localAddress, final User user) {
        // A null address is treated as not local, which is why the recheck and URL helpers, which
        // pass null, never see the override id.
        final boolean islocal = localAddress != null && CadXServerSecurityManager.isLocalHost(localAddress);
        List<String> helper = instanceIDsOrdered;
        if (user != null) {
            helper = ssoManagerBean.ssoManagerService.filterUserAllowed(user.getObjectID(), helper);
        }
        if (islocal) {
            final ArrayList<String> addLocalAgain = new ArrayList<String>();
            addLocalAgain.add("00001_0000000001");
            addLocalAgain.addAll(helper);
            helper = Collections.unmodifiableList(addLocalAgain);
        }
        return helper;
    }

	/**
	 * Returns (true, null) on success or (false, reason) on failure; SQL errors and any other
	 * exception are logged and rethrown as WebCenterRemoteException with a general tag.
	 */
	public Pair<Boolean, ErrorTag> recheckPassword(AppContext ctx, User user, String ssoidd, String password) {

		try {

			PasswordSettings passwordSettings = new PasswordSettings();
			PasswordSettingsDB passwordSettingsDB = new PasswordSettingsDB();
			passwordSettingsDB.load(ctx, passwordSettings);

			// With alternative passwords allowed, any instance the user may use can confirm the
			// password; otherwise only the instance named by ssoidd is consulted.
			if (passwordSettings.isAlternativePasswordAllowed()) {

				List<String> allowedSSOIIds = selectIDList(ctx, null, user);

				List<ErrorTag> whyPasswordFailed = new ArrayList<ErrorTag>();

				int nPasswordRecheckAttempts = 0;
				// Example: allowed [A, B], A is a PasswordInstance whose canCheckPassword returns
				// (false, T), B rechecks and fails; the list becomes [T, INVALID_PASSWORD] and the
				// result is (false, T), the first reason collected.
				for (String ssoiid : allowedSSOIIds) {

					SSOInstance instance = idInstanceMap.get(ssoiid);
					if (instance instanceof SSOInstanceWithPasswordRecheck) {
						
						// Counted before the canCheckPassword test, so an instance that refuses to
						// check still counts as an attempt and its reason is recorded instead of
						// the no-recheck tag.
						nPasswordRecheckAttempts++;
						
						if (instance instanceof PasswordAuth.PasswordInstance) {
							PasswordAuth.PasswordInstance passwordInstance = (PasswordAuth.PasswordInstance) instance;
							Pair<Boolean, ErrorTag> canCheckPair = passwordInstance.canCheckPassword(user, passwordSettings);
							if (!canCheckPair.getLeft()) {
								whyPasswordFailed.add(canCheckPair.getRight());
								continue;
							}
						}
						
						// The first instance that accepts the password ends the loop with success;
						// later instances are not tried.
						boolean checked = ((SSOInstanceWithPasswordRecheck) instance).recheck(newMgr(ssoiid, ctx), user, password);
						if (checked) {
							return new Pair<Boolean, ErrorTag>(true, null);
						}
						else {
							whyPasswordFailed.add(PasswordRecheckErrorTags.PASSWORD_RECHECK_INVALID_PASSWORD);
						}
					}
				}

				// Zero means none of the allowed instances supports password recheck.
				if (nPasswordRecheckAttempts == 0) {
					return new Pair<Boolean, ErrorTag>(false, PasswordRecheckErrorTags.PASSWORD_RECHECK_USER_SSO_SETUP_NO_RECHECK);
				}
				else if (whyPasswordFailed.size() > 0) {
					return new Pair<Boolean, ErrorTag>(false, whyPasswordFailed.get(0));
				}
				else {
					return new Pair<Boolean, ErrorTag>(false, PasswordRecheckErrorTags.PASSWORD_RECHECK_FAILED_UNKNOWN);
				}
			}
			else {

				// A null or unknown ssoidd cannot be rechecked and yields the unknown-failure tag.
				SSOInstance instance = ssoidd == null ? null : idInstanceMap.get(ssoidd);
				if (instance == null) {
					return new Pair<Boolean, ErrorTag>(false, PasswordRecheckErrorTags.PASSWORD_RECHECK_FAILED_UNKNOWN);
				}
				if (instance instanceof SSOInstanceWithPasswordRecheck) {
					boolean checked = ((SSOInstanceWithPasswordRecheck) instance).recheck(newMgr(ssoidd, ctx), user, password);
					if (checked) {
						return new Pair<Boolean, ErrorTag>(true, null);
					}
					else {
						return new Pair<Boolean, ErrorTag>(false, PasswordRecheckErrorTags.PASSWORD_RECHECK_INVALID_PASSWORD);
					}
				}
				else {
					// An instance without recheck support is treated as a pass, so the caller is
					// not blocked.
					return new Pair<Boolean, ErrorTag>(true, null);
				}
			}
		}
		catch (SQLException e) {
			log.log(Level.SEVERE, e.getMessage(), e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

    /**
     * True as soon as any instance chosen by selectIDList has a PasswordAuth provider; the local
     * address can add the override instance to the candidates.
     */
    boolean userIsAllowedToUsePassAuth(final AppContext ctx, final String localAddress, final User user) {
        final List<String> ssoiids = selectIDList(ctx, localAddress, user);
        for (final String ssoiid : ssoiids) {
            if (idInstanceMap.get(ssoiid).getProvider() instanceof PasswordAuth) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least one instance the user may use can produce an authenticating URL; the
     * override id is never considered since no address is passed.
     */
    boolean hasAuthenticatingURL(final AppContext ctx, User user) {
        final List<String> ssoiids = selectIDList(ctx, null, user);
        for (final String ssoiid : ssoiids) {
            if (idInstanceMap.get(ssoiid) instanceof SSOInstanceWithAuthenticatingURL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks each such instance in order and returns the first non-null URL. An instance returning
     * null is skipped, but an exception returns the original url immediately without trying later
     * instances; when none produces a URL, a warning is logged and the original url is returned.
     */
    String getAuthenticatingURL(final AppContext ctx, User user, final String url) {
        final List<String> ssoiids = selectIDList(ctx, null, user);
        for (final String ssoiid : ssoiids) {
            if (idInstanceMap.get(ssoiid) instanceof SSOInstanceWithAuthenticatingURL) {
                SSOInstanceWithAuthenticatingURL ssoInstance = (SSOInstanceWithAuthenticatingURL) idInstanceMap.get(ssoiid);
                try {
                    final String newUrl = ssoInstance.getAuthenticatingURL(newMgr(ssoiid, ctx), user, url);
                    if (newUrl == null) {
                        continue;
                    }
                    else {
                        return newUrl;
                    }
                }
                catch (Exception e) {
                    log.log(Level.SEVERE, e.getMessage(), e);
                    return url;
                }
            }
        }
        log.log(Level.WARNING, "No authenticating URL could be generated for user " + user.getName() + ".");
        return url;
    }
}
