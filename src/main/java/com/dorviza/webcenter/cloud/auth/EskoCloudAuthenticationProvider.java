package com.dorviza.webcenter.cloud.auth;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.oauth.ClientRegistration;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * This factory class builds http clients that will authenticate to eskoCloudFusion. To do so it keeps a cache of user
 * sessions in memory. When a session is removed from the cache the user session is logged out.
 *
 */
public class EskoCloudAuthenticationProvider {
    private static final Logger logger = LogMgr.getLogger(EskoCloudAuthenticationProvider.class);

    /**
     * Helper key class; equality is based on the user ID only.
     */
    private static class Key {
        /**
         * Only this field takes part in equality, so one cache entry exists per user.
         */
        private final String userID;
        /**
         * Ignored by equals; the logout uses the URL from the key that first created the entry.
         */
        private final String logoutURL;

        public Key(String userID, String logoutURL) {
            this.userID = userID;
            this.logoutURL = logoutURL;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Key) {
                return Objects.equals(userID, ((Key) obj).userID);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(userID);
        }
    }

    /**
     * Static, so all provider instances share one session per user ID.
     */
    private static final Cache<Key, List<Cookie>> userSessionMap;
    static {
        // Entries expire after 10 idle minutes by default; the system property
        // "com.dorviza.wcr.eskocloudfusionusersessiontimout" overrides the count.
        userSessionMap = CacheBuilder.newBuilder()
                .removalListener(new RemovalListener<Key, List<Cookie>>() {
                    @Override
                    public void onRemoval(RemovalNotification<Key, List<Cookie>> notification) {
                        // Guava runs this on expiry, invalidation or replacement, synchronously
                        // during cache maintenance, so the logout requests delay the triggering
                        // cache access.
                        List<Cookie> cookies = notification.getValue();
                        BasicCookieStore store = new BasicCookieStore();
                        store.addCookies(cookies.toArray(new Cookie[0]));
                        try (CloseableHttpClient httpClient = HttpClientBuilder
                                .create()
                                .setDefaultCookieStore(store)
                                .build()) {
                            httpClient.execute(new HttpGet(notification.getKey().logoutURL));
                            // the logout URL is requested a second time and only that response is checked
                            HttpResponse resp = httpClient.execute(new HttpGet(notification.getKey().logoutURL));
                            int status = resp.getStatusLine().getStatusCode();
                            if (status != HttpStatus.SC_OK) {
                                // include the response entity in the log message
                                logger.log(Level.WARNING, () -> {
                                    try {
                                        return String.format("Failed to logout cloud session response code: %s details: %s",
                                                status, IOUtils.toString(resp.getEntity().getContent(), StandardCharsets.UTF_8));
                                    } catch (IOException e) {
                                        throw new RuntimeException(e);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Logout failures are logged and never propagated; the entry is gone
                            // either way.
                            logger.log(Level.SEVERE, "userSessionMap::removalListener", e);
                        }
                    }
                })
                .expireAfterAccess(Integer.getInteger("com.dorviza.wcr.eskocloudfusionusersessiontimout", 10), TimeUnit.MINUTES)
                .build();
    }

    // required properties for the client that is created to eskoCloudFusion
    private final ClientRegistration client;
    private final String userID;
    private final String hostURL; // expected prefix of the initiate redirect location

    // helper class to make authorize requests
    private static class DoAuthorizeRequest extends AuthorizeRequest {
        /**
         * Collectors.toMap throws IllegalStateException when the query repeats a parameter name.
         */
        public static DoAuthorizeRequest of(ClientRegistration client, String userID, String location) {
            try {
                Map<String, String> params = URLEncodedUtils
                        .parse(new URL(location).getQuery(), StandardCharsets.UTF_8)
                        .stream()
                        .collect(Collectors.toMap(NameValuePair::getName, NameValuePair::getValue));
                return new DoAuthorizeRequest(client, userID, params);
            } catch (MalformedURLException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
            }
        }

        protected DoAuthorizeRequest(ClientRegistration client, String userID, Map<String, String> params) {
            // Parameters absent from the query are passed on as null.
            super(client, userID, params.get("client_id"), params.get("response_type"), params.get("scope"),
                    params.get("redirect_uri"), params.get("state"), params.get("nonce"));
        }
    }

    public EskoCloudAuthenticationProvider(ClientRegistration client, String userID, String hostURL) {
        this.client = client;
        this.userID = userID;
        this.hostURL = hostURL;
    }

    /**
     * Constructs an http client with a session that is authenticated to eskoCloudFusion, reusing the cached
     * session cookies of the user when available.
     * @return authenticated http client
     */
    public CloseableHttpClient getAuthenticatedHttpClient() {
        try {
            Key key = new Key(userID, client.getTargetURL("proxy", "/session/my/logout"));
            // Concurrent calls for the same user wait for a single login. Runtime failures from it
            // arrive as UncheckedExecutionException, which is unwrapped below, and a failed load
            // caches nothing, so the next call logs in again.
            List<Cookie> cookies = userSessionMap.get(key, () -> {
                BasicCookieStore cookieStore = new BasicCookieStore();
                try (CloseableHttpClient httpClient = HttpClientBuilder
                        .create()
                        .disableRedirectHandling()
                        .setDefaultCookieStore(cookieStore)
                        .build()) {
                    authenticateClient(httpClient);
                }
                return cookieStore.getCookies();
            });
            // Each caller gets a fresh client with its own copy of the cached cookies and must
            // close it; cookies it later receives do not reach the cache.
            BasicCookieStore store = new BasicCookieStore();
            store.addCookies(cookies.toArray(new Cookie[0]));
            return HttpClientBuilder.create().setDefaultCookieStore(store).build();
        } catch (ExecutionException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } catch (UncheckedExecutionException e) {
            if (e.getCause() instanceof WebCenterRemoteException) {
                throw (WebCenterRemoteException) e.getCause();
            }
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getCause());
        }
    }

    /**
     * Authenticate the client to an eskoCloudFusion user session by performing a series of authorization code
     * grant requests.
     * @param httpClient client to set up authorized user session against
     */
    private void authenticateClient(HttpClient httpClient) {
        try {
            // The initiate request targets "/session/my/fusion";
            // we expect a redirect response with a new location that we should follow.
            String targetURI = client.getTargetURL("proxy", "/session/my/fusion");
            HttpGet initiate = new HttpGet(new InitiateRequest(client, userID, targetURI, true).getURL());
            // Accepts only a location under hostURL that contains "authorize".
            String location = validateRedirectResponse(httpClient.execute(initiate), "Initiate",
                    val -> val.contains("authorize") && val.startsWith(hostURL));

            // perform the "authorize" request that upon login redirects to the eskoCloudFusion user session page
            DoAuthorizeRequest authorizeRequest = DoAuthorizeRequest.of(client, userID, location);
            HttpResponse loginResponse = httpClient.execute(new HttpGet(authorizeRequest.getLoginRedirectURL()));
            validateRedirectResponse(loginResponse, "Login", val -> {
                if (val.startsWith("//")) { // protocol-relative location
                    try {
                        val = new URL(targetURI).getProtocol() + ":" + val;
                    } catch (MalformedURLException e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
                    }
                }
                // Exact string match; a differing trailing slash or extra query fails the login.
                return val.equals(targetURI);
            });
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    /**
     * Helper to validate that a given request response is a successful redirect to the location header value
     * @param response to be validated
     * @param requestLabel for error messages
     * @param locationValidator to validate the location value
     * @return location header value
     */
    private static String validateRedirectResponse(HttpResponse response, String requestLabel,
                                                   @Nullable Predicate<String> locationValidator) {
        int statusCode = response.getStatusLine().getStatusCode();
        // Only 303 is accepted; 302 or 307 redirects fail as well.
        if (statusCode != HttpStatus.SC_SEE_OTHER) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    String.format("Request %s expected status code 303 (See Other) but got: %s",
                            requestLabel, statusCode));
        }
        // HttpCore matches header names case-insensitively, so "Location" is found too.
        Header header = response.getFirstHeader("location");
        if (header == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    String.format("Request %s header 'Location' could not be found", requestLabel));
        }
        String location = header.getValue();
        // A null validator accepts any location.
        if (locationValidator != null) {
            if (!locationValidator.test(location)) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                        String.format("Request %s the redirect location does not match the expected location pattern",
                                requestLabel));
            }
        }
        return location;
    }
}
