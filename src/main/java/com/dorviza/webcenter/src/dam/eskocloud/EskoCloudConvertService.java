/*
 * Connects the server to a cloud file-conversion service through an asset-management connection,
 * and drives conversions over HTTP. The base class handles configuration, testing and events; this
 * class adds the convert-specific template properties, service URL and logout URL. Nested request
 * classes build the payload for a preview. Each payload carries a temporary download link for the
 * source file, preview parameters read from a JSON template, and a callback URL with a signed
 * token so the service can report back. The instance methods read the repository id, workspace
 * name and decrypted token from the stored connection data, then send submit, status, node, delete
 * or barcode calls. Every call goes through GenericHttp with a fresh retry strategy that retries
 * only 503 and 599 responses, waiting longer each time.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.cache.CloudOBGEPreviewLicense;
import com.dorviza.webcenter.convert.ConvertEndpoints;
import com.dorviza.webcenter.document.DocumentDownloadLinkBean;
import com.dorviza.webcenter.document.RegistrationOption;
import com.dorviza.webcenter.document.RegistrationOptionTMBean;
import com.dorviza.webcenter.document.TempDownloadConstants;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECConvertConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECConvertConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECConvertConnectionDeletedEvent;
import com.dorviza.webcenter.exceptions.CloudErrorTags;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.httputil.GenericHttp;
import com.dorviza.webcenter.httputil.HttpDeleteWithBody;
import com.dorviza.webcenter.inttune.FeatureFlag;
import com.dorviza.webcenter.jwt.JWTManagerBean;
import com.dorviza.webcenter.jwt.subjects.IJWTSubject;
import com.dorviza.webcenter.jwt.subjects.TopicAndTriggerSubject;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.shared.util.Tuple5;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionDB;
import com.dorviza.webcenter.src.dam.DAMProviderUtils;
import com.dorviza.webcenter.src.root.DocTypeDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.util.JsonUtils;
import com.dorviza.webcenter.websocket.EskoCloudClientNegotiation;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * Holds no per-request state beyond damConnectionDB; each HTTP call reads the connection
 * properties again from the DAMConnection it is given or looks up.
 */
public class EskoCloudConvertService extends EskoCloudImpl
{

    /**
     * Written into the template properties under the key cloud_service by getTemplateProperties.
     */
    public static final String SERVICE_NAME = "s2convert";
    // Template properties
    public static final String CONVERT_REPO_ID = "convert_repository_id";
    public static final String CONVERT_WORKSPACE_NAME = "convert_workspace_name";

    /**
     * JSON member names used when parsing service replies: the submit reply has status and object
     * at the top level, and object is itself a JSON string holding nodeId and taskId.
     */
    public static final String NODE_ID = "nodeId";
    public static final String TASK_ID = "taskId";
    public static final String STATUS = "status";
    public static final String OBJECT = "object";
    public static final String GENERIC_EVENTS = "genericEvents";
    public static final String CONVERT = "Convert";
    public static final String PAYLOAD = "payload";
    public static final String PAYLOAD_TYPE = "payloadType";
    public static final String EXTERNAL_APP_OUTPUT = "externalAppOutput";
    public static final String EXTERNAL_APP_ERROR = "externalAppError";
    public static final String OUTPUT_URLS = "outputUrls";


    // Default delay between frames
    public static final int defaultFrameInterval = 15;

    // retryable error codes
    public static final Set<Integer> retryableErrorCodes = new HashSet<>(
            Arrays.asList(503, 599));

    // Default retry interval between retries.
    public static final long defaultRetryInterval = Long.getLong("convert.service.retry.interval", 15000);

    // Max retries for service retries
    public static final int maxRetries = Integer.getInteger("convert.service.max.retries", 3);

    /**
     * Fixed template locations on disk; getDefaultOBGEPreviewParameters falls back to a bundled
     * resource of the same file name when the OBGE file is absent, while the video template falls
     * back to hard-coded parameters instead.
     */
    private static final String _OBGEPREVIEWPARAMSTEMPLATE = "C:\\Artios\\WebCenter\\Config\\CloudConvertOBGEPreviewParams.json";
    private static final String _VIDEOPREVIEWPARAMSTEMPLATE = "C:\\Artios\\WebCenter\\Config\\CloudConvertVideoPreviewParams.json";

    /**
     * Ticket values are compared case-insensitively with the values of viewableOtherMap, which is
     * looked up by the lowercased file extension.
     */
    private static final String CLOUD_VIDEO_VIEW_GENERATION_TICKET = "Cloud_Video";
    private static final String CLOUD_AUDIO_VIEW_GENERATION_TICKET = "Cloud_Audio";
    private static final String CLOUD_OBGE_VIEW_GENERATION_TICKET = "Cloud_OBGE";
    /**
     * Entries are lowercase with a leading dot; isCloudAudio lowercases the extension before the
     * lookup, so only the dotted form returned by FileUtils.getFileExtension can match.
     */
    public static final List<String> AUDIO_EXTENSIONS = Arrays
            .asList(".asf", ".wma", ".flac", ".mp3", ".ts", ".m2ts", ".mka", ".oga", ".ogg", ".wav");

