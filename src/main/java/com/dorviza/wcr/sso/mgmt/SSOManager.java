package com.dorviza.wcr.sso.mgmt;

import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithUserConf;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserInfo;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.User;
import com.valvonex.wc.ejb.ErrorTag;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.CheckForNull;

public interface SSOManager {
    /**
     * Name under which this bean is bound for lookup.
     */
    String JNDI_NAME = "webcenter/ejb/SSOManager";

    /**
     * @return List of Pair<SS0 instance configurations, is instance enabled e.g. accessible for others in case object
     *         can edited in admin GUI>
     */
    List<Pair<SSOInstanceConfigRecord, Boolean>> listInstaces(String tenantUserId);

    /**
     * Replaces the configurations of the given tenant with the supplied records.
     */
    void updateConfigurations(String tenantUserId, List<SSOInstanceConfigRecord> configs);

    /**
     * Returns processed configuration read only object for the SSO instance
     *
     * @return configuration read only object or null in case of no such named configuration exists
     */
    SSOInstanceConfigRecord getInstanceConfig(String tenantUserId, String instanceName);

    /**
     * Lists the SSO instances enabled to authentication user
     *
     * @return instance id, instance operation name, has user configuration (boolean)
     */
    List<Triplet<String, String, Boolean>> listEnabledSSOs();

    /**
     * @return Map of plugin ID to plugin name of all used plugins
     */
    Map<String, String> listSSOPlugins(String tenantUserId, boolean allUserIds);

    /**
     * Returns configuration xhtml
     *
     * @return configuration xhtml (and configuration read only object in case i was found) or null
     */
    Pair<SSOInstanceConfigRecord, String> getInstanceConfigXHTML(String tenantUserId,
            String plugId);

    /**
     * @return error message or null if everything went ok
     */
    String processInstanceConfig(String tenantUserId, String plugId,
            SSOHttpRequest req);

    /**
     * The returned package carries a timestamp and UUID. processUserConfig and getUserInfo take
     * parameters of the same types.
     */
    UserConfigPackage getUserConfigXHTML(String tenantUserId, SSOInstanceWithUserConf.ConfRole confRole,
            String plugId, String loggedUser);

    /**
     * @param req
     *            request containing parameters
     * @param tenantUserId
     *            current tenant managing user
     * @return List of triplets <String parameter name, Boolean value for defaultAllow, ErrorTag error tag>
     */
    List<Triplet<String, Boolean, ErrorTag>> processUserConfig(String tenantUserId,
            SSOInstanceWithUserConf.ConfRole confRole, String plugId, long timeStamp, UUID uuId,
            SSOHttpRequest req);

    /**
     * Takes the same timestamp and UUID kinds as processUserConfig, plus the request holding the
     * parameters.
     */
    SSOUserInfo getUserInfo(String plugId, long timeStamp, UUID uuId,
            SSOHttpRequest req);

    /**
     * Gets (system) settings read only object for configured connection (e.g. access to system settings)
     * @return (system) settings read only object or null in case of no such configured connectionexists
     */
    SSOSystemConfig getSystemSettings(String tenantUserId);

    /**
     * Counterpart of getSystemSettings for the same tenant.
     */
    void saveSystemSettings(String tenantUserId, SSOSystemConfig config);

    boolean userIsAllowedToUsePassAuth(String localAddress, User user, boolean throwException);

    boolean hasAuthenticatingURL(User user);

    String getAuthenticatingUrl(User user, String url);

    /**
     * Whether an enabled SSO instance validates access tokens (the sign-in a forwarded approval
     * link gives a user with no account).
     */
    boolean hasEnabledTokenSSOs();

    //
    // HELPER CLASSES TO TRANSPORT DATA TO CLIENT
    //

    public static final class UserConfigTansport implements Serializable {
        /**
         * Changing this breaks deserialization of previously serialized transports.
         */
        private static final long serialVersionUID = -7639897500093641193L;

        public final String id;
        public final String name;
        public final String xhtml;
        /**
         * Null is a third state distinct from false. Readers must handle it before unboxing, or
         * they get a NullPointerException.
         */
        @CheckForNull
        public final Boolean allow;
        public final boolean defaultAllow;
        public final boolean providesUserInfo;

        public UserConfigTansport(String id, String name, String xhtml, Boolean allow, boolean defaultAllow,
                boolean providesUserInfo) {
            this.id = id;
            this.name = name;
            this.xhtml = xhtml;
            this.allow = allow;
            this.defaultAllow = defaultAllow;
            this.providesUserInfo = providesUserInfo;
        }
    }

    public static final class UserConfigPackage implements Serializable {
        /**
         * Changing this breaks deserialization of previously serialized packages.
         */
        private static final long serialVersionUID = 3934784046307759545L;

        public final long timestap;
        public final UUID uuid;
        public final User user;
        public final boolean canOnlyUseBasicAuth;
        /**
         * Unlike the other fields this one is not final and may be changed after construction.
         */
        public boolean isAllowPmChange;
        public final List<UserConfigTansport> userConfigs;

        public UserConfigPackage(long timestap, UUID uuid, User user, boolean isAllowPmChange,
                List<UserConfigTansport> userConfigs, boolean onlyBasicPasswordAuthentication) {
            this.timestap = timestap;
            this.uuid = uuid;
            this.user = user;
            // The last constructor argument lands here. Note that isAllowPmChange comes before
            // userConfigs in the parameter list.
            this.canOnlyUseBasicAuth = onlyBasicPasswordAuthentication;
            this.isAllowPmChange = isAllowPmChange;
            // Wraps without copying, so changes to the caller's list stay visible. A null list
            // throws NullPointerException here.
            this.userConfigs = Collections.unmodifiableList(userConfigs);
        }
    }
}
