/*
 * Keeps an in-memory registry of OAuth clients, one per cloud client ID, each shared by one or
 * more eligible DAM connections, and uses it to check access tokens and build userinfo JSON. At
 * startup every eligible connection is registered: a held registration is reused, a client the
 * cloud already holds under a known ID is joined, and otherwise a new client is registered.
 * Connection-level failures put the connection ID in a retry set, which a retry timer works
 * through; a refresh timer re-checks every held client against the cloud. Each client is also
 * posted to a bridge endpoint keyed by its repo ID and the current host URL. Revoked tokens sit in
 * a cache for 30 minutes.
 */
package com.dorviza.webcenter.oauth;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.httputil.GenericHttp;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionDB;
import com.dorviza.webcenter.src.dam.DAMProviderUtils;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.websocket.EskoCloudClientNegotiation;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import jakarta.annotation.Nullable;
import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.annotation.Resource;
import jakarta.ejb.DependsOn;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Remote;
import jakarta.ejb.Singleton;
import jakarta.ejb.Startup;
import jakarta.ejb.Timeout;
import jakarta.ejb.Timer;
import jakarta.ejb.TimerConfig;
import jakarta.ejb.TimerService;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;

/**
 * Singleton started with the application after ProjectCenterBean. Under the READ lock any number
 * of callers and timeouts run at once, so the shared maps and sets are concurrent collections, and
 * ClientRegistration objects held in registeredClients are changed in place by register, refresh,
 * unregister and tryGetOrInitializeRepoId.
 */
@Startup
@Singleton(name = "OAuthRegistry")
@LocalBean
@Remote(OAuthRegistry.class)
@TransactionManagement(TransactionManagementType.BEAN)
@DependsOn("ProjectCenterBean")
@Lock(LockType.READ)
public class OAuthRegistryBean implements OAuthRegistry {

    private static final long REFRESH_INTERVAL = 15 * 60 * 1000; // 15 minutes
    private static final long RETRY_INTERVAL = 2 * 60 * 1000; // 2 minutes
    /**
     * Provider names a DAM connection must have to be registered; the list also filters the
     * database load in getDAMConnections.
     */
    private static final List<String> OAUTH_ELIGIBLE = List.of("EskoCloud-OpenID-Connect");
    /**
     * Group name always placed first in the groups claim of the userinfo JSON, ahead of the user's
     * own groups.
     */
    private static final String WCR_RULEBOOK_USERS_GROUP = "wcr_rulebook_users";
    /**
     * Kept as each timer's info so startTimer can find a running timer of a kind and timeout can
     * dispatch on it; ALL is only a request to start both kinds and is never stored on a timer.
     */
    private enum TimerType { ALL, REFRESH, RETRY }

    private final Logger logger = LogMgr.getLogger(OAuthRegistry.class);
    private final ObjectMapper mapper = new ObjectMapper();
    // client ID -> client registration
    private final ConcurrentHashMap<String, ClientRegistration> registeredClients = new ConcurrentHashMap<>();
    /**
     * IDs of DAM connections whose registration failed with a ConnectException root cause; the
     * RETRY timer drains it and cancels itself once it is empty.
     */
    private final ConcurrentSkipListSet<String> retryConnections = new ConcurrentSkipListSet<>();
    /**
     * Token string to expiry date. An entry exists only after revokeToken loads it, and Guava
     * evicts it 30 minutes after that write whatever the stored date is, so a revocation lasts 30
     * minutes.
     */
    LoadingCache<String, Date> revokedTokens = CacheBuilder.newBuilder()
        .expireAfterWrite(30, TimeUnit.MINUTES)
        .build(new CacheLoader<String, Date>() {
            @Override
            public Date load(String key) {
                try {
                    // Only a non-empty expiration claim is used; an empty one falls through to the
                    // default below.
                    Optional<String> expirationClaim = Optional.of(OAuthUtil.claimFromToken(key, Claims.EXPIRATION)).filter(c -> !c.isEmpty());
                    if (expirationClaim.isPresent()) {
                        // The claim is read as epoch seconds. For example, a value 600 seconds
                        // ahead of now yields that instant, while a value already past falls
                        // through to now plus 30 minutes.
                        Long expiration = Long.valueOf(expirationClaim.get());
                        if (Instant.now().getEpochSecond() < expiration) {
                            // The effective lifespan is limited by the expireAfterWrite above anyway.
                            return Date.from(Instant.ofEpochSecond(expiration));
                        }
                    }
                } catch (NumberFormatException ex) {
                    // claim was not a valid date
                    logger.log(Level.WARNING, "unexpected exception when parsing expiration for token", ex);
                }

                // Used when the claim is missing, empty, already past or not a number.
                return Date.from(Instant.now().plus(30, ChronoUnit.MINUTES));
            }
        });

    /*
    This map represents the already initialized DAM Connections of OAuth type.

    Key: RepoId
    Value: hostUrl used for successful registration with Bridge.
     */
    private final ConcurrentHashMap<String, String> initializedBridges = new ConcurrentHashMap<>();

