/*
 * Uploads a file's bytes with JSON parameters as a multipart POST to the extract variant of the
 * configured cloud convert URL. The upload is either synchronous, expecting HTTP 200 and returning
 * the raw body, or asynchronous, expecting HTTP 202 with a job_id and sending a callback URL. Both
 * public paths read the stream fully, resolve a connection (named, or the first
 * "EskoCloud-Convert" one), decrypt its stored token and hand off to a private POST helper. One
 * retry strategy object, held per service instance, is used by both helpers. A
 * WebCenterRemoteException from the HTTP layer becomes a result with success false and status -1
 * instead of being thrown.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.webcenter.convert.ConvertEndpoints;
import com.dorviza.webcenter.httputil.GenericHttp;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionDB;
import com.dorviza.webcenter.src.dam.DAMProviderUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.websocket.EskoCloudClientNegotiation;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * Service for extracting text content from files using Esko Cloud Extract API
 */
public class EskoCloudExtractService extends EskoCloudImpl {

    /**
     * Read from the system property content.extraction.max.retries, default 3, and compared
     * against the execution count HttpClient passes to retryRequest.
     */
    private static final int MAX_RETRIES = Integer.getInteger("content.extraction.max.retries", 3);
    /**
     * Base delay in milliseconds, as ServiceUnavailableRetryStrategy defines it, read from
     * content.extraction.retry.interval with a default of 7500; later retries double it.
     */
    private static final long DEFAULT_RETRY_INTERVAL = Long.getLong("content.extraction.retry.interval", 7500L);
    /**
     * Rate limiting (429) and server or gateway errors; any other status ends the retry loop at
     * once.
     */
    private static final Set<Integer> RETRYABLE_STATUS_CODES = Set.of(429, 500, 502, 503, 504);

    /**
     * Retries requests that fail with a retryable status code, using exponential backoff intervals.
     */
    static final class ExtractTextRetryStrategy implements ServiceUnavailableRetryStrategy {

        private static final Logger strategyLogger = LogMgr.getLogger(ExtractTextRetryStrategy.class);

        private final int maxRetries;
        private final long initialRetryInterval;
        private final Set<Integer> retryableStatusCodes;
        /**
         * Written by retryRequest and read by getRetryInterval, which takes no arguments, so the
         * delay depends on the count from the call just before it.
         */
        private int currentExecutionCount = 0;

        ExtractTextRetryStrategy(int maxRetries, long initialRetryInterval, Set<Integer> retryableStatusCodes) {
            this.maxRetries = maxRetries;
            this.initialRetryInterval = initialRetryInterval;
            this.retryableStatusCodes = retryableStatusCodes;
        }

        @Override
        public boolean retryRequest(HttpResponse response, int executionCount, HttpContext context) {
            // Stored first, so the count is recorded even when the request is not retried.
            this.currentExecutionCount = executionCount;
            int statusCode = response.getStatusLine().getStatusCode();
            // With maxRetries 3, counts 1 to 3 may retry and count 4 gives up, so there are at
            // most four requests in all.
            if (executionCount > maxRetries) {
                strategyLogger.log(Level.SEVERE,
                        "Extract text: giving up after {0} retries (last status {1})",
                        new Object[]{maxRetries, statusCode});
                return false;
            }
            // Any status outside the set, including the 200 or 202 success codes, returns false so
            // the response goes straight to the caller's handlers.
            if (retryableStatusCodes.contains(statusCode)) {
                strategyLogger.log(Level.WARNING,
                        "Extract text: status {0}, attempt {1}/{2} — will retry",
                        new Object[]{statusCode, executionCount, maxRetries});
                return true;
            }
            return false;
        }

        @Override
        public long getRetryInterval() {
            // The delay is base × 2^(count−1): with 7500 it is 7500, 15000 and then 30000 for
            // counts 1, 2 and 3. Math.max keeps the shift from going negative when the count is 0.
            long retryInterval = initialRetryInterval * (1L << Math.max(0, currentExecutionCount - 1));
            return retryInterval;
        }
    }

    /**
     * Shared by the sync and async helpers, so its stored execution count is the one from
     * whichever request last called retryRequest.
     */
    private final ServiceUnavailableRetryStrategy retryStrategy = new ExtractTextRetryStrategy(MAX_RETRIES, DEFAULT_RETRY_INTERVAL, RETRYABLE_STATUS_CODES);

    private final DAMConnectionDB damConnectionDB = new DAMConnectionDB();

