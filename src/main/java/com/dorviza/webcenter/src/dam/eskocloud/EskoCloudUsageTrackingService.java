/*
 * Sends pages of usage-tracking events to an AWS Kinesis Firehose delivery stream. The stream
 * name, region and session credentials come from a registration call to the cloud usage service,
 * and they are kept until Firehose reports them expired. submitEvents drives the flow:
 * assembleEventRecords packs the events, newline-separated, into records of under 5 KB, and
 * setUsageTrackingId swaps each event's user for an id encrypted through a size- and time-bounded
 * cache. The batch result then decides which event ids count as delivered. The connection that
 * holds the service URL and the encrypted cloud token is loaded statically, reused for up to a
 * minute, and also decides whether the service counts as configured.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.kinesisfirehose.AmazonKinesisFirehose;
import com.amazonaws.services.kinesisfirehose.AmazonKinesisFirehoseClientBuilder;
import com.amazonaws.services.kinesisfirehose.model.AmazonKinesisFirehoseException;
import com.amazonaws.services.kinesisfirehose.model.PutRecordBatchRequest;
import com.amazonaws.services.kinesisfirehose.model.PutRecordBatchResponseEntry;
import com.amazonaws.services.kinesisfirehose.model.PutRecordBatchResult;
import com.amazonaws.services.kinesisfirehose.model.Record;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECUsageTrackingConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECUsageTrackingConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECUsageTrackingConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UsageTrackingKeys;
import com.dorviza.webcenter.httputil.GenericHttp;
import com.dorviza.webcenter.inttune.FeatureFlag;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionDB;
import com.dorviza.webcenter.src.dam.DAMProviderUtils;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.usagetracking.UsageTrackingData;
import com.dorviza.webcenter.websocket.EskoCloudClientNegotiation;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.protocol.HttpContext;

/**
 * Per-instance state is the usage registration, the host URL key and the user-id cache; the
 * connection lookup state is static and shared by all instances.
 */
public class EskoCloudUsageTrackingService extends EskoCloudImpl {

    private static final Logger logger = LogMgr.getLogger(EskoCloudUsageTrackingService.class.getName());

    /**
     * Service name used for configuration.
     */
    public static final String SERVICE_NAME = "usage-tracking";

    /**
     * Maximum number of user ids held in the cache.
     */
    private static final int CACHE_CAPACITY = Integer.getInteger("esko.wcr.cloud.usagetracking.id.cache.capacity", 200);

    /**
     * Number of hours before the user id is obtained again.
     */
    private static final int CACHE_EXPIRATION = Integer.getInteger("esko.wcr.cloud.usagetracking.id.cache.expiration", 2);

    /**
     * Maximum number of bytes allowed per record for kinesis submission.
     */
    private static final int MAX_RECORD_BYTES = 5 * 1024;

    /**
     * Used to separate events within a record.
     */
    private static final String NEWLINE = "\n";

    /**
     * Parses each event's stored JSON text into an object so that fields can be added before it is
     * serialised again.
     */
    private static final Gson gson = new Gson();

    /**
     * damConnection is the static cached connection, shared by every instance; it stays null until
     * the first successful load in getDAMConnection.
     */
    private static final DAMConnectionDB damConnectionDB = new DAMConnectionDB();
    private static DAMConnection damConnection = null;
    // Length of time to hold onto a connection before getting a new one
    private static final long CONNECTION_REFRESH_THRESHOLD = 60*1000;
    /**
     * Milliseconds of the last successful connection load; getDAMConnection only sets it when a
     * connection was found.
     */
    private static long lastDAMConnectionLastRefresh = 0;