    /**
     * Host URL last used for bridge registration; null or blank makes registerAgainstBridge read
     * WC_HOST_URL again and store the result here.
     */
    @Nullable
    private String cachedHostNameForBridgeRegistration = null;

    /*
    This strategy is used:
    To retry requests with statusCode 503 or 599, up to 3 times with a doubling interval.
     */
    private final ServiceUnavailableRetryStrategy serviceUnavailStrat = new ServiceUnavailableRetryStrategy() {
        // Status codes that trigger a retry; any other status, including other 5xx codes, is
        // handed straight to the response handlers.
        private final Set<Integer> retryableErrorCodes = new HashSet<>(Arrays.asList(
            503,
            599
        ));

        private final long retryInterval = 7500;
        private final int maxRetries = 3;
        // Per-thread, so concurrent requests sharing this strategy each keep the count from their
        // own last retryRequest call for getRetryInterval.
        private final ThreadLocal<Integer> lastExecutionCount = new ThreadLocal<>();

        public boolean retryRequest(final HttpResponse response, final int executionCount, final HttpContext context) {
            lastExecutionCount.set(executionCount);
            final int statusCode = response.getStatusLine().getStatusCode();
            // HttpClient passes 1 for the first response, so counts 1 to 3 retry and the fourth
            // 503 or 599 in a row ends the loop.
            final boolean retry = retryableErrorCodes.contains(statusCode) && executionCount <= maxRetries;

            if (retry) {
                logger.severe(() -> String.format("Service Unavailable - StatusCode: %d, Attempt#: %d/%d", statusCode, executionCount - 1, maxRetries));
            }

            return retry;
        }

        public long getRetryInterval() {
            // HttpClient calls this on the request's own thread right after retryRequest, so the
            // count stored there gives each request 15000 ms, then 30000 ms, then 60000 ms.
            return retryInterval << lastExecutionCount.get();
        }
    };

    @Inject
    private AppContext ctx;

    @Inject
    private UserDB userDB;

    @Resource
    private TimerService timerService;

    @PostConstruct
    public void startup() {
        logger.info("OAuth Client Registry starting up..");

        // Loads only connections whose provider is in OAUTH_ELIGIBLE; canRegister then also
        // requires a URL and a stored cloud token.
        List<DAMConnection> damConnections = getDAMConnections();
        damConnections.stream()
            .filter(p -> canRegister(p))
            .forEach(p -> {
                try {
                    // A failure here is caught per connection, so one bad connection does not stop
                    // the others or the bean's startup.
                    register(p);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Unable to register DAM Connection " + p.getObjectID() + " for OAuth.", ex);

                    // Only connection failures are retried; other errors are logged and the
                    // connection stays unregistered until update is called for it.
                    if (ExceptionUtils.getRootCause(ex) instanceof ConnectException) {
                        retryConnections.add(p.getObjectID());
                    }
                }
            });

        // Runs after the loop so the timers see the filled registeredClients and retryConnections;
        // a timer kind whose set is empty is not created.
        startTimer(TimerType.ALL);
    }

    @PreDestroy
    public void shutdown() {
        logger.info("OAuth Client Registry shutting down..");
        // Cancels every timer of this bean, both REFRESH and RETRY.
        timerService.getTimers().stream().forEach(t -> t.cancel());
    }