    /**
     * Set to "true" by isServiceAvailable and read by getLogoutURL, so an availability probe gets
     * no logout URL.
     */
    private static final String NO_LOGOUT_PROP = "nologout";

    /**
     * Used only by getDAMConnection to load the connection by its fixed name.
     */
    private DAMConnectionDB damConnectionDB = new DAMConnectionDB();

    /**
     * The template paths are read only through these two accessors, so every reader of a template
     * shares the same location.
     */
    static String getOBGEPreviewParamsPath()
    {
        return _OBGEPREVIEWPARAMSTEMPLATE;
    }

    static String getVideoPreviewParamsPath()
    {
        return _VIDEOPREVIEWPARAMSTEMPLATE;
    }

    /**
     * Base holder for a preview request; its getRequestPayload returns null, so only the
     * subclasses produce a payload that can be sent.
     */
    public static class CloudRequest
    {
        protected final AppContext ctx;
        protected final DocVersion docVersion;
        protected final RemoteFile sourceFile;

        public CloudRequest(AppContext ctx, DocVersion docVersion, RemoteFile sourceFile)
        {
            this.ctx = ctx;
            this.docVersion = docVersion;
            this.sourceFile = sourceFile;
        }

        /**
         * Doubles as the trigger value in the callback URL and the JWT built by the subclasses.
         */
        public String getDocVersionID()
        {
            return docVersion.getObjectID();
        }

        public ConversionRequestPayloadStandard getRequestPayload() throws Exception
        {
            return null;
        }
    }

    public static class CloudOBGERequest extends CloudRequest
    {
        /**
         * When non-empty, the source link becomes a perspective download and the callback URL
         * gains a remoteId parameter.
         */
        private final String perspectiveName;

        public CloudOBGERequest(AppContext ctx, DocVersion docVersion, RemoteFile sourceFile, String perspectiveName)
        {
            super(ctx, docVersion, sourceFile);
            this.perspectiveName = perspectiveName;
        }

        @Override
        public ConversionRequestPayloadStandard getRequestPayload() throws Exception
        {
            // We need to get the download link of the file for cloud to access.
            String sourceUrl = getDownloadUrl(sourceFile.getURI().toString(), docVersion, perspectiveName, ctx);
            // The callback URL and the JWT both use the doc version id as the trigger, and the
            // token is bound to the OBGE preview topic, so a callback is accepted only for this
            // document and request type. The source URL is a temporary download link when the file
            // is local.
            return new ConversionRequestPayloadStandard(1, 72, ConvertEndpoints.OBGE_PREVIEW_ENDPOINT.getRequestType(), -1, 1,
                    sourceFile.getFileName(), getOBGEPreviewParameters(docVersion), new ConversionExternalProperties(
                    sourceUrl, "", getConvertServiceCallbackURL(docVersion.getObjectID(), perspectiveName, ctx),
                    getConvertServiceCallbackAuthToken(docVersion.getObjectID(), ConvertEndpoints.OBGE_PREVIEW_ENDPOINT.getTopic()), "",
                    ""));
        }

    }

    /**
     * Builds a video preview payload, or an audio-only one when isAudio is set; no perspective is
     * used, so the callback URL has no remoteId.
     */
    public static class CloudVideoRequest extends CloudRequest
    {
        private final boolean isAudio;

        public CloudVideoRequest(AppContext ctx, DocVersion docVersion, RemoteFile sourceFile, boolean isAudio)
        {
            super(ctx, docVersion, sourceFile);
            this.isAudio = isAudio;
        }

        @Override
        public ConversionRequestPayloadStandard getRequestPayload() throws Exception
        {
            // We need to get the download link of the file for cloud to access.
            String sourceUrl = getDownloadUrl(sourceFile.getURI().toString(), docVersion, null, ctx);
            // getVideoPreviewParameters returns a new object on each call, so clearing fields
            // below never changes the parameters of another request.
            VideoConversionParameters params = getVideoPreviewParameters();

            // For audio, the video codec and the frame capture settings are cleared, so the
            // payload holds only the audio-related settings from the template.
            if (isAudio)
            {
                params.setVideoCodec(null);
                params.setFrameParameters(null);
            }

            // Uses the shorter payload constructor and a null second external property, unlike the
            // OBGE request, which passes an empty string there.
            return new ConversionRequestPayloadStandard(ConvertEndpoints.VIDEO_PREVIEW_ENDPOINT.getRequestType(), 1,
                    sourceFile.getFileName(), params, new ConversionExternalProperties(sourceUrl, null,
                    getConvertServiceCallbackURL(docVersion.getObjectID(), null, ctx),
                    getConvertServiceCallbackAuthToken(docVersion.getObjectID(), ConvertEndpoints.VIDEO_PREVIEW_ENDPOINT.getTopic()), "",
                    ""));
        }

    }