    /**
     * Null until getUsageRegistration succeeds; renewUsageRegistration sets it back to null to
     * force a new registration call.
     */
    protected UsageRegistration usageRegistration = null;
    /**
     * Element 0 holds the WC_HOST_URL profile default, whose UTF-8 bytes are the key for
     * encrypting user ids; it starts empty, so the first cache load fetches it.
     */
    protected String[] hostUrl = {""};      /* used to encrypt the user id */
    /**
     * Counts cache loads since the last host URL fetch; cache hits never touch it.
     */
    private final int[] hostUrlAge = {0};   /* refresh the hostUrl each so often */
    private final int hostUrlRefreshAge = 1000; /* number of calls between refresh on hostUrl */

    /**
     * Shared by the configuration check and the registration request; it retries only on
     * service-unavailable responses.
     */
    private final ServiceUnavailableRetryStrategy retryStrategy = new ServiceUnavailableRetryStrategy() {

        // Only 503 and 599 responses are retried; any other status ends the request on the first
        // response.
        private final Set<Integer> retryableErrorCodes = new HashSet<>(Arrays.asList(HttpStatus.SC_SERVICE_UNAVAILABLE, 599));
        // Mutable and shared by every request that uses this strategy; it is reset to 7500
        // whenever a new request sees its first response.
        private long retryInterval = 7500L;
        private final int maxRetries = 3;

        @Override
        public boolean retryRequest(HttpResponse response, int executionCount, HttpContext context) {

            if (executionCount == 1) {
                retryInterval = 7500L;
            }

            int statusCode = response.getStatusLine().getStatusCode();
            // Total attempts are retries + original call, message should only display the retries.
            String errMsg = String.format("Service Unavailable - StatusCode: %d, Attempt#: %d/%d", statusCode, executionCount - 1, maxRetries);

            // executionCount includes the original call, so with maxRetries 3 the fourth response
            // stops retrying: at most three retries.
            if (executionCount > maxRetries) {
                logger.severe(errMsg);
                return false;
            }

            if (retryableErrorCodes.contains(statusCode)) {
                logger.log(Level.WARNING, errMsg);
                return true;
            }

            return false;
        }

        @Override
        public long getRetryInterval() {
            // Doubles before returning. After the reset to 7500 at execution 1, successive retries
            // wait 15000, 30000 and 60000 ms, given one call per approved retry.
            retryInterval = retryInterval * 2;
            return retryInterval;
        }
    };

    /**
     * Maps a raw user id to its encrypted form, holding at most CACHE_CAPACITY entries, each
     * dropped CACHE_EXPIRATION hours after it was written.
     */
    private final LoadingCache<String, String> usageTrackingIdCache = CacheBuilder.newBuilder()
            .maximumSize(CACHE_CAPACITY)
            .expireAfterWrite(CACHE_EXPIRATION, TimeUnit.HOURS)
            .build(
                    new CacheLoader<String, String>() {
                        @Override
                        public String load(String userId) throws Exception {

                            // Because the empty string is cached, a user looked up while the
                            // service is inactive or unconfigured stays mapped to "" until the
                            // entry expires.
                            if (!isServiceActive() || !isWcrConfigured() || !StringUtils.checkForValue(userId)) {
                                // Cache will persist an empty string but will not call the cloud.
                                return "";
                            }

                            String encryptedUserId = "";

                            try {
                                // Reuse hostUrl if under the limit, otherwise reload it.
                                if (!StringUtils.checkForValue(hostUrl[0]) || hostUrlAge[0] > hostUrlRefreshAge) {
                                    // The reload runs once the age exceeds 1000, so the host URL
                                    // is reused for 1001 cache loads after each fetch; the age
                                    // then restarts at 0.
                                    EjbSetup.withContextNoReturn(ctx -> hostUrl[0] = new ProfileDefaultDB().loadKey(ctx, "WC_HOST_URL"));
                                    hostUrlAge[0] = 0;
                                } else {
                                    hostUrlAge[0]++;
                                }

                                // The same user id always encrypts with the current host URL
                                // bytes, so a changed WC_HOST_URL only affects entries loaded
                                // after the next fetch.
                                encryptedUserId = Encryption.encrypt(userId, hostUrl[0].getBytes(StandardCharsets.UTF_8));

                            } catch (Exception e) {
                                logger.log(Level.SEVERE, "Failed to encrypt user id", e);
                                // Guava's LoadingCache.get wraps a checked exception in
                                // ExecutionException, which reaches setUsageTrackingId and then
                                // submitEvents' caller.
                                throw e;
                            }

                            // On an encryption failure the exception propagates and nothing is
                            // cached for this user.
                            return encryptedUserId;
                        }
                    });