    /**
     * Creates an interval timer of the given kind only when there is work for it and none of that
     * kind is already running, so repeated calls never stack timers. The first firing comes one
     * interval after creation.
     */
    private void startTimer(TimerType timerType) {
        switch (timerType) {
            case ALL:
                startTimer(TimerType.REFRESH);
                startTimer(TimerType.RETRY);
                break;

            case REFRESH: {
                if (!registeredClients.isEmpty()
                    && !timerService.getTimers().stream().anyMatch(p -> timerType.equals(p.getInfo()))) {
    
                    // Timers are non-persistent, so none survive a restart; startup creates them
                    // again from the state it rebuilds.
                    timerService.createIntervalTimer(REFRESH_INTERVAL, REFRESH_INTERVAL,
                        new TimerConfig(timerType, false));
                }
                break;
            }

            case RETRY: {
                if (!retryConnections.isEmpty()
                    && !timerService.getTimers().stream().anyMatch(p -> timerType.equals(p.getInfo()))) {
    
                    timerService.createIntervalTimer(RETRY_INTERVAL, RETRY_INTERVAL,
                        new TimerConfig(timerType, false));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Clearing the cached host forces a fresh WC_HOST_URL read; because initializedBridges still
     * holds the old host per repo ID, the comparison in registerAgainstBridge fails and every held
     * client is posted again with the new host.
     */
    public void onHostNameChange() {
        this.cachedHostNameForBridgeRegistration = null;
        registeredClients.values().forEach(this::registerAgainstBridge);
    }

    /**
     * Posts the client's repo ID and the current host to the bridge endpoint and records the pair
     * in initializedBridges on success. It returns quietly when the feature flag is off, the repo
     * ID cannot be found, or the host URL cannot be parsed; every exception is logged and not
     * rethrown, so register and refresh carry on regardless of the bridge.
     */
    private void registerAgainstBridge(ClientRegistration clientRegistration) {
        if (!ProfileDefaultFeatureFlags.WC_S2_WCR_BRIDGE_AVAILABLE.value()) {
            return;
        }

        final String damConnectionsJoined = String.join(", ", clientRegistration.getConnectionIds());
        // Fetches the repo ID from the cloud on first use and stores it on the registration; if
        // that fails it is fetched again on the next call.
        final Optional<String> repoIdOpt = tryGetOrInitializeRepoId(clientRegistration);

        if (repoIdOpt.isEmpty()) {
            logger.log(Level.SEVERE, "Unable to initialize Bridge due to missing repoId for DAM Connections " + damConnectionsJoined);
            return;
        }
        
        String repoId = repoIdOpt.get();

        try {
            String hostUrl = cachedHostNameForBridgeRegistration;
            // Only the first call after startup or onHostNameChange reads the database; later
            // calls use the cached value.
            if (!StringUtils.checkForValue(hostUrl)) {
                hostUrl = getHostURL();
                cachedHostNameForBridgeRegistration = hostUrl;
            }

            /*
            If the bridge contains an identical registration for the currently established repoId, skip registering on Bridge.
             */
            String lastRegistered = initializedBridges.get(repoId);

            // Skips the network call when this repo ID was already registered with exactly this
            // host URL.
            if (lastRegistered != null && lastRegistered.equals(hostUrl)) {
                return;
            }

            Optional<RegistrationInput> inputOpt = constructRegistrationInput(hostUrl);

            if (inputOpt.isEmpty()) {
                logger.log(Level.SEVERE, "Could not parse hostUrl %s during bridge registration".formatted(hostUrl));
                return;
            }

            RegistrationInput input = inputOpt.get();

            // Uses the "wcr" service host in the same domain as the registration URL, with the
            // repo ID as the query string.
            String bridgeUrl = constructS2Url(clientRegistration.getRegisterURL(),
                "wcr", "/wcr_bridge/REGISTRATION", "repoid=" + repoId, null);

            HttpPost post = new HttpPost(bridgeUrl);
            EskoCloudClientNegotiation.setEskoCloudHeaders(post, clientRegistration.getCloudToken());
            post.setHeader("Content-Type", "application/json");

            post.setEntity(new StringEntity(GSONProvider.gson.toJson(input, input.getClass()), StandardCharsets.UTF_8));

            // Only status 200 counts as success; the strategy retries 503 and 599 before giving
            // up.
            GenericHttp.doRequest(post, List.of(new GenericHttp.StatusCodeHandler<>(200, reader -> "")),
                serviceUnavailStrat);
            logger.log(Level.INFO, "Successfully registered %s on Bridge for repo %s (DAM connections: %s)"
                .formatted(hostUrl, repoId, damConnectionsJoined));

            /*
            Upon success, update the map accordingly.
             */
            initializedBridges.put(repoId, hostUrl);

        } catch (Exception e) {
            logger.log(Level.SEVERE,
                "Unexpected exception while initializing Bridge for DAM Connections " + damConnectionsJoined,
                e);
        }
    }

    /**
     * Splits the host URL into what the bridge needs: the host with its port if one is given, the
     * scheme, and the first non-empty path segment as the instance. For example, scheme "https",
     * authority "h:8443" and path "/center/x" give url "h:8443", scheme "https", instance
     * "center". A missing scheme, host or path segment, or a URL that does not parse, yields
     * empty.
     */
    private Optional<RegistrationInput> constructRegistrationInput(@Nullable String hostUrl) {
        Optional<String> hostOpt = StringUtils.optionalValue(hostUrl);

        if (hostOpt.isEmpty()) {
            return Optional.empty();
        }

        URI toParse;
        try {
            toParse = new URI(hostOpt.get());
        } catch (URISyntaxException e) {
            return Optional.empty();
        }

        Optional<String> scheme = StringUtils.optionalValue(toParse.getScheme());
        Optional<String> host = StringUtils.optionalValue(toParse.getHost());
        final int port = toParse.getPort();
        // URI.getPort returns -1 when no port is given, and then the host is used alone.
        if (port != -1) {
            host = host.map(u -> u + ":" + port);
        }
        Optional<String> path = StringUtils.optionalValue(toParse.getPath())
            .flatMap(u -> Arrays.stream(u.split("/")).filter(s -> !s.isEmpty()).findFirst());

        if (scheme.isEmpty() || host.isEmpty() || path.isEmpty()) {
            return Optional.empty();
        }

        RegistrationInput input = new RegistrationInput(host.get(), scheme.get(), path.get());
        return Optional.of(input);
    }

    /**
     * Serialised with Gson as the bridge request body; the field names become the JSON keys.
     */
    private record RegistrationInput(String url, String scheme, String instance) {}

    /**
     * Registers one connection in one of three ways: a local registration that already holds its
     * ID is reused; a cloud client whose ID is already held locally is joined by adding this
     * connection ID; otherwise a new client is registered on the cloud and stored. Every error is
     * wrapped with its cause kept, so callers can still test the root cause for ConnectException.
     */
    private void register(DAMConnection damConn) {
        try {
            String registerURL = getRegisterURL(damConn);
            String cloudToken = getCloudToken(damConn);
            Optional<ClientRegistration> existing = getRegistrationByDAMConnection(damConn.getObjectID());

            // Registration URL and token are resolved first, so a connection with a malformed URL
            // or undecryptable token fails here even if it is already registered.
            if (existing.isPresent()) {
                // make sure the existing registration is also registered on the Bridge
                registerAgainstBridge(existing.get());
                updatePrimaryStatus(existing.get(), damConn);
                return;
            }

            Optional<ClientRegistration> existingRegOnCloud = ClientRegistrationUtil.doGETRegister(registerURL,
                cloudToken, mapper, serviceUnavailStrat);

            // A cloud client whose ID is not held locally is not adopted; a new one is registered
            // in the else branch instead.
            if (existingRegOnCloud.isPresent() && registeredClients.containsKey(existingRegOnCloud.get().getConfig().getClientId())) {
                ClientRegistration clientRegistration = registeredClients.get(existingRegOnCloud.get().getConfig().getClientId());
                clientRegistration.getConnectionIds().add(damConn.getObjectID());
                updatePrimaryStatus(clientRegistration, damConn);
            } else {
                ClientRegistration newReg = ClientRegistrationUtil.doPOSTRegister(damConn.getObjectID(), registerURL,
                    cloudToken, getHostURL(), mapper, serviceUnavailStrat);
                registerAgainstBridge(newReg);
                updatePrimaryStatus(newReg, damConn);
                // Stored only after the bridge post and primary flag, so lookups find the client
                // in its final state.
                registeredClients.put(newReg.getConfig().getClientId(), newReg);
            }

        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "OAuthRegistry::register", ex);
        }
    }

    /**
     * Keeps the registration's set of primary connections in step with the connection's current
     * primary flag, which getPrimaryRegistrationIfAny uses to pick a client.
     */
    private void updatePrimaryStatus(ClientRegistration registration, DAMConnection damConn) {
        if (damConn.isPrimary()) {
            registration.addPrimary(damConn.getObjectID());
        } else {
            registration.removePrimary(damConn.getObjectID());
        }
    }

    private Optional<String> tryGetOrInitializeRepoId(ClientRegistration clientRegistration) {
        return clientRegistration.getRepoId()
            .or(() -> {
                Optional<String> repoId = getRepoIdOpt(clientRegistration);
                /*
                The clientRegistration object will be updated here which also updates the cached version in map of clients.
                 */
                repoId.ifPresent(clientRegistration::setRepoId);
                return repoId;
            });
    }

    private record RepoIdResponse(String repoid) {}

    /**
     * Turns any failure of getRepoID into an empty result after logging it with the connection
     * IDs.
     */
    private Optional<String> getRepoIdOpt(ClientRegistration clientRegistration) {
        try {
            String repoId = getRepoID(clientRegistration);
            return Optional.of(repoId);
        } catch (Exception ex) {
            final String connectionIds = String.join(", ", clientRegistration.getConnectionIds());
            logger.log(Level.SEVERE, "Unable to retrieve repo id for DAM Connections " + connectionIds, ex);
            return Optional.empty();
        }
    }

    /**
     * Calls the "iam" service in the cloud domain of the registration URL with the client's cloud
     * token and reads the "repoid" field of the JSON reply; a null or blank value is thrown as an
     * error rather than returned.
     */
    private String getRepoID(ClientRegistration clientRegistration) throws Exception {
        String url = constructS2Url(clientRegistration.getRegisterURL(), "iam",
            "/rest/iam/getCurrentUserInfo", null, null);
        HttpGet get = new HttpGet(url);
        EskoCloudClientNegotiation.setEskoCloudHeaders(get, clientRegistration.getCloudToken());

        String repoId = GenericHttp.doRequest(get, List.of(new GenericHttp.StatusCodeHandler<>(200,
            reader -> {
                final RepoIdResponse repoIdResponse = GSONProvider.gson.fromJson(reader, RepoIdResponse.class);
                return repoIdResponse.repoid();
            })), serviceUnavailStrat);

        if (!StringUtils.checkForValue(repoId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Response contained no repoId");
        }

        return repoId;
    }

    /**
     * Handles a changed DAM connection. An eligible one is re-registered, after dropping its old
     * registration if its token changed; an ineligible one is unregistered. Errors are logged, not
     * thrown, and connection failures queue the connection for the retry timer.
     */
    public void update(DAMConnection damConn) {
        try {
            if (canRegister(damConn)) {
                // 1) unregister if needed - in case the cloud token has changed
                /*
                If the new cloudToken is not requal to the old one, unregister from old and register with new cloudToken.
                 */
                getRegistrationByDAMConnection(damConn.getObjectID()).ifPresent(c -> {
                    String newCloudToken = getCloudToken(damConn);

                    // Without this step the connection would be found under its old registration
                    // and keep the old token's client.
                    if (!c.getCloudToken().equals(newCloudToken)) {
                        unregister(damConn);
                    }
                });

                // 2) register
                register(damConn);
            } else {
                // 1) unregister if needed - in case we revoked the cloud token
                unregister(damConn);
            }

            // A first registration may have just been added, so the refresh timer is started if
            // not already running.
            startTimer(TimerType.REFRESH);

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Unable to update OAuth registration for DAM Connection " + damConn.getObjectID() + ".", ex);

            if (ExceptionUtils.getRootCause(ex) instanceof ConnectException) {
                retryConnections.add(damConn.getObjectID());
                startTimer(TimerType.RETRY);
            }
        }
    }

    public void unregister(DAMConnection damConn) {
        unregister(damConn.getObjectID());
    }

    /**
     * Also drops the ID from the retry set so the retry timer does not register it again. A
     * registration left with no connection IDs is removed from the map; one still shared by other
     * connections stays.
     */
    private void unregister(String damConnId) {
        retryConnections.remove(damConnId);

        getRegistrationByDAMConnection(damConnId).ifPresent(c -> {
            c.getConnectionIds().remove(damConnId);
            c.removePrimary(damConnId);
            if (c.getConnectionIds().isEmpty()) {
                registeredClients.remove(c.getConfig().getClientId());
            }
        });
    }

    /**
     * Values starting with "http" in any case are treated as endpoint URLs; anything else is
     * looked up as a client ID. Null comes back when nothing matches.
     */
    public ClientRegistration getRegistration(String clientIdOrEndpoint) {
        if (org.apache.commons.lang3.StringUtils.startsWithIgnoreCase(clientIdOrEndpoint, "http")) {
            return getRegistrationByEndpoint(clientIdOrEndpoint).orElse(null);
        }

        return registeredClients.get(clientIdOrEndpoint);
    }

    @WCRUser
    public ClientRegistration getRegistration() {
        return this.getPrimaryRegistrationIfAny()
            .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                "Trying to create OIDC session, but no OIDC client was registered"));
    }

    /**
     * Prefers a client marked primary; otherwise falls back to any client. ConcurrentHashMap has
     * no defined order, so which client wins among several candidates is not fixed.
     */
    public Optional<ClientRegistration> getPrimaryRegistrationIfAny() {
        final Collection<ClientRegistration> allClients = registeredClients.values();
        return allClients.stream()
            .filter(ClientRegistration::isPrimary)
            .findFirst()
            .or(() -> allClients.stream()
                .findFirst());
    }

    /**
     * A connection ID is held by at most one registration, since register only adds it after
     * finding none and refresh moves IDs together with removing the old entry.
     */
    public Optional<ClientRegistration> getRegistrationByDAMConnection(String damConnId) {
        return registeredClients.values().stream()
            .filter(p -> p.getConnectionIds().contains(damConnId))
            .findAny();
    }

    private Optional<ClientRegistration> getRegistrationByEndpoint(String endpoint) {
        // Keeps the part after "/oauth/idp"; for ".../oauth/idp/abc" that is "/abc", matched
        // against the end of each client endpoint. Without that marker indexOf gives -1, and the
        // suffix starts at index 9 of the endpoint.
        String serverKey = endpoint.substring(endpoint.indexOf("/oauth/idp") + "/oauth/idp".length());
        return registeredClients.values().stream()
            .filter(p -> p.getConfig().getEndpoint().endsWith(serverKey))
            .findAny();
    }

    /**
     * Returns the token's subject only when the token is not revoked, its audience names a held
     * client, and it passes that client's issuer, audience, type and signature checks; every other
     * case gives null.
     */
    public String getUserId(String accessToken) {
        try {
            if (isTokenRevoked(accessToken)) {
                return null;
            }
            return Optional.of(OAuthUtil.claimFromToken(accessToken, "aud")) // get audience claim
                .map(registeredClients::get) // find ClientRegistration based on audience claim
                .map(client -> Jwts.parser()
                    .requireIssuer(client.getConfig().getEndpoint()) // require the endpoint to be the issuer
                    .requireAudience(client.getConfig().getClientId()) // require the clientId to be the audience
                    .require("token_type", "access_token") // reject if this JWT is not an accesstoken
                    .verifyWith(client.getSecretKey()) // check it with the shared secret
                    .build()
                    .parseSignedClaims(accessToken)
                    .getPayload()
                    .getSubject() // return the subject, i.e. the identifier of the user
                )
                .orElse(null); // if either step failed, just return null
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "unexpected exception getting user", ex);
            return null;
        }
    }

    /**
     * Builds userinfo JSON for a token checked against the client found by endpoint. Null comes
     * back when no client matches, the token fails the checks, the user is not in the database,
     * the scope lacks "openid", or anything throws.
     */
    public String getUserInfoJson(String endpoint, String accessToken) {
        try {
            Optional<ClientRegistration> client = getRegistrationByEndpoint(endpoint);

            if (client.isEmpty())
                return null;

            Claims claims = Jwts.parser()
                .requireIssuer(client.get().getConfig().getEndpoint()) // require the endpoint to be the issuer
                .requireAudience(client.get().getConfig().getClientId()) // require the clientId to be the audience
                .require("token_type", "access_token") // reject if this JWT is not an accesstoken
                .verifyWith(client.get().getSecretKey()) // check it with the shared secret
                .build()
                .parseSignedClaims(accessToken)
                .getPayload();
            String subject = claims.getSubject();
            User user = loadUser(subject);
            String scope = claims.get("scope", String.class);
            // Copied into an ArrayList because the parsed scopes are added to below.
            List<String> scopes = new ArrayList<>(OAuthUtil.parseScopes(scope));

            if (user == null || !scopes.contains("openid")) {
                return null;
            }

            // The profile-type scopes are added whatever the token asked for, so name, name parts
            // and email go out whenever the user has them. For scope "openid groups" the list
            // becomes openid, groups, profile, email, name, family_name, given_name, and the JSON
            // gets sub, groups and the non-blank user fields.
            if (!scopes.contains("profile"))
                scopes.add("profile");
            if (!scopes.contains("email"))
                scopes.add("email");
            if (!scopes.contains("name"))
                scopes.add("name");
            if (!scopes.contains("family_name"))
                scopes.add("family_name");
            if (!scopes.contains("given_name"))
                scopes.add("given_name");

            ObjectNode json = mapper.createObjectNode();
            json.put("sub", subject);
            scopes.stream().forEach(s -> {
                // "openid" and "profile" have no case here and add no key; "sub" is always written
                // above.
                switch (s) {
                    case "name": {
                        String value = user.getFullName();
                        if (StringUtils.checkForValue(value))
                            json.put("name", value);
                        break;
                    }
                    case "family_name": {
                        String value = user.getLastName();
                        if (StringUtils.checkForValue(value))
                            json.put("family_name", value);
                        break;
                    }
                    case "given_name": {
                        String value = user.getFirstName();
                        if (StringUtils.checkForValue(value))
                            json.put("given_name", value);
                        break;
                    }
                    case "email": {
                        String value = user.getEmail();
                        if (StringUtils.checkForValue(value))
                            json.put("email", value);
                        break;
                    }
                    case "groups": {
                        json.set("groups", createGroupsClaim(user));
                        break;
                    }
                    case "https://claims.esko.cloud/fusion": {
                        json.set("https://claims.esko.cloud/fusion", createDefaultFusionClaim());
                        break;
                    }
                }
            });

            return mapper.writeValueAsString(json);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "unexpected exception building userinfo json", ex);
            return null;
        }
    }