    @Override
    protected Properties getTemplateProperties(DAMConnection damConn, Properties connProps) {
        Properties templateProps = new Properties();
        addProperty(templateProps, "convert_repository_id", getRequestProperty(connProps, "convert_repository_id"));
        addProperty(templateProps, "convert_workspace_name", getRequestProperty(connProps, "convert_workspace_name"));
        addProperty(templateProps, "cloud_service", "s2convert");
        return templateProps;
    }

    @Override
    protected String getServiceURL(String cloudURL, Properties properties) {
        try {
            // String.replace swaps every occurrence of "convert" in the URL, not only the host
            // part, before the extract endpoint path is appended.
            URIBuilder builder = new URIBuilder(
                cloudURL.replace("convert", "extract") + ConvertEndpoints.EXTRACT_TEXT_ENDPOINT.getEndpoint()
            );
            return builder.toString();
        } catch (URISyntaxException e) {
            logger.log(Level.SEVERE, "Error generating Extract Service URL", e);
        }
        // Reached only after a URISyntaxException has been logged, so callers get null instead of
        // an exception.
        return null;
    }

    @Override
    public Properties processConfigFormImpl(Properties props, DAMConnection damConn) {
        // This connection type keeps no settings from the configuration form.
        return new Properties();
    }

    @Override
    protected Optional<String> getLogoutURL(String cloudURL, Properties props) {
        // The logout URL swaps a "//convert." host prefix for "//proxy."; a URL without that
        // prefix is left as is, and the logout path is added to it.
        return Optional.of(cloudURL.replace("//convert.", "//proxy.") + "/session/my/logout");
    }

    /**
     * Extracts text content from the provided file input stream
     *
     * @param fileName Name of the file
     * @param inputObjectStream Input stream containing the file data
     * @param parameters JSON string containing extraction parameters
     * @return Result containing success status and response body
     * @throws Exception if extraction fails
     */
    public ExtractTextResult extractText(String fileName, InputStream inputObjectStream, String parameters) throws Exception {
        // A null connection name makes the lookup fall back to the first "EskoCloud-Convert"
        // connection.
        return extractText(fileName, inputObjectStream, parameters, null);
    }

    /**
     * Extracts text content from the provided file input stream
     *
     * @param fileName Name of the file
     * @param inputObjectStream Input stream containing the file data
     * @param parameters JSON string containing extraction parameters
     * @param connectionName Optional DAM connection name
     * @return Result containing success status and response body
     * @throws Exception if extraction fails
     */
    public ExtractTextResult extractText(String fileName, InputStream inputObjectStream, String parameters, String connectionName)
            throws Exception {
        // fileName is not checked here; it is only used as the file part's name in the multipart
        // body.
        if (parameters == null || inputObjectStream == null) {
            throw new IllegalArgumentException("Missing parameters or file data");
        }

        // Read the file data into memory once so that it can be replayed
        // in case the request has to be retried.
        byte[] fileBytes = IOUtils.toByteArray(inputObjectStream);
        // Throws IllegalStateException when no matching connection exists, before any request is
        // built.
        CloudConvertConnectionProperties cloudConvertConnectionProperties = getConnectionProps(connectionName);

        // Builds the same URL as getServiceURL, but a URISyntaxException here goes to the caller
        // instead of turning into null.
        URIBuilder builder = new URIBuilder(
            cloudConvertConnectionProperties.getCloudUrl().replace("convert", "extract")
                + ConvertEndpoints.EXTRACT_TEXT_ENDPOINT.getEndpoint()
        );
        String targetURL = builder.toString();
        logger.log(Level.FINE, "extractText: targetURL: {0}", new Object[]{targetURL});
        logger.log(Level.FINE, "extractText: parameters: {0}", new Object[]{parameters});

        return doExtractTextPost(targetURL, cloudConvertConnectionProperties.getCloudToken(), parameters, fileBytes, fileName);
    }

    private ExtractTextResult doExtractTextPost(String targetURL, String cloudToken, String parameters,
                                                byte[] fileBytes, String fileName) {
        // Takes the URL and token from getConnectionProps; the multipart body is built from a byte
        // array, so a retry can send it again.
        HttpPost post = new HttpPost(targetURL);
        EskoCloudClientNegotiation.setEskoCloudHeaders(post, cloudToken);
        // The body is read whole into a string below, so the event stream comes back as unparsed
        // text.
        post.setHeader("Accept", "text/event-stream");

        HttpEntity multipartEntity = MultipartEntityBuilder.create()
            .addTextBody("parameters", parameters, ContentType.APPLICATION_JSON)
            .addBinaryBody("file", fileBytes, ContentType.APPLICATION_OCTET_STREAM, fileName)
            .build();
        post.setEntity(multipartEntity);

        logger.log(Level.INFO, "extractText: POST to {0}", new Object[]{targetURL});
        // The only handler is for 200; the body is returned as is, with success true.
        GenericHttp.StatusCodeHandler<ExtractTextResult> successHandler = new GenericHttp.StatusCodeHandler<>(
            HttpStatus.SC_OK,
            reader -> {
                try {
                    String body = CharStreams.toString(reader);
                    logger.log(Level.INFO, "extractText: success (HTTP 200)");
                    return new ExtractTextResult(true, HttpStatus.SC_OK, body);
                } catch (IOException e) {
                    // A read failure is wrapped so that the catch below turns it into a failed
                    // result.
                    throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                        "extractText: error reading response", e);
                }
            });