    /**
     * Short-circuit order means the connection lookup only runs once the feature flag and the
     * opt-in are both set.
     */
    public static boolean isActive() {
        return isEnabled() && isOptedIn() && isConfigured();
    }

    /**
     * Is the Usage Tracking feature enabled.
     */
    public static boolean isEnabled() {
        return FeatureFlag.USAGE_TRACKING.value();
    }

    /**
     * Was the Usage Tracking feature opted in to.
     */
    public static boolean isOptedIn() {
        return ProfileDefaultFeatureFlags.WC_USAGE_TRACKING_OPT_IN.value();
    }

    /**
     * Has the Usage Tracking feature been configured.
     */
    private static boolean isConfigured() {
        // Any failure, including the IllegalStateException thrown when no connection exists, reads
        // as not configured.
        try {
            return getDAMConnection() != null;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean testConnection() {

        // Only the feature flag is checked here, so the connection can be tested before the opt-in
        // is set.
        if (!isEnabled()) {
            return false;
        }

        try {
            DAMConnection damConn = getDAMConnection();
            // An empty result from the inherited check counts as success; a missing connection
            // throws and is reported as false.
            String result = testConnection(damConn.getUrl(), new Properties(), damConn);
            return org.apache.commons.lang3.StringUtils.isEmpty(result);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to check service.", e);
            return false;
        }
    }

    public boolean isWcrConfigured() {
        return AppConfig.getInstance().isConfigured();
    }

    /**
     * Instance wrapper over the static check; both the cache loader and submitEvents go through
     * it.
     */
    public boolean isServiceActive() {
        return isActive();
    }

    @Override
    protected Properties getTemplateProperties(DAMConnection damConn, Properties connProps) {
        // Only the service name is passed to the template; the connection and its properties are
        // not read.
        Properties templateProps = new Properties();
        addProperty(templateProps, "cloud_service", SERVICE_NAME);
        return templateProps;
    }

    @Override
    public Properties processConfigFormImpl(Properties props, DAMConnection damConn) {

        Properties eskoCloudProps = new Properties();

        // A token typed into the form wins over the stored one; the stored token is used only when
        // the form left it blank and the connection already has data.
        String cloudToken = getRequestProperty(props, "cloud_token");

        if (org.apache.commons.lang3.StringUtils.isBlank(cloudToken) && damConn.getData() != null) {

            // A new token is not needed if we have an existing connection with the token.
            try {
                // Stored tokens are encrypted with ProfileDefaultDB.hash; any read or decrypt
                // failure surfaces as an IO exception tag.
                cloudToken = Encryption.decrypt((String) DAMProviderUtils.readData(damConn.getData()).get("cloud_token"), ProfileDefaultDB.hash);
            } catch (Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
            }
        }

        // getServiceURL rejects a URL without "//usage." before any request is made.
        HttpGet getReq = new HttpGet(getServiceURL(damConn.getUrl(), props));
        EskoCloudClientNegotiation.setEskoCloudHeaders(getReq, cloudToken);

        // A 200 maps to an empty string that is discarded: the call only proves that the URL and
        // token reach the service.
        GenericHttp.doRequest(getReq, Collections.singletonList(new GenericHttp.StatusCodeHandler<>(HttpStatus.SC_OK, reader -> "")), retryStrategy);

        // Nothing from the form is stored by this provider, so the returned properties are always
        // empty.
        return eskoCloudProps;
    }

    @Override
    protected String getServiceURL(String cloudURL, Properties properties) {
        // A URL whose host begins with "usage." passes and gets "/swagger/index.html" appended;
        // any other URL is rejected.
        if (!cloudURL.contains("//usage.")) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "URL is not for 'usage' service.");
        }

        try {
            return new URIBuilder(cloudURL + "/swagger/index.html").toString();
        } catch (URISyntaxException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to create url.", e);
        }
    }

