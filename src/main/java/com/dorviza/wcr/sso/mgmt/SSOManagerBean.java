/*
 * Manages single sign-on instances for the server. It keeps one shared, lazily built StubHub that
 * holds the loaded provider plug-ins, instance configurations and instances in order, and it
 * rebuilds that hub whenever configurations are stored or the advanced SSO license state changes.
 * The management methods list, store and render instance configurations and write user-management
 * history for each change. The user methods render and store per-user SSO settings and check who
 * may modify whom. Every business call first runs init, which on an empty hub ensures basic
 * authentication exists, may migrate an older LDAP setup and then forces a hub reload.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.migration.LDAPMigration;
import com.dorviza.wcr.sso.migration.LdapQueryAccess;
import com.dorviza.wcr.ssoapi.SSOAPI;
import com.dorviza.wcr.ssoapi.SSOProvider;
import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.http.SSOHttpUtil;
import com.dorviza.wcr.ssoapi.instance.SSOInstance;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithPasswordRecheck;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithTokenValidation;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithUserConf;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithUserInfo;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserInfo;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRAnonymous;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.license.LicenseFactory;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.UserManagementHistoryUtil;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserProfileTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.DependsOn;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;
import jakarta.interceptor.AroundInvoke;
import jakarta.interceptor.Interceptors;
import jakarta.interceptor.InvocationContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Container-managed singleton with read locks, so any number of calls can run at once; the only
 * shared mutable state is stubHub, which is swapped under GUARD and published through the volatile
 * field. Transactions are bean-managed, and writes go through the context provider or
 * TransactionUtil. The bean is listed as its own interceptor, so ensureInit wraps its business
 * methods.
 */
@Singleton
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@DependsOn("ProjectCenterBean")
@Lock(LockType.READ)
@Interceptors(SSOManagerBean.class)
public class SSOManagerBean implements SSOManager, Cleanable {

    /**
     * Shared by every method here; severe entries go to it before exceptions are rethrown or
     * turned into error results.
     */
    private static final Logger log = LogMgr.getLogger(SSOManagerBean.class);
    /**
     * Prefix put on every field name and id in rendered user-config XHTML and expected on
     * submitted parameter keys, so fields from different instances never collide in one form.
     */
    private static final String SSO = "sso-";
    /**
     * Builds the request parameter key that carries the per-user allow choice, for example
     * "sso-allow-a1" for instance "a1"; its value is "true", "false" or empty for the instance
     * default.
     */
    private static final String SSO_ALLOW = SSO + "allow-";

    /**
     * Fallback markup used in place of an instance's user-config XHTML when rendering it fails;
     * the ${...} holds a language tag, not a literal message.
     */
    private static final String ERROR_XHTML = "<p class=\"sso\">${" + LoginErrorTags.SSO_SSOI_USERCONFIG_RENDER_FAIL.getLanguageTag() + "}</p>";

    @EJB
    ContextPoviderBean cp;
    @EJB
    private ProfileDefaultTMBean profileDefaultBean;
    @Inject
    SSOManagerService ssoManagerService;
    // Volatile needed for double-lock-checking
    private volatile StubHub stubHub = null;
    /**
     * Lock for both the init double check and the hub rebuild, so at most one thread builds a new
     * StubHub at a time.
     */
    private final Object GUARD = new Object();
    /**
     * DOM and transformer factories come from the secure-processing provider and are used to parse
     * and write back plug-in XHTML in getUserConfigXHTML.
     */
    private final DocumentBuilderFactory domFactory = SecureXmlProcessingFactoryProvider.getDocumentBuilderFactoryInstance();
    private final XPathFactory xpathFactory = XPathFactory.newInstance();
    /**
     * Compiled once in the constructor: namePath selects every name attribute and idPath every id
     * attribute anywhere in a document, for prefix.
     */
    private final XPathExpression namePath;
    private final XPathExpression idPath;
    private final TransformerFactory tf = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance();
    /**
     * Single instance shared by concurrent calls of getUserConfigXHTML and processUserConfig; each
     * call loads into its own new User object.
     */
    private final UserDB userDB = new UserDB();