        try {
            // Only WebCenterRemoteException is caught; other exceptions reach the caller of
            // extractText.
            return GenericHttp.doRequestImpl(post, List.of(successHandler), retryStrategy);
        } catch (WebCenterRemoteException e) {
            logger.log(Level.SEVERE, "extractText: failed: {0}", new Object[]{e.getMessage()});
            // Status -1 marks a failure reported through an exception rather than a real HTTP
            // code; the message takes the place of the body.
            return new ExtractTextResult(false, -1, e.getMessage());
        }
    }

    /**
     * Result object for text extraction operations
     */
    public record ExtractTextResult(boolean success, int statusCode, String responseBody) {
    }

    /**
     * Submits an asynchronous text extraction job to the Esko Cloud Extract service
     *
     * @param fileName Name of the file
     * @param inputObjectStream Input stream containing the file data
     * @param parameters JSON string containing extraction parameters
     * @param callbackUrl URL sent to the service as the callback URL for the job
     * @param callbackQueryParams Optional query parameters to append to the callback URL
     * @param connectionName Optional DAM connection name
     * @return Result containing success status, job ID, and response body
     * @throws Exception if the submission fails
     */
    public AsyncExtractTextResult extractTextAsync(String fileName, InputStream inputObjectStream,
            String parameters, String callbackUrl, Map<String, String> callbackQueryParams, String connectionName)
            throws Exception {
        // The callback URL is required here; callbackQueryParams and connectionName may be null.
        if (parameters == null || inputObjectStream == null || callbackUrl == null) {
            throw new IllegalArgumentException("Missing required parameters");
        }

        byte[] fileBytes = IOUtils.toByteArray(inputObjectStream);
        CloudConvertConnectionProperties cloudConvertConnectionProperties = getConnectionProps(connectionName);

        // The async endpoint path is a literal string, unlike the sync path, which comes from
        // ConvertEndpoints.
        URIBuilder builder = new URIBuilder(
            cloudConvertConnectionProperties.getCloudUrl().replace("convert", "extract")
                + "/api/v0/async/extract_semantic_text"
        );
        String targetURL = builder.toString();
        logger.log(Level.FINE, "extractTextAsync: targetURL: {0}", new Object[]{targetURL});
        logger.log(Level.FINE, "extractTextAsync: callbackUrl: {0}", new Object[]{callbackUrl});
        logger.log(Level.FINE, "extractTextAsync: parameters: {0}", new Object[]{parameters});

        return doExtractTextAsyncPost(targetURL, cloudConvertConnectionProperties.getCloudToken(),
                parameters, fileBytes, fileName, callbackUrl, callbackQueryParams);
    }

    private AsyncExtractTextResult doExtractTextAsyncPost(String targetURL, String cloudToken,
                                                          String parameters, byte[] fileBytes,
                                                          String fileName, String callbackUrl,
                                                          Map<String, String> callbackQueryParams) {
        HttpPost post = new HttpPost(targetURL);
        EskoCloudClientNegotiation.setEskoCloudHeaders(post, cloudToken);
        // Service returns 202 with a JSON body; no streaming involved.
        post.setHeader("Accept", "application/json");

        String finalCallbackUrl = callbackUrl;
        if (callbackQueryParams != null && !callbackQueryParams.isEmpty()) {
            StringBuilder urlBuilder = new StringBuilder(callbackUrl);
            // Checking for an existing "?" decides whether the first appended pair starts with "?"
            // or "&".
            boolean hasQuery = callbackUrl.contains("?");
            for (Map.Entry<String, String> param : callbackQueryParams.entrySet()) {
                urlBuilder.append(hasQuery ? "&" : "?");
                try {
                    urlBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    // After the first pair is written, every later pair is joined with "&".
                    hasQuery = true;
                } catch (UnsupportedEncodingException e) {
                    logger.log(Level.WARNING, "Failed to encode callback query parameter", e);
                }
            }
            finalCallbackUrl = urlBuilder.toString();
        }

        // The callback URL travels as its own text part next to the parameters and the file.
        HttpEntity multipartEntity = MultipartEntityBuilder.create()
            .addTextBody("parameters", parameters, ContentType.APPLICATION_JSON)
            .addTextBody("callback_url", finalCallbackUrl, ContentType.TEXT_PLAIN)
            .addBinaryBody("file", fileBytes, ContentType.APPLICATION_OCTET_STREAM, fileName)
            .build();
        post.setEntity(multipartEntity);

        logger.log(Level.INFO, "extractTextAsync: POST to {0}", new Object[]{targetURL});
        // Only 202 counts as success for a submission; the body is parsed as JSON to find the job
        // id.
        GenericHttp.StatusCodeHandler<AsyncExtractTextResult> successHandler = new GenericHttp.StatusCodeHandler<>(
            HttpStatus.SC_ACCEPTED,
            reader -> {
                try {
                    String body = CharStreams.toString(reader);
                    logger.log(Level.INFO, "extractTextAsync: accepted (HTTP 202)");
                    // A missing job_id is only logged; the submission still counts as accepted.
                    JSONObject responseJson = new JSONObject(body);
                    // optString with a null default yields null when job_id is absent, so jobId in
                    // the result may be null even on success.
                    String jobId = responseJson.optString("job_id", null);
                    if (jobId == null) {
                        logger.log(Level.WARNING, "extractTextAsync: no job_id in response: {0}", body);
                    }
                    return new AsyncExtractTextResult(true, HttpStatus.SC_ACCEPTED, jobId, body);
                } catch (IOException e) {
                    throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                        "extractTextAsync: error reading response", e);
                }
            });

        try {
            return GenericHttp.doRequestImpl(post, List.of(successHandler), retryStrategy);
        } catch (WebCenterRemoteException e) {
            logger.log(Level.SEVERE, "extractTextAsync: failed: {0}", new Object[]{e.getMessage()});
            // A failed submission never carries a job id.
            return new AsyncExtractTextResult(false, -1, null, e.getMessage());
        }
    }

    /**
     * Result object for asynchronous text extraction submissions
     */
    public record AsyncExtractTextResult(boolean success, int statusCode, String jobId, String responseBody) {
    }

    /**
     * Only the URL and decrypted token are used by the extract calls; the repository id and
     * workspace name are carried along unused here.
     */
    private CloudConvertConnectionProperties getConnectionProps(String connectionName) throws Exception {
        DAMConnection damConnection;
        if (connectionName != null) {
            damConnection = getDAMConnectionByName(connectionName);
        } else {
            damConnection = getDAMConnection();
        }
        // Connection settings are stored as serialized properties in the connection's data and
        // parsed here.
        Properties props = DAMProviderUtils.readData(damConnection.getData());
        return new CloudConvertConnectionProperties(
            damConnection.getUrl(),
            decryptToken(props.getProperty("cloud_token")),
            props.getProperty("convert_repository_id"),
            props.getProperty("convert_workspace_name")
        );
    }

    private DAMConnection getDAMConnection() throws Exception {
        // Loads the connections for the single key "EskoCloud-Convert" and returns the first. A
        // failed load or an empty list throws, so callers never get null.
        return EjbSetup.withContext(ctx -> {
            List<DAMConnection> damConnections = new ArrayList<>();
            boolean success = damConnectionDB.loadList(ctx, damConnections, Collections.singletonList(
                    "EskoCloud-Convert"));
            if (success && !damConnections.isEmpty()) {
                return damConnections.get(0);
            } else {
                throw new IllegalStateException("No Cloud Convert connection configured.");
            }
        });
    }

    private DAMConnection getDAMConnectionByName(String connectionName) throws Exception {
        return EjbSetup.withContext(ctx -> {
            // A connection that is missing or not loaded both end in the same
            // IllegalStateException, which names the requested connection.
            DAMConnection damConnection = damConnectionDB.findByName(ctx, connectionName);
            if (damConnection != null && damConnection.isLoaded())
                return damConnection;
            else {
                throw new IllegalStateException("Failed to get DAM connection with name: " + connectionName);
            }
        });
    }

    /**
     * A null stored token stays null. Any decryption error is replaced by a
     * WFEngineNodeExecutionException that does not keep the original cause.
     */
    private String decryptToken(final String cloudToken) {
        try {
            return cloudToken != null ? Encryption.decrypt(cloudToken, ProfileDefaultDB.hash) : null;
        } catch (Exception e) {
            throw new WFEngineNodeExecutionException("Unable to decrypt cloud token");
        }
    }

}