    @Override
    protected Optional<String> getLogoutURL(String cloudURL, Properties props) {
        // String.replace swaps every "//usage." occurrence for "//proxy." before the logout path
        // is appended.
        return Optional.of(cloudURL.replace("//usage.", "//proxy.") + "/session/my/logout");
    }


    @Override
    public Optional<AssetManagementConnectionChangedEvent> constructChangedEvent(AppContext ctx,
        Operator operator, HistoryVersionComment comment, DAMConnection oldConn, DAMConnection newConn) {
        // Each of the three event factories always returns a present Optional holding the
        // usage-tracking variant of the event.
        return Optional.of(new ECUsageTrackingConnectionChangedEvent(ctx, operator, comment, oldConn, newConn));
    }

    @Override
    public Optional<AssetManagementConnectionCreatedEvent> constructCreationEvent(AppContext ctx,
            Operator operator, DAMConnection conn) {
        return Optional.of(new ECUsageTrackingConnectionCreatedEvent(ctx, operator, conn));
    }

    @Override
    public Optional<AssetManagementConnectionDeletedEvent> constructDeletedEvent(AppContext ctx,
            Operator operator,HistoryVersionComment comment, DAMConnection conn) {
        return Optional.of(new ECUsageTrackingConnectionDeletedEvent(ctx, operator, comment, conn));
    }

    /**
     * Submit a list of usage tracking events.
     */
    public List<String> submitEvents(List<UsageTrackingData> page) throws Exception {

        // Nothing is sent and no ids are returned when the service is inactive or the page is null
        // or empty.
        if (!isServiceActive() || page == null || page.isEmpty()) {
            return Collections.emptyList();
        }

        // A second attempt is made after renewing an expired usage registration.
        for (int attempt = 0; attempt < 2; attempt++) {

            try {
                // Records are rebuilt on each attempt, so after a renewal the new registration's
                // company code goes into the events.
                List<Record> records = assembleEventRecords(page);

                logger.info(String.format("Submitting %d event(s) in %d record(s).", page.size(), records.size()));

                PutRecordBatchRequest request = new PutRecordBatchRequest()
                        .withDeliveryStreamName(getUsageRegistration().getDeliveryStreamName())
                        .withRecords(records);

                // getUsageRegistration may itself make the registration HTTP call here if no
                // registration is held.
                PutRecordBatchResult result = getUsageRegistration().getAWSFirehoseClient().putRecordBatch(request);

                if (result == null || result.getRequestResponses() == null) {
                    logger.severe("Unexpected null result or responses for request:  " + request + ";  result:  " + result);
                    throw new RuntimeException("Unexpected null result or responses for request");
                }

                // Responses are matched to records by position, so any size mismatch makes the
                // per-record results unusable.
                if (result.getRequestResponses().size() != records.size()) {
                    throw new RuntimeException(String.format(
                            "Response size (%d) doesn't match records size (%d)",
                            result.getRequestResponses().size(),
                            records.size()));
                }

                if (result.getFailedPutCount() > 0) {
                    logger.warning(String.format("Failed to submit %d record(s).", result.getFailedPutCount()));
                }

                List<String> submittedSuccessfully = new ArrayList<>();

                for (int i = 0; i < records.size(); i++) {

                    // The cast holds because assembleEventRecords only adds EventRecord instances.
                    EventRecord record = (EventRecord) records.get(i);

                    PutRecordBatchResponseEntry responseEntry = result.getRequestResponses().get(i);

                    // A null error code means Firehose accepted the record, so all of its event
                    // ids count as delivered; events in failed records are only logged.
                    if (responseEntry.getErrorCode() == null) {
                        submittedSuccessfully.addAll(record.getEventIds());
                    } else {
                        logger.warning(String.format(
                                "Failed to submit record %d containing %d event(s).  Response:  %s;  Missed event ids:  %s.",
                                i, record.getEventIds().size(), responseEntry, record.getEventIds()));
                    }
                }

                return submittedSuccessfully;

            } catch (AmazonKinesisFirehoseException e) {

                // Expiry is detected only by the word "expired" in the exception text; the loop
                // then runs once more with a fresh registration.
                if (e.toString().contains("expired")) {
                    logger.info("Usage Registration is expired.");
                    renewUsageRegistration();
                } else {
                    // Any other Firehose error is rethrown without a retry.
                    throw e;
                }
            }
        }

        // Reached only when both attempts ended with an expired registration.
        throw new RuntimeException("Failed to submit events.");
    }