    /**
     * Loading the key stores the token with its expiry date; an ExecutionException from the loader
     * is ignored, so the token stays unrevoked in that case.
     */
    public void revokeToken(String token) {
        try {
            this.revokedTokens.get(token);
        } catch (ExecutionException ex) {
            // ignore
        }
    }

    public boolean isTokenRevoked(String token) {
        // Reads through asMap so the check never loads an entry; only tokens passed to revokeToken
        // within the last 30 minutes count.
        return this.revokedTokens.asMap().containsKey(token);
    }

    /**
     * Reconciles one held client with what the cloud reports under its token and then re-posts the
     * winner to the bridge. By Java precedence the first condition is "no cloud client, or (a
     * different ID and not held locally)"; a different ID that is held locally takes the second
     * branch, and the same ID keeps the existing object.
     */
    public void refresh(ClientRegistration existingClientRegistration) {
        Optional<ClientRegistration> registrationOnCloud = ClientRegistrationUtil.doGETRegister(existingClientRegistration.getRegisterURL(),
            existingClientRegistration.getCloudToken(),
            mapper, serviceUnavailStrat);

        ClientRegistration updatedRegistration;

        // When the cloud has no client, or one not held locally, a new one is registered under any
        // one connection ID, all connection IDs are carried over, and the old entry is replaced.
        // The put comes before the remove.
        if (registrationOnCloud.isEmpty()
            || !registrationOnCloud.get().getConfig().getClientId().equals(existingClientRegistration.getConfig().getClientId())
            && !registeredClients.containsKey(registrationOnCloud.get().getConfig().getClientId())) {
            updatedRegistration = ClientRegistrationUtil.doPOSTRegister(
                existingClientRegistration.getConnectionIds().stream().findAny().get(),
                existingClientRegistration.getRegisterURL(),
                existingClientRegistration.getCloudToken(),
                getHostURL(),
                mapper, serviceUnavailStrat);

            updatedRegistration.getConnectionIds().addAll(existingClientRegistration.getConnectionIds());
            registeredClients.put(updatedRegistration.getConfig().getClientId(), updatedRegistration);
            registeredClients.remove(existingClientRegistration.getConfig().getClientId());

        } else if (!registrationOnCloud.get().getConfig().getClientId().equals(existingClientRegistration.getConfig().getClientId())) {
            // The connections merge into the client already held under the cloud's ID, and the old
            // entry is dropped.
            updatedRegistration = registeredClients.get(registrationOnCloud.get().getConfig().getClientId());
            updatedRegistration.getConnectionIds().addAll(existingClientRegistration.getConnectionIds());
            registeredClients.remove(existingClientRegistration.getConfig().getClientId());
        } else {
            updatedRegistration = existingClientRegistration;
        }

        registerAgainstBridge(updatedRegistration);
    }