    /**
     * A new strategy instance is made per request, so the doubled wait below starts again from
     * defaultRetryInterval for every call.
     */
    private ServiceUnavailableRetryStrategy getRetryStrategy()
    {
        return new ServiceUnavailableRetryStrategy()
        {
            private long retryInterval = defaultRetryInterval;

            @Override
            public boolean retryRequest(HttpResponse response, int executionCount, HttpContext context)
            {
                int statusCode = response.getStatusLine().getStatusCode();
                String errMsg = String.format("Service Unavailable - StatusCode: %d, Attempt#: %d/%d", statusCode,
                        executionCount - 1, maxRetries);

                // With maxRetries 3, responses at counts 1 to 3 may be retried and the check at
                // count 4 stops. That gives at most three retries and four attempts in total.
                if (executionCount > maxRetries)
                {
                    logger.log(Level.SEVERE, errMsg);
                    return false; // No more retries...
                }

                // Only 503 and 599 are retried; any other status, such as 500 or 400, goes
                // straight to the caller's status handlers.
                if (retryableErrorCodes.contains(statusCode))
                {
                    logger.log(Level.SEVERE, errMsg);
                    return true;
                }
                else
                {
                    return false;
                }
            }

            @Override
            public long getRetryInterval()
            {
                // Double the retry interval, each time we try.
                retryInterval *= 2;
                // With the default 15000 ms base, the waits are 30000, 60000 and 120000 ms,
                // because the value is doubled before the first return.
                return retryInterval;
            }
        };
    }

    /**
     * Template properties hold only the repository id, workspace name and service tag, taken from
     * the request properties of the connection form.
     */
    @Override
    protected Properties getTemplateProperties(DAMConnection damConn, Properties connProps)
    {
        Properties templateProps = new Properties();

        addProperty(templateProps, CONVERT_REPO_ID, getRequestProperty(connProps, CONVERT_REPO_ID));
        addProperty(templateProps, CONVERT_WORKSPACE_NAME, getRequestProperty(connProps, CONVERT_WORKSPACE_NAME));
        addProperty(templateProps, "cloud_service", SERVICE_NAME);

        return templateProps;
    }

    /**
     * Builds the connection-test URL as cloudURL + "/" + test endpoint. A malformed URI is logged
     * and yields null rather than an exception.
     */
    @Override
    protected String getServiceURL(String cloudURL, Properties properties)
    {
        try
        {
            return (new URIBuilder(
                    cloudURL + "/" + ConvertEndpoints.TEST_ENDPOINT.getEndpoint())).toString();
        }
        catch (URISyntaxException e)
        {
            logger.log(Level.SEVERE, "An error occurred while generating a Cloud Convert Service URL", e);
        }
        return null;
    }

