/*
 * Base for providers that link to a cloud service: it builds the connection settings form, stores
 * the service token encrypted and checks that the service answers. getConfigXHTML decrypts the
 * stored token, runs a live check without logout, picks template fields by licence and adds the
 * subclass's fields. processConfigForm encrypts a new token, merges the subclass's form results
 * and writes them back into the connection data. testConnection optionally calls the subclass's
 * logout URL and then does a GET on its service URL. That GET goes through validateCloudURL, which
 * admits only hosts with a configured suffix.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.CloudColorLicense;
import com.dorviza.webcenter.cache.CloudConnectionLicense;
import com.dorviza.webcenter.cache.CloudConvertLicense;
import com.dorviza.webcenter.cache.CloudOpenIDConnectLicense;
import com.dorviza.webcenter.cache.CloudPackshotsLicense;
import com.dorviza.webcenter.cache.CloudUsageTrackingLicense;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.oauth.OAuthRegistryBean;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.dam.AbstractDAMProvider;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMDocumentUpload;
import com.dorviza.webcenter.src.dam.DAMDocumentUploadResult;
import com.dorviza.webcenter.src.dam.DAMProviderUtils;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.websocket.EskoCloudClientNegotiation;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public abstract class EskoCloudImpl extends AbstractDAMProvider {
    private static final long serialVersionUID = 2649080559873292292L;
    private final Logger _logger = LogMgr.getLogger(EskoCloudImpl.class.getName());
    
    public static final String PROVIDER = "EskoCloud";
    public static final String CLOUD_TOKEN = "cloud_token";
    public static final String STATUS = "status";
    public static final String LAST_OK_CONNECTION = "last_successful_connection";
    public static final String LAST_FAILED_CONNECTION = "last_failed_connection";
    public static final String SERVICE_NAME_KEY = "cloud_service";
    public static final String LOGOUT_PATH = "/session/my/logout";
    
    /**
     * Status codes; getConfigXHTML writes them into the STATUS template field as the strings "0",
     * "1" and "2".
     */
    public class ConnectionStatus {
        public static final short NA = 0, SUCCESS = 1, FAILED = 2;
    }
    
    /**
     * Holds the config template that the constructor registers; getConfigXHTML renders it by the
     * same "ConfigTemplate" name, so both names must stay in step.
     */
    private DAMProviderUtils utils =  new DAMProviderUtils();   

    public EskoCloudImpl() {
        utils.addTemplate("ConfigTemplate", "cloud_config.xml", EskoCloudImpl.class);
    }
    
    @Override
    public Optional<DAMDocumentUploadResult> doUpload(AppContext ctx, DAMDocumentUpload documentToUpload) throws Exception {
        // Uploads are not supported by this provider, so every call yields an empty result.
        return Optional.empty();
    }

    @Override
    public String getConfigXHTML() throws Exception {
        // With no connection, getConnectionProperties gives empty properties, so there is no token
        // and the status is NA.
        return getConfigXHTML(null);
    }
    
    @Override
    public String getConfigXHTML(DAMConnection damConn) throws Exception {
        Properties connProps = getConnectionProperties(damConn);
        String cloudToken = (String) connProps.get(CLOUD_TOKEN);
        // Tokens are stored encrypted with ProfileDefaultDB.hash; the form and the live check need
        // the plain value.
        String tokenDecrypted = cloudToken != null ? Encryption.decrypt(cloudToken, ProfileDefaultDB.hash) : null;
        Properties templateProps = new Properties();
        if (tokenDecrypted != null) addProperty(templateProps, CLOUD_TOKEN, tokenDecrypted);
        // Only a non-null token can get past the first test, and a null connection has no stored
        // token, so damConn.getUrl() is never reached with a null connection.
        if (tokenDecrypted != null && StringUtils.checkForValue(damConn.getUrl())) {
            try {
                Properties data = DAMProviderUtils.readData(damConn.getData());
                addProperty(data, CLOUD_TOKEN, tokenDecrypted);
                OAuthRegistryBean oAuthRegistryBean = LocalBeanFinder.find(OAuthRegistryBean.class);
                // The logout flag is false so rendering the form never ends the session. SUCCESS
                // needs both a null reachability result and a null OAuth registration status;
                // anything else is FAILED.
                if (testConnection(damConn.getUrl(), data, false) == null
                        && oAuthRegistryBean.getRegistrationStatus(damConn) == null) {
                    addProperty(templateProps, STATUS, new Integer(ConnectionStatus.SUCCESS).toString());
                } else {
                    addProperty(templateProps, STATUS, new Integer(ConnectionStatus.FAILED).toString());
                }
            } catch (Exception e) {
                // Any error during the check, including a failed lookup of the registry bean,
                // shows as FAILED instead of breaking the form.
                addProperty(templateProps, STATUS, new Integer(ConnectionStatus.FAILED).toString());
            }
        } else {
            addProperty(templateProps, STATUS, new Integer(ConnectionStatus.NA).toString());
        }
        addProperty(templateProps, LAST_OK_CONNECTION, (String) connProps.get(LAST_OK_CONNECTION));
        addProperty(templateProps, LAST_FAILED_CONNECTION, (String) connProps.get(LAST_FAILED_CONNECTION));

        // Each licensed block sets SERVICE_NAME_KEY again, so the order of these checks decides
        // which service name the template gets when several licences hold.
        if (CloudPackshotsLicense.hasLicense()) {
            addProperty(templateProps, "packshots_repository_id", "");
            addProperty(templateProps, "packshots_workspace_name", "");
            addProperty(templateProps, SERVICE_NAME_KEY, "packshots");
        }
        if (CloudConvertLicense.hasLicense()) {
            addProperty(templateProps, "convert_repository_id", "");
            addProperty(templateProps, "convert_workspace_name", "");
            addProperty(templateProps, SERVICE_NAME_KEY, "s2convert");
        }
        if (CloudUsageTrackingLicense.hasLicense()) {
            addProperty(templateProps, SERVICE_NAME_KEY, "usage-tracking");
        }
        if (CloudOpenIDConnectLicense.hasLicense()) {
            addProperty(templateProps, SERVICE_NAME_KEY, EskoCloudOpenIDConnectService.SERVICE_NAME);
        }

        if (CloudConnectionLicense.hasLicense()) {
            addProperty(templateProps, "archiving_equipment", "");
            addProperty(templateProps, "archive_repository_id", "");
            addProperty(templateProps, SERVICE_NAME_KEY, "archiving");
        } else if (CloudColorLicense.hasBasicLicense()) {
            addProperty(templateProps, SERVICE_NAME_KEY, "color");
        }

        // Properties.putAll overwrites, so subclass values win over the licence-based ones; for
        // example, the OpenID Connect subclass always leaves "openid-connect" as the service name.
        templateProps.putAll(getTemplateProperties(damConn, connProps));
        
        return utils.getTemplateXHTML("ConfigTemplate", templateProps);
    }
    
    /**
     * The stored properties of the connection; empty when there is no connection yet.
     */
    protected Properties getConnectionProperties(DAMConnection damConn) {
        return damConn != null ? DAMProviderUtils.readData(damConn.getData()) : new Properties();
    }

    /**
     * Returns the fields that only the concrete service adds to the form.
     */
    protected abstract Properties getTemplateProperties(DAMConnection damConn, Properties connProps);
    /**
     * URL probed by testConnection; returning null skips the probe and counts as success.
     */
    protected abstract String getServiceURL(String cloudURL, Properties props);

    @Override
    public DAMConnection processConfigForm(Properties props, DAMConnection damConn) throws Exception {
        // Merges into the existing stored data rather than replacing it, so keys the form does not
        // send are kept.
        Properties connprops = DAMProviderUtils.readData(damConn.getData());
        String token = getRequestProperty(props, CLOUD_TOKEN);
        // A blank token field keeps the token already stored, so users need not re-enter it on
        // every save.
        if (StringUtils.checkForValue(token)) {
            String tokenEncrypted = Encryption.encrypt(token, ProfileDefaultDB.hash);
            connprops.put(CLOUD_TOKEN, tokenEncrypted);
        }
        // Subclass results go in last and override any stored key with the same name.
        connprops.putAll(processConfigFormImpl(props, damConn));
        damConn.setData(DAMProviderUtils.writeData(connprops));
        return damConn;
    }

    public abstract Properties processConfigFormImpl(Properties props, DAMConnection damConn);
    
    /**
     * Returns null on success, or otherwise a message key or text. A call without a URL, or
     * without a CLOUD_TOKEN entry in props, fails at once without any request. The token in props
     * must be plain text.
     */
    protected String testConnection(String cloudURL, Properties props, boolean doLogout) {
        if (cloudURL != null && props.containsKey(CLOUD_TOKEN)) {
            // Logout runs before the probe when requested. Its status is only logged and its
            // errors are swallowed, so it can never change the result.
            if (doLogout) getLogoutURL(cloudURL, props).ifPresent(url -> {
                try {
                    HttpGet get = new HttpGet(validateCloudURL(url));
                    String token = getRequestProperty(props, CLOUD_TOKEN);
                    EskoCloudClientNegotiation.setEskoCloudHeaders(get, token);
                    get.addHeader("Accept", "application/json");
                    try (CloseableHttpClient client = HttpClients.createDefault();
                            CloseableHttpResponse response = client.execute(get)) {
                        _logger.log(Level.FINE, String.format("%s request returned: %d", url, response.getStatusLine()
                                .getStatusCode()));
                    }                    
                } catch (Exception e) {
                    if (_logger.isLoggable(Level.FINE)) _logger.log(Level.SEVERE, "EskoCloudImpl::testConnection (logout)", e);
                }
            });
            String url = getServiceURL(cloudURL, props);
            // The token is taken again from props for the probe.
            if (url != null) return verifyCloudReachability(url, getRequestProperty(props, CLOUD_TOKEN));
        } else {
            return "DAMCONNECTION_ESKO_CLOUD_INVALIDTOKENORURL";
        }
        return null;
    }
    
    protected abstract Optional<String> getLogoutURL(String cloudURL, Properties props);

    /**
     * Returns null only for HTTP 200. Any other status returns its code and reason phrase, and
     * transport errors map to message keys.
     */
    protected String verifyCloudReachability(String url, String token) {
        // Rejected URLs, which are malformed, not http(s) or on a host that is not allowed, are
        // never requested.
        try {
            url = validateCloudURL(url);
        } catch (URISyntaxException | IllegalArgumentException e) {
            _logger.log(Level.SEVERE, "EskoCloudImpl::verifyCloudReachability", e);
            return "DAMCONNECTION_ESKO_CLOUD_INVALIDTOKENORURL";
        }
        
        HttpGet get = new HttpGet(url);
        EskoCloudClientNegotiation.setEskoCloudHeaders(get, token);
        get.addHeader("Accept", "application/json");

        try (CloseableHttpClient client = HttpClients.createDefault();
                CloseableHttpResponse response = client.execute(get)) {
            // The body is read and discarded so the response is fully consumed before it is
            // closed.
            EntityUtils.consumeQuietly(response.getEntity());

            if (response.getStatusLine().getStatusCode() == 200) {
                return null;
            } else {
                return "Unexpected status code received: " + response.getStatusLine().getStatusCode() + " reason: "
                        + response.getStatusLine().getReasonPhrase();
            }
        } catch (ClientProtocolException e) {
            _logger.log(Level.SEVERE, "EskoCloudImpl::verifyCloudReachability", e);
            return "DAMCONNECTION_ESKO_CLOUD_NO_PROTOCOL";
        } catch (UnknownHostException e) {
            _logger.log(Level.SEVERE, "EskoCloudImpl::verifyCloudReachability", e);
            return "DAMCONNECTION_ESKO_CLOUD_HOST_NOT_FOUND";
        } catch (IOException e) {
            _logger.log(Level.SEVERE, "EskoCloudImpl::verifyCloudReachability", e);
            return "DAMCONNECTION_ESKO_CLOUD_COULDNOTCONNECT";
        }
    }

    /**
     * The DAMProvider form: a test without a saved connection.
     */
    @Override
    public String testConnection(String eskoCloudURL, Properties props) throws Exception {
        // The cast selects the overload that takes a connection, with null meaning there is no
        // saved connection.
        return testConnection(eskoCloudURL, props, (DAMConnection) null);
    }

    /**
     * propsToUse is the caller's props object, so a token taken from the stored connection is
     * added, decrypted, to the caller's properties.
     */
    public String testConnection(String eskoCloudURL, Properties props, DAMConnection damConnection) throws Exception {
        String actualURL = eskoCloudURL;
        Properties propsToUse = props;

        String cloudToken = getRequestProperty(props, CLOUD_TOKEN);

        // A token typed in the request takes precedence; the stored one is used only when the
        // request has none.
        if (!StringUtils.checkForValue(cloudToken) && damConnection != null) {
            Properties connProps = DAMProviderUtils.readData(damConnection.getData());

            cloudToken = getRequestProperty(connProps, CLOUD_TOKEN);
            addProperty(propsToUse, CLOUD_TOKEN, cloudToken != null ? Encryption.decrypt(cloudToken, ProfileDefaultDB.hash) : null);
        }

        // Unlike getConfigXHTML, an explicit test also logs the session out first.
        String error = testConnection(actualURL, propsToUse, true);
        if (error != null) return error;
        // Without a saved connection there is no OAuth registration to check, so reachability
        // alone decides the result.
        if (damConnection == null) return null;

        OAuthRegistryBean oAuthRegistryBean = LocalBeanFinder.find(OAuthRegistryBean.class);
        // The registry is refreshed before its status is read so the result reflects the token
        // just tested.
        oAuthRegistryBean.refresh(damConnection);
        return oAuthRegistryBean.getRegistrationStatus(damConnection);
    }

    @Override
    public String generateDownloadUrl(DAMConnection damConn, String externalDocumentId) {
        // This provider offers no downloads, ROMD, video or thumbnail features; these methods all
        // return null.
        return null;
    }

    @Override
    public String getROMDFromDAMSystem(DAMConnection damConn, String externalDocumentId) throws Exception {
        return null;
    }

    @Override
    public String getViewerVideoData(DAMConnection damConn, String externalDocId, boolean useProxyServlet) {
        return getViewerVideoData(damConn, externalDocId, null, useProxyServlet);
    }

    public String getViewerVideoData(DAMConnection damConn, String externalDocId, String docVerId, boolean useProxyServlet) {
        return null;
    }

    @Override
    public String getVideoUrlForMime(DAMConnection damConn, String json) {
        return null;
    }

    @Override
    public String getVideoFrameUrlForPage(DAMConnection damConnection, String dataJson) {
        return null;
    }

    @Override
    public String getVideoFrameUrlForTime(DAMConnection damConnection, String externalDocId, String time) {
        return null;
    }

    @Override
    public String transformThumbnailURL(DAMConnection damConnection, String originalThumbnailURL) {
        return null;
    }

    @Override
    protected String getName() {
        return PROVIDER;
    }
    
    // Accepts only http(s) URLs whose host ends with one of the configured allowed suffixes; drops the fragment
    private static String validateCloudURL(String url) throws URISyntaxException {
        // The IllegalArgumentException thrown here is caught by verifyCloudReachability and
        // becomes the invalid-token-or-URL key.
        if (!StringUtils.checkForValue(url)) {
            throw new IllegalArgumentException("Cloud URL is null or empty");
        }

        URI uri = new URI(url);
        String scheme = uri.getScheme();

        if (scheme == null || (!scheme.equalsIgnoreCase("https") && !scheme.equalsIgnoreCase("http"))) {
            throw new IllegalArgumentException("Cloud URL must use HTTP or HTTPS scheme: " + url);
        }

        String host = uri.getHost();

        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("Provided URL does not have a valid host: " + url);
        }

        // This is a plain string suffix match: host "proxy.a.test" passes with suffix ".a.test",
        // while "proxy.a.test.evil" does not.
        AppConfig.getInstance().getS2AllowedHostSuffixes().stream()
            .filter(suffix -> host.endsWith(suffix))
            .findAny()
            .orElseThrow(() -> new IllegalArgumentException("Provided URL does not target an allowed Esko Cloud host: " + host));

        URI validated = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), uri.getQuery(), null);
        return validated.toString();
    }
}