    /**
     * Does nothing when the connection has no registration.
     */
    public void refresh(DAMConnection damConnection) {
        getRegistrationByDAMConnection(damConnection.getObjectID()).ifPresent(this::refresh);
    }

    /**
     * Returns a message key for the first problem found, or null when the connection is ineligible
     * or its registration is fine. With the bridge flag off, a held registration counts as fine.
     */
    @Nullable
    public String getRegistrationStatus(DAMConnection damConnection) {
        if (!canRegister(damConnection)) {
            return null;
        }

        Optional<ClientRegistration> registration = getRegistrationByDAMConnection(damConnection.getObjectID());

        if (registration.isEmpty()) {
            return "DAMCONNECTION_ESKO_CLOUD_OAUTH_REGISTRATION_FAILED";
        } else if (!ProfileDefaultFeatureFlags.WC_S2_WCR_BRIDGE_AVAILABLE.value()) {
            return null;
        }

        Optional<String> repoId = registration.get().getRepoId();

        if (repoId.isEmpty()) {
            return "DAMCONNECTION_ESKO_CLOUD_UNABLE_TO_FETCH_REPOID";
        }

        // Reads WC_HOST_URL fresh rather than using the cached host, so after a host change the
        // status shows a failure until the bridge is re-posted with the new host.
        String hostUrl = getHostURL();
        String knownRegistration = initializedBridges.get(repoId.get());
        if (!StringUtils.equals(hostUrl, knownRegistration)) {
            return "DAMCONNECTION_ESKO_CLOUD_BRIDGE_REGISTRATION_FAILED";
        }

        return null;
    }