    public SSOManagerBean() {
        // Both expressions are fixed, so compilation failing would mean a broken XPath setup; the
        // constructor then throws and the bean cannot be created.
        try {
            namePath = xpathFactory.newXPath().compile("//@name");
            idPath = xpathFactory.newXPath().compile("//@id");
        } catch (XPathExpressionException e) {
            // shouldn't happen since the xpaths are static and valid
            String msg = "failed to compile xpath";
            log.log(Level.SEVERE, msg, e);
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Runs before each intercepted business method. It calls init with throwEx true, so a hub that
     * still cannot be set up makes the call fail with SSO_INIT_FAILED_WARN_DB instead of running
     * against an empty hub.
     */
    @AroundInvoke
    private Object ensureInit(InvocationContext context) throws Exception {
        init(true);
        return context.proceed();
    }

    @PostConstruct
    private void init() {
        init(false);
    }

    /**
     * An empty instance list is taken as "not initialised". The first getStubHub call builds a hub
     * if none exists, and the size is checked again under GUARD so two callers do not both run the
     * setup. A hub that stays empty after a successful setup is checked again on every intercepted
     * call.
     */
    private void init(final boolean throwEx) {
        try {

            if (getStubHub().instanceIDsOrdered.size() == 0) {
                synchronized (GUARD) {
                    // double-lock-check to avoid multiple concurrent inits
                    if (getStubHub().instanceIDsOrdered.size() == 0) {

                        // Setup runs in an application context so the service calls and the LDAP
                        // migration get a database connection.
                        cp.execInContext(new ContextPoviderBean.InContextExec<Object>() {
                            @Override
                            public Object exec(AppContext ctx) throws Exception {
                                // The clean state is read before ensureBasicAuthentication
                                // writes anything. The migration decision is thus based on the
                                // system as it was before this init.
                                boolean clean = ssoManagerService.isLDAPMigrationRequired();
                                // Returns the basic authentication instance record; it is passed
                                // to the migration as the base record the migrated setup builds
                                // on.
                                SSOInstanceConfigRecord baseAuth = ssoManagerService.ensureBasicAuthentication();

                                // migrate the old LDAP setup on a clean system
                                if (clean) {
                                    // The LDAP migration runs only on a clean system. It writes
                                    // user configs through the same SSOManagerService calls as the rest of
                                    // this bean.
                                    LDAPMigration.migrateOldLDAP(ctx, baseAuth, new LdapQueryAccess() {
                                        @Override
                                        public void storeUserConfig(AppContext ctx, SSOUserConfigRecord userConfig) {
                                            ssoManagerService.storeUserConfig(userConfig);
                                        }

                                        @Override
                                        public SSOUserConfigRecord getUserConfigByUserId(AppContext ctx, String instanceID, String userID, boolean withDeleted) {
                                            return ssoManagerService.getUserConfigByUserId(instanceID, userID, withDeleted);
                                        }

                                        @Override
                                        public void storeInstanceConfig(AppContext ctx, SSOInstanceConfigRecord config) {
                                            ssoManagerService.storeInstanceConfig(config);
                                        }
                                    });
                                }

                                // Forces a reload so the hub reflects the basic authentication
                                // instance and anything the migration just wrote, since the hub
                                // read at the top of init was built before them.
                                SSOManagerBean.this.getStubHub(true);

                                return null;
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // this is not the end of the world.
            // login functionality will not work

            log.log(Level.SEVERE, LoginErrorTags.SSO_INIT_FAILED_WARN_DB.getDefaultMessage(), e);

            // With throwEx false (the PostConstruct path) the exception is swallowed after logging
            // and the bean stays usable.
            if (throwEx) {
                throw new WebCenterRemoteException(LoginErrorTags.SSO_INIT_FAILED_WARN_DB);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /// manager stuff
    ///////////////////////////////////////////////////////////////////////////
    /**
     * only use if informed you have valid data. else rather use the forceRefresh
     * variant.
     */
    public StubHub getStubHub() {
        // Returns the current hub and rebuilds it only if none exists yet or the advanced license
        // state differs from the one the hub was built with.
        return getStubHub(false);
    }

    /**
     * this is for callers who know they have some unfetched data at hand.
     *
     * @param forceRefresh reload the instances even if already loaded
     */
    StubHub getStubHub(boolean forceRefresh) {
        // The license is checked only when a hub already exists. With no hub the flag stays false,
        // but the null check below forces a build anyway, so the flag is not needed then.
        boolean hasAdvancedLicense = false;
        if (stubHub != null) {
            LicenseMgr licMgr = LicenseFactory.createLicenseMgr();
            hasAdvancedLicense = licMgr.hasSSOAdvancedLicense();
        }

        // First, unlocked check: a hub is built when refresh is forced, none exists, or the
        // license flag it recorded no longer matches, e.g. a hub built with hasAdvancedLicense
        // false while licMgr now reports true.
        if (forceRefresh || stubHub == null || stubHub.hasAdvancedLicense != hasAdvancedLicense) {
            synchronized (GUARD) {
                // Same test again under GUARD, since another thread may have rebuilt the hub while
                // this one waited for the lock.
                if (forceRefresh || stubHub == null || stubHub.hasAdvancedLicense != hasAdvancedLicense) {
                    if (!forceRefresh && stubHub != null && stubHub.hasAdvancedLicense != hasAdvancedLicense) {
                        log.log(Level.INFO, "Force refreshing SSO instances because licenses changed.");
                    }
                    try {
                        // The new hub is built fully inside the context before it is assigned, so
                        // readers of the volatile field see either the old hub or the complete new
                        // one.
                        stubHub = cp.execInContext(new ContextPoviderBean.InContextExec<StubHub>() {
                            @Override
                            public StubHub exec(AppContext ctx) throws Exception {
                                // Calls storeAll with an empty list and false before the hub is
                                // built, so each rebuild runs this call first.
                                ssoManagerService.storeAll(new ArrayList<SSOInstanceConfigRecord>(), false);
                                return new StubHub(SSOManagerBean.this, ctx);
                            }
                        });
                    } catch (Exception e) {
                        String msg = "failed to load sso instances";
                        log.log(Level.SEVERE, msg, e);
                        // Load failures become IllegalStateException, unlike most methods here,
                        // which raise WebCenterRemoteException; callers inside this bean may get
                        // either.
                        throw new IllegalStateException(msg, e);
                    }
                }
            }
        }
        return stubHub;
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Management side
    ///////////////////////////////////////////////////////////////////////////
    @WCRAdmin
    @Override
    public List<Pair<SSOInstanceConfigRecord, Boolean>> listInstaces(String encryptedID) {
        String msg = "failed to list SSOIs";
        try {

            // Configurations come from the service (the false argument is passed as is) and not
            // from the hub, so records without a loaded instance are listed too.
            List<SSOInstanceConfigRecord> helper = cp.execInContext(new ContextPoviderBean.InContextExec<List<SSOInstanceConfigRecord>>() {
                @Override
                public List<SSOInstanceConfigRecord> exec(AppContext ctx) throws Exception {
                    return ssoManagerService.listInstances(false);
                }
            });

            StubHub hub = getStubHub();

            List<Pair<SSOInstanceConfigRecord, Boolean>> out = new ArrayList<>();
            for (SSOInstanceConfigRecord record : helper) {
                // The Boolean of each pair is null when the hub has no instance for that record
                // id, otherwise whether the instance supports password recheck. A record "a1" with
                // a loaded recheck-capable instance gives (a1, true); a record the hub never
                // loaded gives (a1, null).
                SSOInstance i = hub.idInstanceMap.get(record.getId());
                if (i == null) {
                    out.add(new Pair<>(record, (Boolean) null));
                } else {
                    out.add(new Pair<SSOInstanceConfigRecord, Boolean>(record, i instanceof SSOInstanceWithPasswordRecheck));
                }
            }

            return out;

        } catch (WebCenterRemoteException e) {
            log.log(Level.SEVERE, msg, e);
            throw e;
        } catch (Exception e) {
            log.log(Level.SEVERE, msg, e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, msg, e);
        }
    }

    @WCRAdmin
    @Override
    public void updateConfigurations(final String encryptedID, final List<SSOInstanceConfigRecord> configurations) {
        String msg = "failed to store SSOIs";
        try {

            cp.execInContext(new ContextPoviderBean.InContextExec<Object>() {
                @Override
                public Object exec(AppContext ctx) throws Exception {
                    // The previous state must be read before storeAll, otherwise the history below
                    // would compare the new records with themselves and report nothing as changed
                    // or added.
                    List<Pair<SSOInstanceConfigRecord, Boolean>> prevConfigs = listInstaces(encryptedID);
                    ssoManagerService.storeAll(configurations, true);
                    // The history is written only after the store and the reload succeed, so a
                    // failed store records no history.
                    getStubHub(true); // invalidate old instances and attach new stuff if required (fetch required to attach new)

                    generateInstanceUserHistoryEvent(encryptedID, configurations, ctx, prevConfigs);
                    return null;
                }

                /**
                 * user history events for added, changed and deleted
                 * instances
                 */
                private void generateInstanceUserHistoryEvent(final String encryptedID, final List<SSOInstanceConfigRecord> configurations, AppContext ctx, List<Pair<SSOInstanceConfigRecord, Boolean>> prevConfigs) throws SQLException, Exception {

                    // The acting user is resolved from the encrypted id and loaded into a fresh
                    // User, which the history entries are attributed to.
                    String userId = AccessControlMgr.getInstance().authenticate(encryptedID).getUserId();
                    User user = new User();
                    UserDB userDB = new UserDB();
                    userDB.load(ctx, userId, user);
                    EjbSetup setupUtil = createEjbSetup();
                    try {
                    // The WebCenter context set up here is needed by writeUserManagementHistory;
                    // the finally releases its connections even when a history write throws.
                    setupUtil.setupWebCenterContext();

                    for (SSOInstanceConfigRecord currentConfig : configurations) {
                        SSOInstanceConfigRecord prevConfig = null;
                        for (Pair<SSOInstanceConfigRecord, Boolean> instanceConfigPair : prevConfigs) {
                            // Records are matched by id ignoring case; a submitted configuration
                            // with no match counts as newly added.
                            if (instanceConfigPair.getLeft().getId().equalsIgnoreCase(currentConfig.getId())) {
                                prevConfig = instanceConfigPair.getLeft();
                                break;
                            }
                        }

                        String ssoiName = currentConfig.getName();
                        String ssoiid = currentConfig.getId();
                        if (prevConfig != null) {
                            // A matched record flagged deleted writes one deletion entry, and no
                            // field changes are recorded for it.
                            if (currentConfig.isDeleted()) {
                                UserManagementHistoryUtil.writeUserManagementHistory(setupUtil.getWebCenterContext(), encryptedID, user, "00001_0000000043", "Deleted SSO instance '" + ssoiName + "' (id: " + ssoiid + ")");
                            } else {
                                StringBuilder comment = new StringBuilder();
                                comment.append("Changed the general settings of the SSO instance '" + ssoiName + "' (id: " + ssoiid + ") ");
                                // The comment is written only if something was appended after this
                                // length. With only enabled changing from true to false, the entry
                                // reads "Changed the general settings of the SSO instance 'X' (id:
                                // a1) , enabled: false".
                                int startlength = comment.length();

                                if (prevConfig.isEnabled() != currentConfig.isEnabled()) {
                                    comment.append(", enabled: ").append(currentConfig.isEnabled());
                                }
                                if (!prevConfig.getPriority().equals(currentConfig.getPriority())) {
                                    comment.append(", priority: ").append(currentConfig.getPriority());
                                }
                                if (!prevConfig.getName().equals(currentConfig.getName())) {
                                    comment.append(", name: ").append(currentConfig.getName());
                                }
                                if (prevConfig.getAllow() != currentConfig.getAllow()) {
                                    comment.append(", default allow: ").append(currentConfig.getAllow());
                                }
                                if (prevConfig.isListed() != currentConfig.isListed()) {
                                    comment.append(", listed: ").append(currentConfig.isListed());
                                }
                                if (prevConfig.isBypass() != currentConfig.isBypass()) {
                                    comment.append(", try next: ").append(currentConfig.isBypass());
                                }

                                if (comment.length() > startlength) {
                                    UserManagementHistoryUtil.writeUserManagementHistory(setupUtil.getWebCenterContext(), encryptedID, user, "00001_0000000041", comment.toString());
                                }
                            }

                        } else {
                            // No previous record with this id, so the configuration is logged as
                            // an added instance.
                            UserManagementHistoryUtil.writeUserManagementHistory(setupUtil.getWebCenterContext(), encryptedID, user, "00001_0000000042", "Added SSO instance '" + ssoiName + "' (id: " + ssoiid + ")");
                        }

                    }

                    } finally {
                        setupUtil.releaseConnections();
                    }

                }
            });
        } catch (WebCenterRemoteException e) {
            log.log(Level.SEVERE, msg, e);
            throw e;
        } catch (Exception e) {
            log.log(Level.SEVERE, msg, e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, msg, e);
        }
    }

    @WCRAdmin
    @Override
    public SSOInstanceConfigRecord getInstanceConfig(String encryptedID, final String id) {
        String msg = "failed to load SSOI";
        try {

            // Returns whatever the service returns; it may be null, which getInstanceConfigXHTML
            // and processInstanceConfig turn into SSO_PLUGIN_NOT_AVAILABLE.
            return cp.execInContext(new ContextPoviderBean.InContextExec<SSOInstanceConfigRecord>() {
                @Override
                public SSOInstanceConfigRecord exec(AppContext ctx) throws Exception {
                    return ssoManagerService.getInstanceConfig(id);
                }
            });
        } catch (WebCenterRemoteException e) {
            log.log(Level.SEVERE, msg, e);
            throw e;
        } catch (Exception e) {
            log.log(Level.SEVERE, msg, e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, msg, e);
        }
    }

    @WCRAnonymous
    @Override
    public List<Triplet<String, String, Boolean>> listEnabledSSOs() {
        // Reads only the in-memory hub, so this anonymous call needs no context. It lists every id
        // in the hub's order with its name and listed flag, and expects idConfigurationMap to hold
        // a record for each of those ids.
        StubHub localHub = getStubHub();

        ArrayList<Triplet<String, String, Boolean>> out = new ArrayList<>();

        for (String id : localHub.instanceIDsOrdered) {
            SSOInstanceConfigRecord config = localHub.idConfigurationMap.get(id);
            out.add(new Triplet<>(id, config.getName(), config.isListed()));
        }

        return out;
    }

    @WCRAdmin
    @Override
    public Map<String, String> listSSOPlugins(String encryptedID, boolean forceFresh) {
        HashMap<String, String> out = new HashMap<>();

        // forceFresh discovers providers again through a new class loader and bypasses the hub;
        // otherwise the hub's cached class-name map is used. Either way the map is keyed by class
        // name, so a class name found twice keeps only one name.
        if (forceFresh) {
            List<SSOProvider> providers = SSOAPI.getProviders(StubHub.buildClassloader());
            for (SSOProvider p : providers) {
                out.put(p.getClass().getName(), p.name());
            }
        } else {
            StubHub helper = getStubHub();

            for (Map.Entry<String, SSOProvider> entry : helper.classNameMap.entrySet()) {
                out.put(entry.getKey(), entry.getValue().name());
            }
        }

        return out;
    }

    /**
     * The instances with their password-recheck flag as listInstaces gives them, for callers
     * inside the server.
     */
    public List<Pair<SSOInstanceConfigRecord, Boolean>> listInstances() {
        // Passes a null encrypted id, since the admin check belongs to the remote entry point and
        // these callers are in the server.
        return listInstaces(null);
    }

    public List<SSOUserConfigRecord> listSSOConfigsForUsers(List<String> userIds) {
        // Delegates directly to the service; the hub is not read.
        return ssoManagerService.listSSOConfiguredForUsers(userIds);
    }

    /**
     * The plug-in names by class name from the loaded hub, as listSSOPlugins gives them without
     * forceFresh.
     */
    public Map<String, String> getSSOPluginMapFromMemory() {
        return listSSOPlugins(null, false);
    }

    @WCRAdmin
    @Override
    public Pair<SSOInstanceConfigRecord, String> getInstanceConfigXHTML(String encryptedID, String ssoiid) {
        // The hub is read before the configuration, and the provider is found by the record's type
        // class in that hub, so a record whose plug-in class is not loaded fails with
        // SSO_PLUGIN_NOT_AVAILABLE naming the class.
        final StubHub helper = getStubHub();
        final SSOInstanceConfigRecord config = getInstanceConfig(encryptedID, ssoiid);

        if (config == null) {
            throw new WebCenterRemoteException(LoginErrorTags.SSO_PLUGIN_NOT_AVAILABLE.parameterize(ssoiid));
        }

        final SSOProvider provider = helper.classNameMap.get(config.getTypeClass());
        if (provider == null) {
            throw new WebCenterRemoteException(LoginErrorTags.SSO_PLUGIN_NOT_AVAILABLE.parameterize(config.getTypeClass()));
        }
        String html;
        try {
            html = cp.execInContext(new ContextPoviderBean.InContextExec<String>() {
                @Override
                public String exec(AppContext ctx) throws Exception {
                    // The provider renders through a manager scoped to this instance id and the
                    // current context.
                    return provider.getInstanceConfigXHTML(helper.newMgr(config.getId(), ctx), config);
                }
            });
        } catch (Exception e) {
            log.log(Level.SEVERE, "error when generating conf html", e);
            throw new WebCenterRemoteException(LoginErrorTags.SSO_SSOI_CONFIG_RENDER_FAIL.parameterize(config.getName()), e);
        }

        // A provider that renders nothing returns null, which is replaced by a placeholder div so
        // the caller always gets markup.
        return new Pair<>(config, html != null ? html : "<div>$SSO_NO_CONFIG</div>");
    }

    @WCRAdmin
    @Override
    public String processInstanceConfig(final String encryptedID, final String ssoiid, final SSOHttpRequest submitdata) {
        final StubHub helper = getStubHub();
        final SSOInstanceConfigRecord config = getInstanceConfig(encryptedID, ssoiid);

        if (config == null) {
            throw new WebCenterRemoteException(LoginErrorTags.SSO_PLUGIN_NOT_AVAILABLE.parameterize(ssoiid));
        }

        final SSOProvider provider = helper.classNameMap.get(config.getTypeClass());
        if (provider == null) {
            throw new WebCenterRemoteException(LoginErrorTags.SSO_PLUGIN_NOT_AVAILABLE.parameterize(config.getTypeClass()));
        }

        String msg = "error when storing sso instance config";
        try {
            // The provider stores the submitted data first; the history entry is written only
            // after it returns, so a rejected configuration leaves no history.
            String resp = cp.execInContext(new ContextPoviderBean.InContextExec<String>() {
                @Override
                public String exec(AppContext ctx) throws Exception {
                    String result = provider.processInstanceConfig(helper.newMgr(config.getId(), ctx), config, submitdata);
                    String userId = AccessControlMgr.getInstance().authenticate(encryptedID).getUserId();
                    User user = new User();
                    UserDB userDB = new UserDB();
                    userDB.load(ctx, userId, user);
                    EjbSetup setupUtil = createEjbSetup();
                    try {
                    setupUtil.setupWebCenterContext();
                    // History code 40 records a plug-in configuration change, as against the
                    // general-settings code 41 used in updateConfigurations.
                    UserManagementHistoryUtil.writeUserManagementHistory(setupUtil.getWebCenterContext(), encryptedID, user, "00001_0000000040", "Changed the configuration of SSO instance '" + config.getName() + "' (id: " + ssoiid + ")");
                    } finally {
                        setupUtil.releaseConnections();
                    }

                    return result;
                }
            });
            return resp;
        } catch (WebCenterRemoteException e) {
            log.log(Level.SEVERE, msg, e);
            throw e;
        } catch (Exception e) {
            log.log(Level.SEVERE, msg, e);
            // Failures without a tag are reported with the store-failure tag and the instance
            // name, not as UNKNOWN_EXCEPTION.
            throw new WebCenterRemoteException(LoginErrorTags.SSO_SSOI_CONFIG_STORE_FAIL.parameterize(config.getName()), e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // User side
    ///////////////////////////////////////////////////////////////////////////
    @WCRUser
    @Override
    public UserConfigPackage getUserConfigXHTML(String encryptedID, final SSOInstanceWithUserConf.ConfRole role, final String userID, final String localAddress) {
        // The hub is taken once outside the context, and its creationTime and objectID are
        // returned so processUserConfig can refuse data rendered against an older hub.
        final StubHub hub = getStubHub();

        String msg = "failed to get SSO user config";
        try {
            Pair<User, List<UserConfigTansport>> userConfigData = cp.execInContext(new ContextPoviderBean.InContextExec<Pair<User, List<UserConfigTansport>>>() {
                @Override
                public Pair<User, List<UserConfigTansport>> exec(AppContext ctx) throws Exception {
                    List<UserConfigTansport> out = new ArrayList<>();
                    // can also be null
                    User user = null;

                    // With no user id the page is for a user not yet created: user stays null, and
                    // checkUserModificationLevel then allows this only to admins or user creators
                    // in the ADMIN role.
                    if (StringUtils.checkForValue(userID)) {
                        user = new User();
                        if (!userDB.load(ctx, userID, user)) {
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "user not found");
                        }
                    }

                    // here the access rights for the actual user are checked
                    checkUserModificationLevel(encryptedID, user, role);

                    // In the USER role only the instances the hub selects for this address and
                    // user are shown; otherwise every instance in hub order is shown.
                    List<String> ssoiids = SSOInstanceWithUserConf.ConfRole.USER == role ? hub.selectIDList(ctx, localAddress, user) : hub.instanceIDsOrdered;

                    for (String ssoiid : ssoiids) {

                        SSOInstance i = hub.idInstanceMap.get(ssoiid);
                        SSOInstanceConfigRecord config = hub.idConfigurationMap.get(ssoiid);

                        try {
                            StubHub.LocalizedSSOMgr api = hub.newMgr(ssoiid, ctx);

                            // null when no user id is given (e.g. before creating a new user)
                            SSOUserConfigRecord userconfig = StringUtils.checkForValue(userID) ? api.fetchConfigByUserId(userID) : null;

                            String xhtml = null;
                            // Instances that do not implement SSOInstanceWithUserConf keep xhtml
                            // null but still get a transport entry, so the allow switch can still
                            // be shown.
                            if (i instanceof SSOInstanceWithUserConf) {
                                SSOInstanceWithUserConf configInstance = (SSOInstanceWithUserConf) i;

                                xhtml = configInstance.getUserConfigXHTML(api, role, user, userconfig);
                            }

                            if (xhtml != null) {
                                // The plug-in markup must be well-formed XML to be parsed; a parse
                                // failure lands in the per-instance catch and shows ERROR_XHTML.
                                Document doc = domFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xhtml)));

                                // Both name and id attributes are prefixed with "sso-<id>-", so a
                                // field "pw" of instance a1 becomes "sso-a1-pw"; processUserConfig
                                // filters submitted keys by that prefix.
                                prefix(ssoiid, doc, namePath);
                                prefix(ssoiid, doc, idPath);

                                Transformer transformer = tf.newTransformer();
                                // The XML declaration is omitted because the result is embedded as
                                // a fragment in a larger page.
                                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                                StringWriter writer = new StringWriter();
                                transformer.transform(new DOMSource(doc), new StreamResult(writer));
                                xhtml = writer.toString();
                            }
                            // The user allow is null when no user config exists, meaning the
                            // instance default (the next argument) applies.
                            out.add(new UserConfigTansport(ssoiid, config.getName(), xhtml, userconfig != null ? userconfig.getAllow() : null, config.getAllow(), i instanceof SSOInstanceWithUserInfo));

                        } catch (Exception e) {
                            log.log(Level.SEVERE, "error when rendering user config for user " + userID + "; ssoi: " + ssoiid, e);
                            // A failing instance is not dropped: it gets the error markup and a
                            // null user allow, so the others still render and this one can still
                            // be switched.
                            String xhtml = ERROR_XHTML;
                            // return a very basic stub that allows to switch/deny the user ssoi but no data

                            out.add(new UserConfigTansport(ssoiid, config.getName(), xhtml, null, config.getAllow(), i instanceof SSOInstanceWithUserInfo));
                        }
                    }

                    return new Pair<>(user, out);
                }
            });

            // Checked with a null local address and without throwing. When password authentication
            // is allowed and only one instance is shown at all, canOnlyUseBasicPassAuth is true.
            boolean canUseBasicPassAuth = userIsAllowedToUsePassAuth(null, userConfigData.getLeft(), false);
            boolean canOnlyUseBasicPassAuth = canUseBasicPassAuth && userConfigData.getRight().size() == 1;

            // The allow-PM-change flag comes from the system settings read on every call, not from
            // the hub.
            boolean isAllowPmChange = getSystemSettings(encryptedID).isAllowPmChange();
            return new UserConfigPackage(hub.creationTime, hub.objectID, userConfigData.getLeft(), isAllowPmChange, userConfigData.getRight(), canOnlyUseBasicPassAuth);
        } catch (WebCenterRemoteException e) {
            log.log(Level.SEVERE, "failed to get SSO user config", e);
            throw e;
        } catch (Exception e) {
            log.log(Level.SEVERE, "failed to get SSO user config", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "failed to get SSO user config", e);
        }
    }

    /**
     * USER role: only an existing user changing themself passes; creating is refused. ADMIN role:
     * admins pass for anyone; a null user (creation) needs user-creator rights; otherwise the
     * caller must be the user's owner. Any other role needs admin or user-creator rights. It
     * returns the authenticated access object so callers can reuse the caller's id.
     */
    private AccessControlObject checkUserModificationLevel(String encryptedID, User underModifcation, SSOInstanceWithUserConf.ConfRole role) {
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(encryptedID);

        if (SSOInstanceWithUserConf.ConfRole.USER == role) {

            if (underModifcation == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "not allowed to create user");
            } else if (underModifcation.getObjectID().equals(aco.getUserId())) {
                return aco; // modify self allowed
            } else {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "not allowed to modify this user");
            }

        } else if (SSOInstanceWithUserConf.ConfRole.ADMIN == role) {

            if (aco.isAdmin()) {
                return aco; // admin can modify all
            }

            if (underModifcation == null) {
                if (aco.isUserCreator()) {
                    return aco; // only user creator is allowed to create other users
                } else {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "not allowed to create user");
                }
            }

            String owner = underModifcation.getOwnerID();
            // A user with no owner can only be changed by an admin in this role.
            if (StringUtils.checkForValue(owner) && owner.equals(aco.getUserId())) {
                return aco; // owner can modify
            } else {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "not allowed to modify this user");
            }
        } else if (aco.isAdmin() || aco.isUserCreator()) {
            return aco; // other roles need admin or user creator rights
        } else {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "not allowed to modify this user");
        }
    }

    /**
     * ensures fieldnames unique in html/xhtml
     */
    private void prefix(String ssoiid, Document doc, XPathExpression nodeQuery) throws XPathExpressionException {

        String fullPrefix = fullPrefix(ssoiid);

        NodeList nodes = (NodeList) nodeQuery.evaluate(doc, XPathConstants.NODESET);

        for (int j = 0; j < nodes.getLength(); j++) {
            Node node = nodes.item(j);
            // For an attribute node, getTextContent and setTextContent read and replace the
            // attribute value.
            String value = node.getTextContent();
            if (!(value.startsWith(fullPrefix))) {
                if (!value.startsWith(ssoiid)) {
                    node.setTextContent(ssoiid + '-' + value);
                    value = node.getTextContent();
                }

                if (!value.startsWith(SSO)) {
                    node.setTextContent(SSO + value);
                }
            }

        }
    }

    /**
     * For instance id "a1" this gives "sso-a1-", the prefix used both when rendering and when
     * filtering submitted keys.
     */
    private String fullPrefix(String ssoiid) {
        return SSO + ssoiid + '-';
    }

    /**
     * @return per instance id whether storing succeeded and the error tag if
     * not
     */
    @WCRUser
    @Override
    public List<Triplet<String, Boolean, ErrorTag>> processUserConfig(final String encryptedID, final SSOInstanceWithUserConf.ConfRole role, final String userID, final long timestamp, final UUID uuid, final SSOHttpRequest data) {
        // A timestamp and UUID that differ from the current hub mean the instances were reloaded
        // after the page was rendered; nothing is stored and a single entry with a null id tells
        // the caller to reload.
        final StubHub hub = getStubHub();

        if (hub.creationTime != timestamp || !hub.objectID.equals(uuid)) {
            // reload the page to get a new time stamp
            List<Triplet<String, Boolean, ErrorTag>> out = new ArrayList<>();
            out.add(new Triplet<String, Boolean, ErrorTag>(null, false, LoginErrorTags.SSO_SSOI_USERCONFIG_STORE_FAIL_GLOBAL_CFG_CHANGE));
            return out;
        } else {
            try {
                return cp.execInContext(new ContextPoviderBean.InContextExec<List<Triplet<String, Boolean, ErrorTag>>>() {
                    @Override
                    public List<Triplet<String, Boolean, ErrorTag>> exec(AppContext ctx) throws Exception {
                        List<Triplet<String, Boolean, ErrorTag>> out = new ArrayList<>();
                        // One WebCenter context serves all history writes of this call and is
                        // released in the finally whatever happens.
                        EjbSetup setupUtil = createEjbSetup();
                        try {
                        setupUtil.setupWebCenterContext();

                        User user = new User();
                        // A missing user id throws INVALIDPARAMETER_TAG, but the outer catch turns
                        // every exception into a single UNKNOWN_EXCEPTION entry, so callers see
                        // only that.
                        if (StringUtils.checkForValue(userID)) {

                            if (!userDB.load(ctx, userID, user)) {
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "user not found");
                            }

                            // this needs to be done BEFORE writing to DB; it throws prior to any write
                            AccessControlObject aco = checkUserModificationLevel(encryptedID, user, role);

                            // The same selection as getUserConfigXHTML, here with the address
                            // taken from the request, so the instances processed are the ones that
                            // were shown.
                            List<String> ssoiids = SSOInstanceWithUserConf.ConfRole.USER == role ? hub.selectIDList(ctx, data.localAddress, user) : hub.instanceIDsOrdered;

                            for (final String ssoiid : ssoiids) {

                                final SSOInstance i = hub.idInstanceMap.get(ssoiid);
                                final SSOInstanceConfigRecord config = hub.idConfigurationMap.get(ssoiid);

                                // Each instance runs in its own transaction wrapper and its own
                                // try, so one failing instance is reported in its entry and the
                                // loop goes on with the next.
                                try {
                                    // save to database allow entry
                                    TransactionUtil.withTransaction(log, ctx.getConnection(), new WTCode<Object>() {
                                        @Override
                                        public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                                            StubHub.LocalizedSSOMgr api = hub.newMgr(ssoiid, ctx);
                                            String ssoiName = config.getName();

                                            UserProfileTMBean userProfile = LocalBeanFinder.find(UserProfileTMBean.class);
                                            // The default user template belongs to the caller's
                                            // id; its stored allow for this instance is one of the
                                            // conditions that permit changing the allow entry.
                                            String defaultUserTemplateId = userProfile.getDefaultUserId(encryptedID, aco.getUserId());
                                            SSOUserConfigRecord defaultUserConfig = ssoManagerService.getUserConfigByUserId(ssoiid, defaultUserTemplateId);
                                            // An empty or missing "sso-allow-<id>" parameter gives
                                            // null, meaning inherit the instance default;
                                            // otherwise parseBoolean, so any text other than
                                            // "true" (ignoring case) means false.
                                            String allowStr = SSOHttpUtil.getParameter(data, SSO_ALLOW + ssoiid);
                                            Boolean allow;
                                            if (StringUtils.checkForValue(allowStr)) {
                                                allow = Boolean.parseBoolean(allowStr);
                                            } else {
                                                allow = null;
                                            }

                                            // admins, allowed pm changes or a value matching the default user template may change the allow entry
                                            if (SSOInstanceWithUserConf.ConfRole.ADMIN.equals(role) && (aco.isAdmin()
                                                    || SSOManagerBean.this.getSystemSettings(encryptedID).isAllowPmChange()
                                                    || (defaultUserConfig != null && defaultUserConfig.getAllow() == allow))) {

                                                // Deleted records are included, so an existing
                                                // record is reused and undeleted instead of creating
                                                // a second one for the same user and instance.
                                                SSOUserConfigRecord userconfig = ssoManagerService.getUserConfigByUserId(ssoiid, user.getId(), true);

                                                Boolean prevAllow = null;
                                                // An existing record is always rewritten, even with
                                                // allow null (back to default). A new record is
                                                // created only for an explicit true or false, so
                                                // choosing the default for a user without a record
                                                // writes nothing.
                                                if (userconfig != null) {
                                                    prevAllow = userconfig.getAllow();
                                                    userconfig.setAllow(allow);
                                                    userconfig.setDeleted(false);
                                                    ssoManagerService.storeUserConfig(userconfig);
                                                } else if (allow != null) {
                                                    userconfig = new SSOUserConfigRecord();
                                                    userconfig.setSsoId(ssoiid);
                                                    userconfig.setUserId(userID);
                                                    userconfig.setAllow(allow);
                                                    ssoManagerService.storeUserConfig(userconfig);
                                                }

                                                generateAllowDenyUserHistoryEvent(encryptedID, setupUtil, user, ssoiid, ssoiName, allow, prevAllow);
                                                // The allow entry and its history event are
                                                // committed before the plug-in processing below.
                                                t.commit();

                                            }

                                            if (i instanceof SSOInstanceWithUserConf) {
                                                SSOInstanceWithUserConf configInstance = (SSOInstanceWithUserConf) i;

                                                // Reads the record as just stored, without deleted
                                                // ones, so the allow decision below sees this
                                                // request's choice.
                                                SSOUserConfigRecord currentUserconfig = ssoManagerService.getUserConfigByUserId(ssoiid, user.getId(), false);
                                                Boolean userconfigAllow = currentUserconfig == null ? null : currentUserconfig.getAllow();

                                                // only process the config if the user is allowed for this instance
                                                if (userconfigAllow != null && userconfigAllow
                                                        || (userconfigAllow == null && config.getAllow())) {

                                                    // filter the relevant parameters
                                                    String fullPrefix = fullPrefix(ssoiid);
                                                    Map<String, List<String>> map = new HashMap<>();
                                                    for (String key : data.parameters.keySet()) {
                                                        // Each matching key is stored twice, with and
                                                        // without the prefix: "sso-a1-pw" yields both
                                                        // "sso-a1-pw" and "pw" with the same values, so
                                                        // plug-ins may read either form.
                                                        if (key.startsWith(fullPrefix)) {

                                                            List<String> values = data.parameters.get(key);
                                                            map.put(key, values);

                                                            // allow saving configs that do not have unique keys
                                                            map.put(key.replaceFirst(fullPrefix, ""), values);
                                                        }
                                                    }

                                                    try {
                                                        configInstance.processUserConfig(api, role, user, currentUserconfig, map);
                                                    } catch (WebCenterRemoteException e) {
                                                        // Tagged exceptions pass through so their tag
                                                        // reaches the caller's entry; others are wrapped as
                                                        // UNKNOWN_EXCEPTION, which the per-instance catch
                                                        // replaces with a store-failure message.
                                                        throw e;
                                                    } catch (Exception e) {
                                                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                                    }

                                                    // The record is read again after the plug-in ran so
                                                    // its before and after state can be compared for the
                                                    // history entry.
                                                    SSOUserConfigRecord newUserconfig = ssoManagerService.getUserConfigByUserId(ssoiid, user.getId(), false);
                                                    generateDetailedConfigHistoryEvent(encryptedID, setupUtil, user, ssoiid, ssoiName, currentUserconfig, newUserconfig);
                                                }
                                            }

                                            return null;
                                        }

                                        // Writes only when the value changed: from none to true or
                                        // false, or from a value to a different one or to null.
                                        // Null means default access (47), true allowed (44), false
                                        // denied (45). A history failure becomes UNKNOWN_EXCEPTION
                                        // and fails this instance.
                                        private void generateAllowDenyUserHistoryEvent(String encryptedID, EjbSetup setupUtil, User user, String ssoiid, String ssoiName, Boolean allow, Boolean prevAllow) {
                                            if (prevAllow == null && allow != null
                                                    || (prevAllow != null && !prevAllow.equals(allow))) {
                                                try {
                                                    if (allow == null) {
                                                        UserManagementHistoryUtil.writeUserManagementHistory(setupUtil.getWebCenterContext(), encryptedID, user, "00001_0000000047", "was set to have default access to SSO instance '" + ssoiName + "' (id: " + ssoiid + ")");
                                                    } else if (allow) {
                                                        UserManagementHistoryUtil.writeUserManagementHistory(setupUtil.getWebCenterContext(), encryptedID, user, "00001_0000000044", "was allowed access to SSO instance '" + ssoiName + "' (id: " + ssoiid + ")");
                                                    } else {
                                                        UserManagementHistoryUtil.writeUserManagementHistory(setupUtil.getWebCenterContext(), encryptedID, user, "00001_0000000045", "was denied access to SSO instance '" + ssoiName + "' (id: " + ssoiid + ")");
                                                    }
                                                } catch (Exception e) {
                                                    log.log(Level.SEVERE, e.getMessage(), e);
                                                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
                                                }
                                            }

                                        }

                                        private void generateDetailedConfigHistoryEvent(String encryptedID, EjbSetup setupUtil, User user, String ssoiid, String ssoiName, SSOUserConfigRecord previousConfig, SSOUserConfigRecord newConfig) {
                                            // Two nulls count as equal and one null against a
                                            // record as different. For two records both the
                                            // reverse lookup and the config contents must match
                                            // for no event to be written.
                                            boolean configsAreEqual = (previousConfig == null) == (newConfig == null);
                                            if (configsAreEqual && previousConfig != null) {
                                                configsAreEqual = StringUtils.equals(previousConfig.getReverseLookup(), newConfig.getReverseLookup());
                                                configsAreEqual = configsAreEqual && Arrays.equals(previousConfig.getConfig(), newConfig.getConfig());
                                            }

                                            if (!configsAreEqual) {
                                                try {
                                                    UserManagementHistoryUtil.writeUserManagementHistory(setupUtil.getWebCenterContext(), encryptedID, user, "00001_0000000046", "configuration was changed for SSO instance '" + ssoiName + "' (id: " + ssoiid + ")");
                                                } catch (Exception e) {
                                                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                                }
                                            }
                                        }
                                    });

                                    out.add(new Triplet<String, Boolean, ErrorTag>(ssoiid, true, null));
                                } catch (Exception e) {
                                    log.log(Level.SEVERE, "error when processing userconfig for (" + ssoiid + "," + config.getName() + ")", e);

                                    // A specific tag is returned as is; UNKNOWN_EXCEPTION and
                                    // untagged exceptions become the store-failure tag with the
                                    // message, or "no details available" when the exception has
                                    // none.
                                    if (e instanceof WebCenterRemoteException && !GeneralErrorTags.UNKNOWN_EXCEPTION.equals(((WebCenterRemoteException) e).getTag())) {

                                        out.add(new Triplet<String, Boolean, ErrorTag>(ssoiid, false, ((WebCenterRemoteException) e).getTag()));
                                    } else {
                                        out.add(new Triplet<String, Boolean, ErrorTag>(ssoiid, false, LoginErrorTags.SSO_SSOI_USERCONFIG_STORE_FAIL.parameterize(e.getMessage() != null ? e.getMessage() : "no details available")));
                                    }
                                }
                            }
                        } else {
                            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "userid parameter missing");
                        }

                        return out;
                        } finally {
                            setupUtil.releaseConnections();
                        }
                    }
                });
            } catch (Exception e) {
                log.log(Level.SEVERE, "failed to store SSO user config", e);
                List<Triplet<String, Boolean, ErrorTag>> out = new ArrayList<>();
                out.add(new Triplet<String, Boolean, ErrorTag>(null, false, GeneralErrorTags.UNKNOWN_EXCEPTION));
                return out;
            }
        }
    }

    @Override
    public boolean userIsAllowedToUsePassAuth(final String localAddress, final User user, final boolean throwException) {
        // The hub is taken once before entering the context. With throwException the denial
        // becomes SSO_AUTH_NOT_ALLOWED naming the user, which expects a non-null user; without it
        // false is returned.
        final StubHub hub = getStubHub();

        try {
            return cp.execInContext(new ContextPoviderBean.InContextExec<Boolean>() {
                @Override
                public Boolean exec(AppContext ctx) throws Exception {
                    if (hub.userIsAllowedToUsePassAuth(ctx, localAddress, user)) {
                        return true;
                    } else if (throwException) {
                        throw new WebCenterRemoteException(LoginErrorTags.SSO_AUTH_NOT_ALLOWED.parameterize(user.getName()));
                    } else {
                        return false;
                    }
                }
            });
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public boolean hasAuthenticatingURL(final User user) {
        // Only runs the hub's check in an application context; a tagged exception is rethrown and
        // any other is wrapped as UNKNOWN_EXCEPTION.
        final StubHub hub = getStubHub();

        try {
            return cp.execInContext(new ContextPoviderBean.InContextExec<Boolean>() {
                @Override
                public Boolean exec(AppContext ctx) throws Exception {
                    if (hub.hasAuthenticatingURL(ctx, user)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public boolean hasEnabledTokenSSOs() {
        // Uses only in-memory hub data, so no context is needed: true as soon as one listed id has
        // an enabled configuration and an instance supporting token validation.
        StubHub hub = getStubHub();
        return hub.instanceIDsOrdered.stream().anyMatch(id -> hub.idConfigurationMap.get(id).isEnabled()
                && hub.idInstanceMap.get(id) instanceof SSOInstanceWithTokenValidation);
    }

    @Override
    public String getAuthenticatingUrl(final User user, final String url) {
        // The hub decides from the user and the given url; this wrapper only supplies the context
        // and maps untagged exceptions to UNKNOWN_EXCEPTION.
        final StubHub hub = getStubHub();

        try {
            return cp.execInContext(new ContextPoviderBean.InContextExec<String>() {
                @Override
                public String exec(AppContext ctx) throws Exception {
                    return hub.getAuthenticatingURL(ctx, user, url);
                }
            });
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @WCRUser
    @Override
    public SSOUserInfo getUserInfo(String encryptedID, long timestamp, UUID uuid, final SSOHttpRequest req) {
        // The checks run in order: caller rights, then whether the page was rendered against this
        // hub, then whether the instance id exists, then whether the instance can give user info.
        // Each failure throws before any plug-in call.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(encryptedID);

        if (!aco.isUserCreator() && !aco.isAdmin()) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "need to have user creation rights");
        }

        final StubHub hub = getStubHub();

        if (hub.creationTime != timestamp || !hub.objectID.equals(uuid)) {
            // instances changed since the page was loaded
            throw new WebCenterRemoteException(LoginErrorTags.SSO_SSOI_USERCONFIG_STORE_FAIL_GLOBAL_CFG_CHANGE, "page reload required");
        } else if (!StringUtils.checkForValue(req.ssoiid) || !hub.instanceIDsOrdered.contains(req.ssoiid)) {
            String msg = "ssoiid not available";
            log.log(Level.SEVERE, msg + ": " + req.ssoiid);
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, msg);
        } else {
            final SSOInstance instance = hub.idInstanceMap.get(req.ssoiid);
            if (instance instanceof SSOInstanceWithUserInfo) {

                try {
                    return cp.execInContext(new ContextPoviderBean.InContextExec<SSOUserInfo>() {
                        @Override
                        public SSOUserInfo exec(AppContext ctx) throws Exception {
                            return ((SSOInstanceWithUserInfo) instance).getUserInfo(hub.newMgr(req.ssoiid, ctx), req);
                        }
                    });
                } catch (WebCenterRemoteException e) {
                    throw e;
                } catch (Exception e) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                }

            } else {
                String msg = "sso instance does not support user info";
                log.log(Level.SEVERE, msg + ": " + req.ssoiid);
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, msg);
            }
        }
    }

    /**
     * Only prepares the environment; callers must still call setupWebCenterContext and release
     * connections in a finally, as every caller here does.
     */
    private EjbSetup createEjbSetup() throws Exception {
        EjbSetup setupUtil = new EjbSetup();
        setupUtil.setupEnvironment();
        return setupUtil;
    }

    @WCRUser
    @Override
    public SSOSystemConfig getSystemSettings(String encryptedID) {
        // A new config is filled from the stored profile defaults. loadLocal returning false is
        // logged and the object is returned anyway, so missing keys keep the values
        // SSOSystemConfig has on construction.
        SSOSystemConfig out = new SSOSystemConfig();

        // missing keys are expected on the first load
        if (!profileDefaultBean.loadLocal(out)) {
            log.info("Some keys where missing in the DB, could be first load");
        }

        return out;
    }

    @WCRAdmin
    @Override
    public void saveSystemSettings(String encryptedID, SSOSystemConfig config) {
        // Stored through the profile default bean; the hub is not reloaded.
        profileDefaultBean.saveLocal(config);
    }

    @Override
    public void cleanup(final int age, final AtomicBoolean running) throws WebCenterRemoteException {
        // Delegates the age to the service inside a context. Failures are only logged and never
        // rethrown, so a failed cleanup does not stop the caller.
        try {
            cp.execInContext(new ContextPoviderBean.InContextExec<Object>() {
                @Override
                public Object exec(AppContext ctx) throws Exception {
                    ssoManagerService.cleanup(age);
                    return null;
                }
            });
        } catch (Exception e) {
            log.log(Level.SEVERE, "issue during cleanup", e);
        }
    }

    @Override
    public String getLoggingName() {
        // Name under which this Cleanable identifies itself.
        return "sso";
    }
}
