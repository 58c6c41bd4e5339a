package com.dorviza.webcenter.oauth;

import com.dorviza.util.StringUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.annotation.Nullable;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * The object representing the connector registration registered in MyPlace.
 * Used for assigning and verifying the OAuth2 / OpenID client id.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientRegistration implements Serializable {

    private static final int CLIENT_ID_LEN = 24;
    private static final int SECRET_LEN = 96;
    private static final int ENDPOINT_RND_LEN = 16;

    /**
     * generated
     */
    private static final long serialVersionUID = -7429100798665918943L;

    /**
     * This will hold the configuration that will be shown to and send to the user
     */
    private Config config;

    /**
     * This will hold the endpoints for direct OAuth2 calls.
     */
    private Endpoints endpoints;

    /**
     * This will hold the token used for communication with the cloud
     */
    @JsonIgnore
    private String cloudToken;

    /**
     * The URL used for registration.
     */
    @JsonIgnore
    private String registerURL;

    /**
     * All associated connection ids with the registration, so that the can be cleaned up
     * when the registration is removed.
     */
    @JsonIgnore
    private Set<String> connectionIds;

    /**
     * The random HmacSHA256 key used for signing.
     */
    @JsonIgnore
    private SecretKey secretKey;

    /**
     * The ids of the associated connections that are marked primary.
     */
    @JsonIgnore
    private Set<String> primaryConnectionIds = new ConcurrentSkipListSet<>();

    /**
     * The repository id of the cloud account, fetched once.
     */
    @JsonIgnore
    private String repoId;

    /**
     * Ctor. will generate a random secretKey to be used in the JWT communication.
     */
    public ClientRegistration() {
        connectionIds = new ConcurrentSkipListSet<>();
        secretKey = new SecretKeySpec(randomKey(SECRET_LEN).getBytes(StandardCharsets.UTF_8), "HmacSHA256");
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Endpoints getEndpoints() {
        return endpoints;
    }

    public void setEndpoints(Endpoints endpoints) {
        this.endpoints = endpoints;
    }

    public String getCloudToken() {
        return cloudToken;
    }

    public void setCloudToken(String cloudToken) {
        this.cloudToken = cloudToken;
    }

    public String getRegisterURL() {
        return registerURL;
    }

    public void setRegisterURL(String registerURL) {
        this.registerURL = registerURL;
    }

    public Set<String> getConnectionIds() {
        return connectionIds;
    }

    public void setConnectionIds(Set<String> connectionIds) {
        this.connectionIds = connectionIds;
    }

    public SecretKey getSecretKey() {
        return secretKey;
    }

    public void addPrimary(String connectionId) {
        primaryConnectionIds.add(connectionId);
    }

    public void removePrimary(String connectionId) {
        primaryConnectionIds.remove(connectionId);
    }

    /**
     * @return true when one of the associated connections is primary
     */
    public boolean isPrimary() {
        return !primaryConnectionIds.isEmpty();
    }

    public Optional<String> getRepoId() {
        return Optional.ofNullable(repoId);
    }

    public void setRepoId(String repoId) {
        this.repoId = repoId;
    }

    /**
     * The configuration that is shown / sent to the user.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Config implements Serializable {

        /**
         * generated
         */
        private static final long serialVersionUID = 1742436750800849876L;

        @JsonProperty("client_id")
        private String clientId;

        @JsonProperty("client_secret")
        private String clientSecret;

        private String endpoint;

        private String scope;

        @JsonProperty("prefix-oauthprpl")
        private Boolean prefixOAuthPRPL;

        public Config() {
        }

        public Config(String endpoint) {
            clientId = randomKey(CLIENT_ID_LEN);
            clientSecret = randomKey(SECRET_LEN);
            this.endpoint = endpoint + "/" + randomKey(ENDPOINT_RND_LEN);
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public String getClientSecret() {
            return clientSecret;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public String getScope() {
            return scope;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public Boolean getPrefixOAuthPRPL() {
            return prefixOAuthPRPL;
        }

        public void setPrefixOAuthPRPL(Boolean prefixOAuthPRPL) {
            this.prefixOAuthPRPL = prefixOAuthPRPL;
        }
    }

    /**
     * The endpoints we will receive when making a register call.
     * Only init and login are kept.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Endpoints implements Serializable {

        /**
         * generated
         */
        private static final long serialVersionUID = 818473078224116418L;

        private String initiate;
        private String login;

        public Endpoints() {
        }

        public String getInitiate() {
            return initiate;
        }

        public void setInitiate(String initiate) {
            this.initiate = initiate;
        }

        public String getLogin() {
            return login;
        }

        public void setLogin(String login) {
            this.login = login;
        }
    }

    /**
     * Used to generate the client id and secrets. secrets are composed of basic randoms like 0-9 and a-zA-Z
     *
     * @param len the length of the key
     *
     * @return the key
     */
    private static String randomKey(int len) {
        SecureRandom random;

        try {
            random = SecureRandom.getInstanceStrong();
        } catch (NoSuchAlgorithmException e) {
            random = new SecureRandom();
        }

        return RandomStringUtils.random(len, 0, 0, true, true, null, random);
    }

    /**
     * Given a service and path we convert the service from token-api to the given service.
     *
     * @param servicename the servicename to access
     * @param path        the path
     *
     * @throws WebCenterRemoteException when URL is invalid
     * @return the URL
     */
    public String getTargetURL(String servicename, @Nullable String path) {


        try {

            StringBuilder url = new StringBuilder();

            URL baseURL = new URL(this.getRegisterURL());

            url.append(baseURL.getProtocol()).append("://");
            url.append(baseURL.getHost().replace(OAuthConstants.TOKEN_API, servicename));

            int port = baseURL.getPort();
            if (port != -1 && port != 80 && port != 443) {
                // we never append the default ports (80 / 443)
                url.append(":").append(port);
            }

            if (StringUtils.checkForValue(path)) {
                url.append(path);
            }

            return url.toString();
        } catch (MalformedURLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }
}