    /**
     * Runs both timer kinds; any other info cancels the timer.
     */
    @Timeout
    public void timeout(Timer timer) {
        switch ((TimerType) timer.getInfo()) {
            case REFRESH: {
                // The refresh timer stops itself once the last client is gone; update or the retry
                // timer starts it again.
                if (registeredClients.isEmpty()) {
                    timer.cancel();
                } else {
                    // refresh may put and remove map entries during this loop; ConcurrentHashMap's
                    // weakly consistent iterator allows this without a
                    // ConcurrentModificationException.
                    for (ClientRegistration clientReg : registeredClients.values()) {
                        // 1) get existing registration
                        refresh(clientReg);
                    }
                }
                break;
            }
            case RETRY: {
                // Returning true drops the ID: registered, connection deleted (load gives null),
                // or failed with a non-connection error after logging. Only another
                // ConnectException keeps it for the next run.
                retryConnections.removeIf(p -> {
                    try {
                        DAMConnection damConn = getDAMConnection(p);
                        if (damConn != null) {
                            register(damConn);
                        }
                    } catch (Exception ex) {
                        if (ExceptionUtils.getRootCause(ex) instanceof ConnectException) {
                            return false;
                        }

                        logger.log(Level.SEVERE, "Unable to register DAM Connection " + p + " for OAuth.", ex);
                    }

                    return true;
                });

                // A connection registered here may be the first client, so the refresh timer is
                // started unless one already runs.
                startTimer(TimerType.REFRESH);
                // Checked after removeIf, so the timer ends on the run that clears the last ID.
                if (retryConnections.isEmpty()) {
                    timer.cancel();
                }
                break;
            }
            default:
                timer.cancel();
                break;
        }
    }