    /**
     * Prepare each usage event data string and package it into a kinesis firehose record for delivery.  Each
     * record holds at most 5K of event data, so each record will contain many events.
     * As the events are added to a record, we record their ids so we can delete them only upon successful delivery.
     */
    private List<Record> assembleEventRecords(List<UsageTrackingData> page) throws Exception {
        // Fetches the registration, or makes the registration call if none is held, before any
        // event is parsed.
        String companyCode = getUsageRegistration().getCompanyCode();
        List<Record> records = new ArrayList<>();
        EventRecord record = new EventRecord();

        for (int i = 0; i < page.size(); i++) {
            UsageTrackingData trackingData = page.get(i);
            JsonObject eventDataJson = gson.fromJson(trackingData.getEventData(), JsonObject.class);

            // Every event gets the registration's company code, overwriting any value already
            // stored under that key.
            eventDataJson.addProperty(UsageTrackingKeys.COMPANY_CODE.toString(), companyCode);

            setUsageTrackingId(eventDataJson);

            // The leading newline means each record's data starts with a newline and separates
            // every event from the one before.
            String eventData = NEWLINE + eventDataJson.toString();

            // Record size is measured in UTF-8 bytes, as load() encodes them. With MAX_RECORD_BYTES
            // at 5120, a record holding 5000 bytes plus a 130-byte event gives 5130 >= 5120, so the
            // current record is closed and the event starts a new one.
            if (record.getDataLength() + eventData.getBytes(StandardCharsets.UTF_8).length >= MAX_RECORD_BYTES) {
                // load() freezes the full record into its byte buffer, so the record can take no
                // more events.
                records.add(record.load());
                record = new EventRecord();
            }

            // The event's object id is kept with the record, so submitEvents can report exactly
            // which events were delivered.
            record.appendDataAndId(eventData, trackingData.getObjectID());

            // The last event always closes the record it landed in; the page is never empty here
            // because submitEvents returns early on empty input.
            if (i == page.size() - 1) {
                records.add(record.load());
            }
        }

        return records;
    }

    /**
     * Replace the user of this event with its usage tracking id, taken from the cache.  Built-in users are
     * mapped to fixed ids; SYSTEM is kept for events that are not caused by a user.
     */
    private void setUsageTrackingId(JsonObject eventData) throws Exception {
        // An event without a USER field is treated as having no user and ends up with an empty
        // USER value.
        String userId = eventData.has(UsageTrackingKeys.USER.toString()) ? eventData.get(UsageTrackingKeys.USER.toString()).getAsString() : null;

        if (StringUtils.checkForValue(userId)) {
            // Built-in names become fixed ids that still go through the cache and get encrypted;
            // for example, "ADMIN" becomes "00001_0000000001" and then its encrypted form.
            switch (userId) {
                case "SYSTEM_000000001":
                case "SYSTEM":
                    userId = "SYSTEM";
                    break;
                case "WORKFLOW":
                    userId = "00001_0000000004";
                    break;
                case "ADMIN":
                    userId = "00001_0000000001";
                    break;
                case "CADX":
                    userId = "00001_0000000002";
                    break;
                case "CLEANUP":
                    userId = "00001_0000000003";
                    break;
                default:
                    // No change
                    break;
            }
        }

        String usageTrackingId = null;

        // SYSTEM, including "SYSTEM_000000001", is written as plain text and never encrypted or
        // cached.
        if ("SYSTEM".equals(userId)) {
            usageTrackingId = "SYSTEM";
        } else if (StringUtils.checkForValue(userId)) {
            // Any ordinary user id, such as "00001_0000000009", is looked up in the cache, and on
            // a miss the loader encrypts it.
            usageTrackingId = usageTrackingIdCache.get(userId);
        }

        // USER is always written, so a missing or blank user becomes "" rather than being removed.
        eventData.addProperty(UsageTrackingKeys.USER.toString(), usageTrackingId != null ? usageTrackingId : "");
    }