    /**
     * The connection is tested first; a non-empty result is an error message and aborts the save.
     * Only after a clean test are the repository id and workspace name returned as the stored
     * connection properties.
     */
    @Override
    public Properties processConfigFormImpl(Properties props, DAMConnection damConn)
    {
        return WebCenterRemoteException.wrap(() ->
        {
            String result = testConnection(damConn.getUrl(), props, damConn);
            if (StringUtils.checkForValue(result))
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, result);
            }

            Properties eskoCloudProps = new Properties();
            // Update cloud properties here
            eskoCloudProps.put(CONVERT_REPO_ID, getRequestProperty(props, CONVERT_REPO_ID));
            eskoCloudProps.put(CONVERT_WORKSPACE_NAME, getRequestProperty(props, CONVERT_WORKSPACE_NAME));

            return eskoCloudProps;
        });
    }

    /**
     * Turns a host beginning with convert. into proxy. and appends /session/my/logout. A URL
     * without "//convert." keeps its host and only gets the path appended.
     */
    @Override
    protected Optional<String> getLogoutURL(String cloudURL, Properties props)
    {
        // No logout URL when the caller asks for it
        if (props != null && "true".equals(props.getProperty(NO_LOGOUT_PROP)))
        {
            return Optional.empty();
        }
        return Optional.of(cloudURL.replace("//convert.", "//proxy.") + "/session/my/logout");
    }

    /**
     * Posts a conversion request to the endpoint chosen by the payload type. A 200 reply is parsed
     * into status, node id and task id, which callers use for the status and delete calls. A 400
     * reply becomes a WebCenterRemoteException carrying the payload's own failure tag and the
     * service's JSON error.
     */
    public CloudConvertServiceResponse submitConversionRequest(DAMConnection damConnection,
            ConversionRequestPayload requestPayload) throws Exception
    {
        CloudConvertConnectionProperties connectionProps = getConvertConnectionProps(damConnection);
        // Must run before toJson below, so the serialized body includes the repository, workspace
        // and token data.
        requestPayload.appendConnectionProperties(connectionProps);

        // The type picks the endpoint; without it there is no URL to post to.
        if (!requestPayload.getType().isPresent())
        {
            throw new IllegalArgumentException("Missing request type");
        }
        String requestType = requestPayload.getType().get();
        ConvertEndpoints convertEndpoint = ConvertEndpoints.getConvertEndpoint(requestType);

        // The endpoint path is joined to the cloud URL with no separator, unlike getServiceURL,
        // which inserts "/".
        HttpPost post = new HttpPost(new URIBuilder(connectionProps.getCloudUrl() + convertEndpoint.getEndpoint()).toString());
        post.setHeader("Content-type", "application/json");
        post.setEntity(new StringEntity(requestPayload.toJson(), ContentType.APPLICATION_JSON));
        EskoCloudClientNegotiation.setEskoCloudHeaders(post, connectionProps.getCloudToken());

        // The object member is read with getAsString and parsed a second time, because the reply
        // embeds it as a JSON string, for example object: "{\"nodeId\":\"n1\",\"taskId\":\"t1\"}".
        // A missing member ends in a NullPointerException from get(...).
        GenericHttp.StatusCodeHandler<CloudConvertServiceResponse> createdHandler = new GenericHttp.StatusCodeHandler<>(200, reader ->
        {
            try
            {
                String responseContent = CharStreams.toString(reader);

                JsonObject jsonObject = new Gson().fromJson(responseContent, JsonObject.class);
                String status = jsonObject.get(STATUS).getAsString();

                JsonElement obj = jsonObject.get(OBJECT);
                jsonObject = new Gson().fromJson(obj.getAsString(), JsonObject.class);
                String nodeId = jsonObject.get(NODE_ID).getAsString();
                String taskId = jsonObject.get(TASK_ID).getAsString();

                return new CloudConvertServiceResponse(status,
                        new CloudConvertResponseObjectData(taskId, nodeId, convertEndpoint.getRequestType()));
            }
            catch (IOException e)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                        "submitConversionRequest: Error reading response ", e);
            }
        });

        // This handler never returns a value; a 400 always ends in an exception, either with the
        // error body or, if reading it fails, with a general IO tag.
        GenericHttp.StatusCodeHandler<CloudConvertServiceResponse> error400Handler = new GenericHttp.StatusCodeHandler<>(
                400, reader ->
        {
            try
            {
                JsonNode errorResponse = new ObjectMapper().readTree(CharStreams.toString(reader));
                throw new WebCenterRemoteException(requestPayload.getConversionFailedErrorTag(),
                        errorResponse.toString());
            }
            catch (IOException e)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                        "EskoCloudConvertService::submitConversionRequest: Error reading response ", e);
            }

        });

        List<GenericHttp.StatusCodeHandler<CloudConvertServiceResponse>> statusHandlerList = new ArrayList<>();
        statusHandlerList.add(createdHandler);
        statusHandlerList.add(error400Handler);

        return GenericHttp.doRequest(post, statusHandlerList, getRetryStrategy());
    }

    /**
     * Sends a barcode JSON spec to the barcode endpoint and streams the 200 reply into a temporary
     * PDF named after barcodeName. It looks up the connection by its fixed name instead of taking
     * one as an argument.
     */
    public TempFile barcodeConversionRequest(AppContext ctx, JSONObject jsonObject, String barcodeName) throws Exception
    {
        DAMConnection damConnection = getDAMConnection();
        CloudConvertConnectionProperties connectionProps = getConvertConnectionProps(damConnection);
        // The null check follows the connection lookup, so a missing connection is reported before
        // a missing payload.
        if (jsonObject == null)
        {
            throw new IllegalArgumentException("Missing payload data");
        }

        String cloudUrl = connectionProps.getCloudUrl();
        // replace swaps every occurrence of "convert" in the URL for "view", not just the host
        // prefix that getRepoURL and getLogoutURL rewrite.
        HttpPost post = new HttpPost(new URIBuilder(cloudUrl.replace("convert","view") + ConvertEndpoints.BARCODE_ENDPOINT.getEndpoint()).toString());
        post.setHeader("Content-type", "application/json");
        post.setEntity(new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON));
        EskoCloudClientNegotiation.setEskoCloudHeaders(post, connectionProps.getCloudToken());

        logger.log(Level.FINE, "barcodeConversionRequest: request: " + post.toString());
        logger.log(Level.FINE, "barcodeConversionRequest: request payload: " + jsonObject.toString());

        GenericHttp.InputStreamStatusCodeHandler<TempFile> createdHandler = new GenericHttp.InputStreamStatusCodeHandler<>(200,
                r ->
                {
                    logger.log(Level.FINE, "barcodeConversionRequest: response status 200");

                    // The response stream is copied into a temp file from the context's file API;
                    // the caller owns the returned file.
                    TempFile tempFile = ctx.fileAPI().createTempDocVersionFile(barcodeName, ".pdf");
                    tempFile.copyFrom(r);
                    return tempFile;
                });

        GenericHttp.InputStreamStatusCodeHandler<TempFile> error400Handler = new GenericHttp.InputStreamStatusCodeHandler<>(
                400, r ->
        {
            try
            {
                String errorResponse = IOUtils.toString(r, StandardCharsets.UTF_8);
                throw new WebCenterRemoteException(CloudErrorTags.CLOUD_CONVERSION_FAILED, errorResponse);
            }
            catch (IOException e)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                        "EskoCloudConvertService::barcodeConversionRequest: Error reading response ", e);
            }
        });

        List<GenericHttp.InputStreamStatusCodeHandler<TempFile>> statusHandlerList = new ArrayList<>();
        statusHandlerList.add(createdHandler);
        statusHandlerList.add(error400Handler);

        return GenericHttp.doRequestPDF(post, statusHandlerList, getRetryStrategy());
    }


    /**
     * Sends DELETE to the convert endpoint with path /nodeId/taskId, the reverse of the parameter
     * order. Every failure is logged and swallowed, so the caller cannot tell whether the delete
     * took place.
     */
    public void deleteConversion(DAMConnection damConnection, String taskId, String nodeId)
    {
        try
        {
            CloudConvertConnectionProperties connectionProps = getConvertConnectionProps(damConnection);

            HttpDeleteWithBody delete = new HttpDeleteWithBody(
                    new URIBuilder(connectionProps.getCloudUrl() + ConvertEndpoints.CONVERT_ENDPOINT.getEndpoint() + "/" + nodeId + "/" + taskId).toString());
            delete.setHeader("Content-type", "application/json");
            EskoCloudClientNegotiation.setEskoCloudHeaders(delete, connectionProps.getCloudToken());

            // The 200 handler returns a constant that is discarded; only the status code matters.
            GenericHttp.doRequest(delete, Collections.singletonList(new GenericHttp.StatusCodeHandler<>(200, r -> 200)), getRetryStrategy());
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "EskoCloudConvertService::deleteConversion", e);
        }
    }

    /**
     * Returns the outputUrl member of the status object, or null when the status call failed. A
     * reply without outputUrl throws inside the try, is logged, and also yields null.
     */
    public String getConversionStatus(DAMConnection damConnection, String taskId, String nodeId)
    {
        try
        {
            JsonObject statusObject = getConvertStatus(damConnection, nodeId, taskId);
            return (statusObject != null) ? statusObject.get("outputUrl").getAsString() : null;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "EskoCloudConvertService::getConversionStatus", e);
        }
        return null;
    }

    /**
     * Polls the status endpoint with nodeId and taskId as query parameters and returns the inner
     * object member. Any failure, including a non-200 status, is logged and returns null instead
     * of throwing.
     */
    public JsonObject getConvertStatus(DAMConnection damConnection, String nodeId, String taskId)
    {
        try
        {
            GenericHttp.StatusCodeHandler<JsonObject> statusCodeHandler = new GenericHttp.StatusCodeHandler<>(200, reader ->
            {
                try
                {
                    // Only JsonIOException is caught here; a JSON syntax error propagates to the
                    // outer catch, which also returns null.
                    return new Gson().fromJson(reader, JsonObject.class);
                }
                catch (JsonIOException e1)
                {
                    EskoCloudConvertService.logger.log(Level.SEVERE, "Failed to get request status.", e1);
                }
                return null;
            });

            CloudConvertConnectionProperties connectionProps = getConvertConnectionProps(damConnection);
            HttpGet get = new HttpGet(
                    new URIBuilder(connectionProps.getCloudUrl() + ConvertEndpoints.STATUS_ENDPOINT.getEndpoint() + "?nodeId=" + nodeId + "&taskId=" + taskId)
                            .toString());
            EskoCloudClientNegotiation.setEskoCloudHeaders(get, connectionProps.getCloudToken());

            JsonObject response = GenericHttp.doRequest(get, Collections.singletonList(statusCodeHandler), getRetryStrategy());
            // If the handler returned null, this line throws, and the outer catch turns that into
            // a null result.
            return response.getAsJsonObject(OBJECT);
        }
        catch (Exception e)
        {
            EskoCloudConvertService.logger.log(Level.SEVERE, "Failed to get request status.", e);
            return null;
        }
    }

    /**
     * Parses the connection's stored data blob into properties and decrypts the token; the cloud
     * URL comes from the connection itself.
     */
    private CloudConvertConnectionProperties getConvertConnectionProps(DAMConnection damConnection)
    {
        Properties props = DAMProviderUtils.readData(damConnection.getData());
        return new CloudConvertConnectionProperties(damConnection.getUrl(), decryptToken(props.getProperty("cloud_token")),
                props.getProperty(CONVERT_REPO_ID), props.getProperty(CONVERT_WORKSPACE_NAME));
    }

    /**
     * A null token passes through as null. Any decryption error becomes an unchecked
     * WFEngineNodeExecutionException whose message does not include the original cause.
     */
    private String decryptToken(String cloudToken)
    {
        try
        {
            String tokenDecrypted = cloudToken != null ? Encryption.decrypt(cloudToken, ProfileDefaultDB.hash) : null;
            return tokenDecrypted;
        }
        catch (Exception e)
        {
            throw new WFEngineNodeExecutionException("Unable to decrypt cloud token");
        }
    }

    /**
     * Each of the three event factories always returns a present Optional, so every create, change
     * or delete of this connection type raises an event.
     */
    @Override
    public Optional<AssetManagementConnectionChangedEvent> constructChangedEvent(AppContext ctx, Operator operator,
            HistoryVersionComment comment, DAMConnection oldConn, DAMConnection newConn)

    {
        return Optional.of(new ECConvertConnectionChangedEvent(ctx, operator, comment, oldConn, newConn));
    }

    @Override
    public Optional<AssetManagementConnectionCreatedEvent> constructCreationEvent(AppContext ctx, Operator operator,
            DAMConnection conn)
    {
        return Optional.of(new ECConvertConnectionCreatedEvent(ctx, operator, conn));
    }

    @Override
    public Optional<AssetManagementConnectionDeletedEvent> constructDeletedEvent(AppContext ctx, Operator operator,
            HistoryVersionComment comment, DAMConnection conn)

    {
        return Optional.of(new ECConvertConnectionDeletedEvent(ctx, operator, comment, conn));
    }

    /**
     * Fetches node metadata from the repository host: the convert host is rewritten to repo, and
     * the node endpoint is followed directly by nodeId. Returns the JSON as text, or null after
     * logging a warning on any failure.
     */
    public String getNodeData(DAMConnection damConnection, String nodeId)
    {
        try
        {
            GenericHttp.StatusCodeHandler<JsonNode> statusCodeHandler = new GenericHttp.StatusCodeHandler<>(200, reader ->
            {
                try
                {
                    return new ObjectMapper().readTree(CharStreams.toString(reader));
                }
                catch (IOException e1)
                {
                    logger.log(Level.SEVERE, "Failed to read NodeData result for:  " + nodeId, e1);
                }
                return null;
            });

            CloudConvertConnectionProperties connectionProps = getConvertConnectionProps(damConnection);
            HttpGet get = new HttpGet((new URIBuilder(
                    this.getRepoURL(connectionProps.getCloudUrl()) + ConvertEndpoints.NODE_ENDPOINT.getEndpoint() + nodeId)).toString());
            EskoCloudClientNegotiation.setEskoCloudHeaders(get, connectionProps.getCloudToken());

            JsonNode response = GenericHttp.doRequest(get, Collections.singletonList(statusCodeHandler), getRetryStrategy());
            return response.toString();
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Failed to get node data", e);
        }

        return null;
    }

    /**
     * For example, a URL whose host begins with convert. becomes one beginning with repo.; URLs
     * without "//convert." are returned unchanged.
     */
    private String getRepoURL(String cloudURL)
    {
        return cloudURL.replace("//convert.", "//repo.");
    }

    /**
     * Both the license and the profile feature flag are required; either alone disables the cloud
     * OBGE preview.
     */
    public boolean useCloudOBGEPreview()
    {
        return CloudOBGEPreviewLicense.hasLicense()
                && ProfileDefaultFeatureFlags.WC_ENABLE_CLOUD_OBGE_PREVIEW.value();
    }

    /**
     * Video preview is likewise gated on both a license check and a feature flag.
     */
    public boolean useCloudVideoPreview()
    {
        return LicenseMgr.hasCloudVideoPreviewLicense() && FeatureFlag.WC_CLOUD_VIDEO.value();
    }

    /**
     * The on-disk template takes priority. Otherwise the resource with the file's name is loaded
     * relative to this class's package, and requireNonNull throws NullPointerException if that
     * resource is also missing.
     */
    public static String getDefaultOBGEPreviewParameters() throws IOException
    {
        File templateFile = new File(getOBGEPreviewParamsPath());
        if (templateFile.exists())
        {
            return getPreviewParameters(getOBGEPreviewParamsPath());
        }
        else
        {
            return JsonUtils.shrinkJson(IOUtils.toString(Objects.requireNonNull(
                    EskoCloudConvertService.class.getResourceAsStream(templateFile.getName())), StandardCharsets.UTF_8));
        }
    }

    /**
     * Builds a map from operation name to display label from keys of the form __<op>_label in the
     * bundled OBGE template. The disk template is never consulted. For example, "__trim_label"
     * (length 12) gives substring(2, 6) = "trim".
     */
    public Map<String, String> getMetadataOperationLabelMap()
    {
        return WebCenterRemoteException.wrap(() ->
        {
            // Read the resource that has the same file name as the template file
            String templatePath = getOBGEPreviewParamsPath();
            // Splitting on the backslash yields the bare file name whatever the platform's own
            // separator is.
            String fileName = templatePath.substring(templatePath.lastIndexOf('\\') + 1);

            String jsonString = JsonUtils.shrinkJson(IOUtils.toString(Objects.requireNonNull(
                    EskoCloudConvertService.class.getResourceAsStream(fileName)), StandardCharsets.UTF_8));

            JsonObject rootObj = JsonParser.parseString(jsonString).getAsJsonObject();

            Map<String, String> result = new HashMap<>();
            for (String key : rootObj.keySet())
            {
                if (key.startsWith("__") && key.endsWith("_label"))
                {
                    String op = key.substring(2, key.length() - 6);
                    result.put(op, rootObj.get(key).getAsString());
                }
            }

            return result;
        });
    }

    /**
     * Starts from the default OBGE parameters and the default metadata operations, then lets
     * PreviewParamsService keep what applies to this document given the registration options of
     * its document type.
     */
    public static String getOBGEPreviewParameters(DocVersion docVersion) throws IOException
    {
        RegistrationOptionTMBean registrationOptionTMBean = LocalBeanFinder.find(RegistrationOptionTMBean.class);
        List<RegistrationOption> options = registrationOptionTMBean.loadByDocTypeIdLocal(docVersion.getDocTypeID());
        PreviewParamsService previewParamsService = new PreviewParamsService(getDefaultOBGEPreviewParameters(),
                registrationOptionTMBean.getDefaultMetadataOperationsLocal());
        return previewParamsService.filterOBGEPreviewParams(docVersion, options);
    }

    /**
     * Reads the video template from disk; if it is missing or unreadable, fixed WEBM/VP9/VORBIS
     * defaults are returned. Only IOException falls back, so malformed JSON in the template still
     * throws from Gson.
     */
    public static VideoConversionParameters getVideoPreviewParameters()
    {
        try
        {
            String jsonString = getPreviewParameters(getVideoPreviewParamsPath());
            return new Gson().fromJson(jsonString, VideoConversionParameters.class);
        }
        catch (IOException ex)
        {
            logger.log(Level.WARNING, ex, () ->
                    "Failed to read video preview parameters from the template file " + getVideoPreviewParamsPath());
            return new VideoConversionParameters("WEBM", "VP9", "VORBIS", 1920, 1080, 30,
                    new FrameParameters(512, 288, 15, -1));
        }
    }

    /**
     * Spreads frame captures evenly over the duration with integer division. For example, duration
     * 120 with 8 max captures gives interval 15. A duration of 0 or less uses
     * defaultFrameInterval, and a duration below the capture count, such as 5 / 8, gives 0. When
     * max captures is 0 or less, the template's own interval is kept.
     */
    public static String getVideoParametersComputedJson(int duration)
    {
        VideoConversionParameters videoParams = getVideoPreviewParameters();
        if (videoParams.getFrameMaxCaptures() > 0)
        {
            int frameInterval = duration > 0 ? duration / videoParams.getFrameMaxCaptures() : defaultFrameInterval;
            videoParams.setFrameInterval(frameInterval);
        }

        return new Gson().toJson(videoParams);
    }

    /**
     * Video is recognised only through the viewableOtherMap ticket; a null map always gives false.
     */
    public static boolean isCloudVideo(String fileName, Map<String, String> viewableOtherMap)
    {
        String ext = FileUtils.getFileExtension(fileName).toLowerCase();
        return viewableOtherMap != null
                && CLOUD_VIDEO_VIEW_GENERATION_TICKET.equalsIgnoreCase(viewableOtherMap.get(ext));
    }

    /**
     * The fixed audio extension list is checked first, so those files count as audio even with a
     * null map.
     */
    public static boolean isCloudAudio(String fileName, Map<String, String> viewableOtherMap)
    {
        String ext = FileUtils.getFileExtension(fileName).toLowerCase();
        return AUDIO_EXTENSIONS.contains(ext) || (viewableOtherMap != null
                && CLOUD_AUDIO_VIEW_GENERATION_TICKET.equalsIgnoreCase(viewableOtherMap.get(ext)));
    }

    /**
     * The graphic-extension check uses the extension without a dot, while the map lookup uses the
     * dotted form. An empty or null extension list passes null, leaving the default to
     * DocTypeDB.IsGraphicFileExtension.
     */
    public static boolean isCloudObgeFile(String fileName, Map<String, String> viewableOtherMap,
            List<String> graphicExtensions)
    {
        String ext = FileUtils.getFileExtension(fileName).toLowerCase();
        String noDotExt = FilenameUtils.getExtension(fileName).toLowerCase();

        Vector<String> supportedGraphicsExtensions = null;
        if (CollectionUtils.checkForValue(graphicExtensions))
        {
            supportedGraphicsExtensions = new Vector<>(graphicExtensions);
        }

        return DocTypeDB.IsGraphicFileExtension(noDotExt, supportedGraphicsExtensions)
                || (viewableOtherMap != null
                && CLOUD_OBGE_VIEW_GENERATION_TICKET.equalsIgnoreCase(viewableOtherMap.get(ext)));
    }

    /**
     * Fails with an IOException naming the absolute path when the template is absent; otherwise it
     * returns the file's JSON shrunk by JsonUtils.
     */
    private static String getPreviewParameters(String filePath) throws IOException
    {
        File templateFile = new File(filePath);
        if (!templateFile.exists())
        {
            throw new IOException("Missing Cloud Convert template file:  " + templateFile.getAbsolutePath());
        }
        return JsonUtils.shrinkJson(FileUtils.readFileAsString(templateFile));
    }

    /**
     * Produces <web URL>api/convertservice/callback?trigger=<id>, plus &remoteId=<perspective>
     * when one is given. The values are concatenated as they are, without URL encoding.
     */
    public static String getConvertServiceCallbackURL(String asyncTrigger, String remoteId, AppContext ctx)
            throws SQLException
    {
        return getWebURL(ctx) + "api/convertservice/callback?trigger=" + asyncTrigger + (
                org.apache.commons.lang3.StringUtils.isEmpty(remoteId) ? "" : "&remoteId=" + remoteId);
    }

    /**
     * Signs a JWT whose subject binds the callback topic to the same trigger id used in the
     * callback URL.
     */
    public static String getConvertServiceCallbackAuthToken(String trigger, String topic)
    {
        IJWTSubject subject = new TopicAndTriggerSubject(topic, trigger);
        return LocalBeanFinder.find(JWTManagerBean.class).createJWT(subject);
    }

    /**
     * Ensures a trailing slash so callers can append a relative path directly; a null WC_HOST_URL
     * would fail at endsWith.
     */
    public static String getWebURL(AppContext ctx) throws SQLException
    {
        String weburl = (new ProfileDefaultDB()).loadKey(ctx, "WC_HOST_URL");
        if (!weburl.endsWith("/"))
        {
            weburl += "/";
        }
        return weburl;
    }

    /**
     * Loads the connection with the fixed name inside an EJB context. It throws
     * IllegalStateException when the load fails or finds nothing, and returns the first match if
     * several come back.
     */
    public DAMConnection getDAMConnection() throws Exception
    {
        String damConnName = "EskoCloud-Convert";

        return EjbSetup.withContext(ctx ->
        {
            List<DAMConnection> damConnections = new ArrayList<>();
            boolean success = damConnectionDB.loadList(ctx, damConnections, Collections.singletonList(damConnName));

            if (!success || damConnections.isEmpty())
            {
                throw new IllegalStateException("Failed to get DAM connection.");
            }

            return damConnections.get(0);
        });

    }

    /**
     * Only file: sources get a temporary download link, built from a permitted token and the doc
     * version. A perspective link is used when perspectiveName is non-empty. Any other URL, or
     * null, is returned unchanged.
     */
    public static String getDownloadUrl(String sourceUrl, DocVersion docVersion, String perspectiveName,
            AppContext ctx) throws Exception
    {
        if (sourceUrl != null && sourceUrl.startsWith("file:"))
        {
            DocumentDownloadLinkBean downloadLinkBean = LocalBeanFinder.find(DocumentDownloadLinkBean.class);
            String token = downloadLinkBean.getPermittedDownloadToken(docVersion.getObjectID());
            String action =
                    org.apache.commons.lang3.StringUtils.isEmpty(perspectiveName) ? "download" : "download_perspective";
            Tuple5<Long, String, String, String, Object> result = downloadLinkBean
                    .generateTemplinkdataForDocVersion(docVersion, token, action);

            if (org.apache.commons.lang3.StringUtils.isEmpty(perspectiveName))
            {
                return TempDownloadConstants.constructTempDownloadUrl(result, docVersion.getObjectID(), getWebURL(ctx));
            }
            else
            {
                return TempDownloadConstants
                        .constructTempPerspectiveDownloadUrl(result, docVersion.getObjectID(), perspectiveName,
                                getWebURL(ctx));
            }
        }

        return sourceUrl;
    }

    /**
     * The service counts as enabled when either the OBGE or the video preview is licensed and
     * flagged on.
     */
    public boolean isEnabled()
    {
        return useCloudOBGEPreview() || useCloudVideoPreview();
    }

    /**
     * Detects a retryable failure by its text alone. The exception must carry the general tag,
     * mention the status-code message, and contain 503 or 599. For example, "Incorrect Status code
     * when doing a request: 503" returns true, and a disabled service always returns false.
     */
    public boolean isRetryable(WebCenterRemoteException exception)
    {
        if (!isEnabled())
        {
            return false;
        }

        if (GeneralErrorTags.UNKNOWN_EXCEPTION.equals(exception.getTag()) && exception.getMessage() != null && exception.getMessage()
                .contains("Incorrect Status code when doing a request: "))
        {
            for (Integer errorCode : retryableErrorCodes)
            {
                if (exception.getMessage().contains(errorCode.toString()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Probes the configured connection without a logout step. An empty test result means
     * available; a disabled service, a missing connection or any exception gives false.
     */
    public boolean isServiceAvailable()
    {
        if (!isEnabled())
        {
            return false;
        }

        try
        {
            DAMConnection damConn = getDAMConnection();
            Properties props = new Properties();
            props.setProperty(NO_LOGOUT_PROP, "true");
            String result = super.testConnection(damConn.getUrl(), props, damConn);
            return org.apache.commons.lang3.StringUtils.isEmpty(result);
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Failed to check service.", e);
        }
        return false;
    }

    /**
     * Delegates unchanged to the base implementation while keeping the method public.
     */
    @Override
    public String testConnection(String s, Properties properties, DAMConnection damConn)
            throws Exception
    {
        return super.testConnection(s, properties, damConn);
    }

    /**
     * Joins the repository id and workspace name as "repoId/workspaceName", the root path inside
     * the repository.
     */
    protected String getRootURI(Properties props)
    {
        String repoID = getRequestProperty(props, CONVERT_REPO_ID);
        String workspaceName = getRequestProperty(props, CONVERT_WORKSPACE_NAME);
        return repoID + "/" + workspaceName;
    }
}