    /**
     * Database errors are wrapped with UNKNOWNSQLEXCEPTION_TAG, all others with UNKNOWN_EXCEPTION.
     */
    private List<DAMConnection> getDAMConnections() {
        return EjbSetup.withContext(ctx -> {
            try {
                ArrayList<DAMConnection> damConnections = new ArrayList<>();
                DAMConnectionDB damConnectionDB = new DAMConnectionDB();
                damConnectionDB.loadList(ctx, damConnections, OAUTH_ELIGIBLE);
                return damConnections;

            } catch (SQLException ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        });
    }

    /**
     * Returns null when no connection with this ID exists, which the retry timer treats as done.
     */
    private DAMConnection getDAMConnection(String damConnId) {
        return EjbSetup.withContext(ctx -> {
            try {
                DAMConnectionDB damConnectionDB = new DAMConnectionDB();
                DAMConnection damConnection = new DAMConnection();

                if (!damConnectionDB.load(ctx, damConnId, damConnection)) {
                    return null;
                }
                return damConnection;

            } catch (SQLException ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        });
    }

    /**
     * Reads WC_HOST_URL and strips one trailing slash, so a value ending "/wc/" becomes "/wc"; a
     * value ending "//" keeps one slash.
     */
    public String getHostURL() {
        return EjbSetup.withContext(ctx -> {
            try {
                ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
                String hostURL = profileDefaultDB.loadKey(ctx, "WC_HOST_URL");
                if (hostURL.endsWith("/"))
                    hostURL = hostURL.substring(0, hostURL.length() - 1);
                return hostURL;

            } catch (SQLException ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        });
    }

    /**
     * Gives the "token-api" registration URL in the connection's cloud domain.
     */
    private String getRegisterURL(DAMConnection damConn) throws URISyntaxException {
        return constructS2Url(damConn.getUrl(), "token-api", "/api/v1/oauth/register", null, null);
    }

    /**
     * Swaps the first label of the cloud URL's host for a service name and sets the path, query
     * and fragment. For authority "abc.region.cloud" and service "wcr" the host becomes
     * "wcr.region.cloud". The authority must contain a dot, otherwise substring(-1) throws. The
     * multi-argument URI constructor quotes characters that are illegal in each part.
     */
    private String constructS2Url(String someCloudUrl, String service, String path, @Nullable String query,
                                  @Nullable String fragment)
        throws URISyntaxException {
        URI baseURI = new URI(someCloudUrl);
        String base = service + baseURI.getAuthority().substring(baseURI.getAuthority().indexOf("."));
        URI url = new URI(baseURI.getScheme(), base, path, query, fragment);
        return url.toString();
    }

    /*
     * Get the Cloud Enterprise token configured with the DAM Connection from the Properties
     */
    private String getCloudToken(DAMConnection damConn) {
        try {
            // The token is kept encrypted under the "cloud_token" property in the connection's
            // data and is decrypted on every call.
            Properties damConnProps = DAMProviderUtils.readData(damConn.getData());
            String encryptedToken = damConnProps.getProperty("cloud_token");
            return Encryption.decrypt(encryptedToken, ProfileDefaultDB.hash);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "OAuthRegistry::getCloudToken", ex);
        }
    }

    /**
     * True only for a non-blank URL, an eligible provider and a non-blank "cloud_token" property;
     * the token is not decrypted here.
     */
    private boolean canRegister(DAMConnection damConn) {
        if (StringUtils.checkForValue(damConn.getUrl()) && OAUTH_ELIGIBLE.contains(damConn.getProvider())) {
            Properties damConnProps = DAMProviderUtils.readData(damConn.getData());
            return StringUtils.checkForValue(damConnProps.getProperty("cloud_token"));
        } else {
            return false;
        }
    }

    /** The header the cloud names its caller in, on the calls back it makes. */
    public static final String CALLER_ID_HEADER = "EskoCloud-CallerId";

    /**
     * Builds {"fusion": true, "callback": {"headers": {CALLER_ID_HEADER: true}}} for the fusion
     * scope of the userinfo JSON.
     */
    private ObjectNode createDefaultFusionClaim() {
        ObjectNode headers = mapper.createObjectNode();
        headers.put(CALLER_ID_HEADER, true);
        ObjectNode callback = mapper.createObjectNode();
        callback.set("headers", headers);
        ObjectNode fusion = mapper.createObjectNode();
        fusion.put("fusion", true);
        fusion.set("callback", callback);
        return fusion;
    }

    /**
     * Returns null rather than throwing when no user has this ID, which getUserInfoJson treats as
     * a rejected token.
     */
    private User loadUser(String userId) throws SQLException {
        User base = new User();
        userDB.load(ctx, userId, base);
        return base.isLoaded() ? base : null;
    }

    /**
     * The fixed group always comes first, followed by the names of the user's groups in load
     * order; a user already in that group gets it listed twice.
     */
    private ArrayNode createGroupsClaim(User user) {
        return WebCenterRemoteException.wrap(() -> {
            final ArrayNode groupsArray = mapper.createArrayNode();

            /*
             * Rulebook access is restricted to users who are in the wcr_rulebook_users group.
             * This code will add the group to the JWT token under "groups" group claim
             */
            groupsArray.add(WCR_RULEBOOK_USERS_GROUP);

            Vector<Group> groupsList = userDB.loadGroupList(ctx, user.getId());

            for (Group group : groupsList) {
                groupsArray.add(group.getName());
            }
            return groupsArray;
        });
    }
}