    /**
     * This will cause usage registration to be re-fetched.
     */
    protected void renewUsageRegistration() {
        logger.info("Renewing Usage Registration");
        // Clearing first forces getUsageRegistration to call the register endpoint again; a
        // failure there propagates as a RuntimeException.
        this.usageRegistration = null;
        getUsageRegistration();
    }

    public UsageRegistration getUsageRegistration() {

        // The registration is fetched lazily and then reused until it is renewed; the Firehose
        // client is built only at that point.
        if (usageRegistration == null) {
            try {
                DAMConnection damConnection = getDAMConnection();
                // The connection's stored data holds the encrypted cloud_token that authorises the
                // registration call.
                Properties props = DAMProviderUtils.readData(damConnection.getData());

                String cloudToken = decryptToken(props.getProperty("cloud_token"));

                String registerUrl = damConnection.getUrl() + "/rest/tracking/register";

                HttpPost post = new HttpPost(new URIBuilder(registerUrl).toString());
                EskoCloudClientNegotiation.setEskoCloudHeaders(post, cloudToken);

                // On a read failure the handler returns null, so the field reads below fail and
                // are wrapped as a registration failure.
                GenericHttp.StatusCodeHandler<JsonNode> successHandler = new GenericHttp.StatusCodeHandler<>(HttpStatus.SC_OK, reader -> {
                    try {
                        return new ObjectMapper().readTree(CharStreams.toString(reader));
                    } catch (IOException e) {
                        logger.log(Level.SEVERE, "Failed to get Usage Registration.", e);
                        return null;
                    }
                });

                JsonNode response = GenericHttp.doRequest(post, Collections.singletonList(successHandler), retryStrategy);

                // A missing field makes response.get return null, and the resulting exception is
                // caught below, so usageRegistration stays null.
                usageRegistration = new UsageRegistration(
                        response.get("companyCode").asText(),
                        response.get("region").asText(),
                        response.get("deliveryStreamName").asText(),
                        response.get("accessKeyId").asText(),
                        response.get("secretAccessKey").asText(),
                        response.get("sessionToken").asText());

            } catch (Exception e) {
                // Because nothing was stored, the next call tries the registration again.
                throw new RuntimeException("Failed to get Usage Registration.", e);
            }
        }
        return usageRegistration;
    }

    private String decryptToken(String cloudToken) {
        try {
            // A null token stays null, and the headers are then set without a token.
            String tokenDecrypted = cloudToken != null ? Encryption.decrypt(cloudToken, ProfileDefaultDB.hash) : null;
            return tokenDecrypted;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to decrypt token.", e);
            // The original exception is only logged; the thrown exception carries just the
            // message.
            throw new WFEngineNodeExecutionException("Failed to decrypt cloud token");
        }
    }

