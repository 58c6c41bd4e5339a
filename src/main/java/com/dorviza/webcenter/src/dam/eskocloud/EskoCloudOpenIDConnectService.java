/*
 * Concrete provider for the OpenID Connect service, reached through the "proxy" host of the
 * configured cloud domain. Reachability is checked at /session/my/info, and an explicit test logs
 * out through the shared logout path first. Saving the form sends its own GET to the info URL,
 * retrying on 503 and 599 with growing waits. It stores no extra properties, and each connection
 * lifecycle change is reported through its own event type.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECOpenIDConnectConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECOpenIDConnectConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECOpenIDConnectConnectionDeletedEvent;
import com.dorviza.webcenter.httputil.GenericHttp;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMProviderUtils;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.websocket.EskoCloudClientNegotiation;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;

public class EskoCloudOpenIDConnectService extends EskoCloudImpl {
    private static final Logger logger = LogMgr.getLogger(EskoCloudOpenIDConnectService.class);
    private static final long serialVersionUID = 1L;
    public static final String SERVICE_NAME = "openid-connect";
        
    /**
     * A single strategy instance serves every request made through this service object. It retries
     * only status 503 or 599, and at most three times, so a request gets up to four attempts.
     */
    private final ServiceUnavailableRetryStrategy serviceUnavailStrat = new ServiceUnavailableRetryStrategy() {
        private final Set<Integer> retryableErrorCodes = new HashSet<>(Arrays.asList(503, 599));
        private final long retryInterval = 7500;
        private final int maxRetries = 3;
        // Per-thread storage keeps concurrent requests from reading each other's attempt counts in
        // getRetryInterval.
        private final ThreadLocal<Integer> lastExecutionCount = new ThreadLocal<>();
        
        @Override
        public boolean retryRequest(HttpResponse response, int executionCount, HttpContext context) {
            lastExecutionCount.set(executionCount);
            int statusCode = response.getStatusLine().getStatusCode();
            // The attempt number printed is the execution count minus one, so the first failed
            // response logs "0/3".
            String errMsg = String.format("Service Unavailable - StatusCode: %d, Attempt#: %d/%d", statusCode, executionCount - 1, maxRetries);
            // Once the count passes three, no further retry happens, whatever the status.
            if (executionCount > maxRetries) {
                logger.log(Level.SEVERE, errMsg);
                return false;
            }
            if (retryableErrorCodes.contains(statusCode)) {
                logger.log(Level.SEVERE, errMsg);
                return true;
            }
            return false;
        }
        
        @Override
        public long getRetryInterval() {
            // Called on the request's own thread right after retryRequest, so the count stored
            // there gives each request 15000, 30000, then 60000 ms.
            return retryInterval << lastExecutionCount.get();
        }
    };
        
    @Override
    protected Properties getTemplateProperties(DAMConnection damConn, Properties connProps) {
        Properties templateProps = new Properties();
        // The service name is always "openid-connect", and it overrides whatever the licence
        // checks in the base class chose.
        addProperty(templateProps, SERVICE_NAME_KEY, SERVICE_NAME);
        return templateProps;
    }
    
    @Override
    protected String getServiceURL(String cloudURL, Properties properties) {
        // The properties are not used; only the cloud URL decides the probe address.
        return getCloudURL(cloudURL, "/session/my/info");
    }
       
    @Override
    protected Optional<String> getLogoutURL(String cloudURL, Properties props) {
        return Optional.of(getCloudURL(cloudURL, LOGOUT_PATH));
    }
    
    // Replaces the first host label of the cloud URL with "proxy" and sets the given path
    private String getCloudURL(String cloudURL, String path) {
        try {
            URI baseURI = new URI(cloudURL);
            String tokenAuthority = "proxy" + baseURI.getAuthority().substring(baseURI.getAuthority().indexOf("."));
            URI registerURI = new URI(baseURI.getScheme(), tokenAuthority, path, null, null);
            return registerURI.toString();
        } catch (URISyntaxException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
    
    // Accepts only http(s) URLs whose host ends with one of the configured allowed suffixes
    private static String checkCloudHost(String url) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || (!scheme.equalsIgnoreCase("https") && !scheme.equalsIgnoreCase("http"))
                    || host == null || host.isEmpty()
                    || AppConfig.getInstance().getS2AllowedHostSuffixes().stream().noneMatch(host::endsWith)) {
                throw new IllegalArgumentException("Provided URL does not target an allowed Esko Cloud host: " + url);
            }
            return url;
        } catch (URISyntaxException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
    
    @Override
    public Properties processConfigFormImpl(Properties props, DAMConnection damConn) {
        // Always returned empty, so the base processConfigForm merges nothing from here; this
        // method only performs the service check.
        Properties eskoCloudProps  = new Properties();
        String cloudToken = getRequestProperty(props, CLOUD_TOKEN);
        // commons-lang3 isBlank treats a whitespace-only token as missing, so the stored token is
        // decrypted and used instead.
        if (StringUtils.isBlank(cloudToken) && damConn.getData() != null) {
            try {
                cloudToken = Encryption.decrypt((String)DAMProviderUtils.readData(damConn.getData()).get(CLOUD_TOKEN), ProfileDefaultDB.hash);
            } catch (Exception e) {
                // Any failure to read or decrypt the stored token is reported as an I/O error.
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
            }
        }
        
        // The address comes from the connection's saved URL, not from the form properties.
        HttpGet getReq = new HttpGet(checkCloudHost(getServiceURL(damConn.getUrl(), props)));
        EskoCloudClientNegotiation.setEskoCloudHeaders(getReq, cloudToken);
        GenericHttp.doRequest(getReq,
        Arrays.asList(new GenericHttp.StatusCodeHandler<>(200, reader -> {
            return "";
        })), serviceUnavailStrat);
        
        return eskoCloudProps;
    }
    
    /**
     * Each lifecycle event uses the OpenID Connect subtype, so listeners can tell these
     * connections apart from other providers.
     */
    @Override
    public Optional<AssetManagementConnectionChangedEvent> constructChangedEvent(AppContext ctx, Operator operator,
            HistoryVersionComment comment, DAMConnection oldConn, DAMConnection newConn) {
        return Optional.of(
            new ECOpenIDConnectConnectionChangedEvent(ctx, operator, comment, oldConn, newConn)
        );
    }
    
    @Override
    public Optional<AssetManagementConnectionCreatedEvent> constructCreationEvent(AppContext ctx, Operator operator,
            DAMConnection conn) {
        return Optional.of(
            new ECOpenIDConnectConnectionCreatedEvent(ctx, operator, conn)
        );
    }
    
    @Override
    public Optional<AssetManagementConnectionDeletedEvent> constructDeletedEvent(AppContext ctx, Operator operator,
            HistoryVersionComment comment, DAMConnection conn) {
        return Optional.of(
            new ECOpenIDConnectConnectionDeletedEvent(ctx, operator, comment, conn)
        );
    }
}