    @SuppressWarnings("Duplicates")
    private static DAMConnection getDAMConnection() {

        // Reloads when no connection is held or the last load is over 60000 ms old; for example, a
        // load at t is reused until t + 60000 and reloaded after that.
        if ((damConnection == null) || (System.currentTimeMillis() - lastDAMConnectionLastRefresh > CONNECTION_REFRESH_THRESHOLD)) {
            damConnection = EjbSetup.withContext(ctx -> {

                List<DAMConnection> damConnections = new ArrayList<>();
                // Only connections of the "EskoCloud-Usage-Tracking" type are loaded, and the
                // first one found is used.
                boolean success = damConnectionDB.loadList(ctx, damConnections, Collections.singletonList("EskoCloud-Usage-Tracking"));
                if (success && damConnections.size() > 0) {
                    // doesn't account for time spent in db request
                    lastDAMConnectionLastRefresh = System.currentTimeMillis();
                    return damConnections.get(0);
                }

                // An exception leaves the previous damConnection and timestamp as they were, so
                // the next call tries to load again.
                throw new IllegalStateException("Failed to get DAM connection.");
            });
        }

        return damConnection;
    }

    /**
     * A firehose record collecting event data together with the ids of its events.
     */
    public static class EventRecord extends Record {

        /**
         * Holds the text while the record is being built; load() sets it to null, which marks the
         * record as frozen.
         */
        private StringBuilder eventData = new StringBuilder();

        private final List<String> eventIds = new ArrayList<>();

        public void appendDataAndId(String eventData, String eventId) {

            // Appending after load() is refused because the bytes have already been copied into
            // the record.
            if (this.eventData == null) {
                throw new IllegalStateException("Cannot modify");
            }

            this.eventData.append(eventData);
            this.eventIds.add(eventId);
        }

        public List<String> getEventIds() {
            return eventIds;
        }

        /**
         * While the record is open, this re-encodes the whole builder as UTF-8 on each call, so
         * the size check counts bytes rather than characters.
         */
        public int getDataLength() {
            if (eventData != null) {
                return eventData.toString().getBytes(StandardCharsets.UTF_8).length;
            } else if (super.getData() != null) {
                // Once the record is loaded, the length comes from the backing array that load()
                // wrapped.
                return super.getData().array().length;
            } else {
                throw new IllegalStateException("Cannot get length");
            }
        }

        public EventRecord load() {
            if (super.getData() == null) {
                // The data is set once from the builder's UTF-8 bytes; a second load throws,
                // because getData is no longer null.
                super.setData(ByteBuffer.wrap(this.eventData.toString().getBytes(StandardCharsets.UTF_8)));
                this.eventData = null;
                return this;
            } else {
                throw new RuntimeException("Record already loaded");
            }
        }
    }

    /**
     * Immutable apart from the client: it holds the company code, the stream name and the static
     * session credentials returned by the registration call.
     */
    static class UsageRegistration {

        private final String companyCode;
        private final String deliveryStreamName;
        private final AWSStaticCredentialsProvider credentialsProvider;
        private AmazonKinesisFirehose firehoseClient;

        public UsageRegistration(String companyCode, String region, String deliveryStreamName, String accessKeyId, String secretAccessKey, String sessionToken) {

            this.companyCode = companyCode;

            this.deliveryStreamName = deliveryStreamName;

            this.credentialsProvider = new AWSStaticCredentialsProvider(new BasicSessionCredentials(accessKeyId, secretAccessKey, sessionToken));
            // The client is bound to the registration's region and credentials, so an expiry needs
            // a new registration, not just a new client.
            this.firehoseClient = AmazonKinesisFirehoseClientBuilder.standard()
                    .withCredentials(credentialsProvider)
                    .withRegion(region).build();
        }

        public String getCompanyCode() {
            return companyCode;
        }

        public String getDeliveryStreamName() {
            return deliveryStreamName;
        }

        public AWSStaticCredentialsProvider getCredentials() {
            return credentialsProvider;
        }

        public AmazonKinesisFirehose getAWSFirehoseClient() {
            return firehoseClient;
        }

        /**
         * Replaces the client built in the constructor; firehoseClient is non-final only to allow
         * this.
         */
        public void setAWSFirehoseClientForTesting(AmazonKinesisFirehose testClient) {
            this.firehoseClient = testClient;
        }
    }
}
