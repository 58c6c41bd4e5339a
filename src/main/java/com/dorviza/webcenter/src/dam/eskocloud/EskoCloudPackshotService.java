package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.cloud.Definition;
import com.dorviza.webcenter.cloud.Job;
import com.dorviza.webcenter.cloud.Packaging3DModel;
import com.dorviza.webcenter.cloud.PrintArea;
import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.config.ConfigMgrUtil;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECPackshotsConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECPackshotsConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECPackshotsConnectionDeletedEvent;
import com.dorviza.webcenter.exceptions.CloudErrorTags;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.httputil.GenericHttp;
import com.dorviza.webcenter.httputil.HttpDeleteWithBody;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.packshot.PackshotArtwork;
import com.dorviza.webcenter.packshot.PackshotAssembly;
import com.dorviza.webcenter.packshot.PackshotItemCollada;
import com.dorviza.webcenter.packshot.PackshotItemImage;
import com.dorviza.webcenter.packshot.PackshotJob;
import com.dorviza.webcenter.packshot.PackshotStructure;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMDocumentUpload;
import com.dorviza.webcenter.src.dam.DAMDocumentUploadImpl;
import com.dorviza.webcenter.src.dam.DAMDocumentUploadResult;
import com.dorviza.webcenter.src.dam.DAMProviderTMBean;
import com.dorviza.webcenter.src.dam.DAMProviderUtils;
import com.dorviza.webcenter.src.dam.DocumentDAMLinkDB;
import com.dorviza.webcenter.src.root.DocTypeDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.websocket.EskoCloudClientNegotiation;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.CharStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;

/**
 * Packshot-specific provider: it supplies the service URL, template properties, logout URL and
 * connection events to EskoCloudImpl, and adds the job, webhook, search, download and delete calls
 * used around a packshot job.
 */
public class EskoCloudPackshotService extends EskoCloudImpl {
	
    private final static Logger logger = LogMgr.getLogger(EskoCloudPackshotService.class);
    private static final long serialVersionUID = 1L;
    private final static String DEFINITION = "Definition";
    private final static String JOB = "Job";
    /**
     * Prefix of every input-file reference placed in a job payload. It is followed by the document
     * version id, a slash and the URI-encoded original file name.
     */
    private final static String SHORT_LIVED_PREFIX = "local-short://";
	private final static String PACKAGING3D = "Packaging3D";
    public static final String SERVICE_NAME = "packshots";
    /**
     * Key of the repository id in the connection properties; getRootURI, createJob and
     * getSearchResults all read it from there.
     */
    public static final String PACKSHOTS_REPO_ID = "packshots_repository_id";
    /**
     * Key of the workspace name in the connection properties; it forms the second path segment
     * after the repository id in site and job URLs.
     */
    public static final String PACKSHOTS_WORKSPACE_NAME = "packshots_workspace_name";
    private final static String CONTENT_DISPOSITION = "Content-Disposition";
    /**
     * Extended form of the header: group 1 is the charset and group 2 the percent-encoded name.
     * For example, "attachment; filename*=UTF-8''my%20file.png" gives "UTF-8" and "my%20file.png",
     * which getFilename decodes to "my file.png".
     */
    private static final Pattern ATTACHMENT_WITH_ENCODING_PATTERN = Pattern.compile("^attachment; filename\\*=(\\S+)''(\\S+)");
    /**
     * Plain form of the header: group 1 is everything up to the first whitespace, so "attachment;
     * filename=a.png" gives "a.png". Quotes around the value stay part of the name.
     */
    private static final Pattern ATTACHMENT_PATTERN = Pattern.compile("^attachment; filename=(\\S+)");
    /**
     * Matches runs of backslash, slash, colon, question mark, asterisk, braces, caret, percent,
     * backtick, tilde, square brackets, angle brackets, hash, pipe and double quote. The trailing
     * + makes each run collapse to a single "_" when replaced, so "a//b" becomes "a_b".
     */
    private final static Pattern PACKSHOT_INVALID_CHARS = Pattern.compile("[\\\\\\/:?*\\{}^%`~\\[\\]<>#|\"]+");
    /**
     * Shared mapper that serialises Job payloads and parses job and definition JSON; several
     * request handlers build their own ObjectMapper instead.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    
    /**
     * One strategy instance serves every request made by this object, whether through GenericHttp
     * or through the client built in downloadAsRemoteFile.
     */
    private final ServiceUnavailableRetryStrategy serviceUnavailStrat = new ServiceUnavailableRetryStrategy() {
        // Only these two statuses are retried; any other status is handed straight to the response
        // handlers.
        private final Set<Integer> retryableErrorCodes = new HashSet<>(Arrays.asList(503, 599));
        private final long retryInterval = 7500;
        private final int maxRetries = 3;
        // Per-thread storage, so concurrent requests on different threads do not overwrite each
        // other's execution count.
        private final ThreadLocal<Integer> lastExecutionCount = new ThreadLocal<>();

        @Override
        public boolean retryRequest(HttpResponse response, int executionCount, HttpContext context) {
            // Stored before any check, so getRetryInterval, which runs after this method, always
            // sees the count of the response just judged.
            lastExecutionCount.set(executionCount);
            int statusCode = response.getStatusLine().getStatusCode();
            // executionCount starts at 1 for the first execution, so the logged attempt number is
            // the count of retries done so far, for example "0/3" after the first failure.
            String errMsg = String.format("Service Unavailable - StatusCode: %d, Attempt#: %d/%d", statusCode, executionCount-1, maxRetries);
            // After three retries the fourth execution is never retried, and this message is
            // logged whatever its status code.
            if (executionCount > maxRetries){
                logger.log(Level.SEVERE,errMsg);
                return false;
            }
            // A retryable status within the limit is logged and retried; other statuses return
            // false silently.
            if (retryableErrorCodes.contains(statusCode)) {
            	logger.log(Level.SEVERE,errMsg);
                return true;
            } else {
                return false;
            }
        }
        @Override
        public long getRetryInterval() {
            /*Exponential backoff: the interval doubles on every retry of a request*/
            // Called on the request's own thread right after retryRequest, so the count stored
            // there gives each request 15000, 30000 and 60000 ms.
            return retryInterval << lastExecutionCount.get();
        }
    };
     
    /**
     * The template gets the repository id, the workspace name and a fixed cloud_service value of
     * "packshots", each passed through addProperty.
     */
    @Override
    protected Properties getTemplateProperties(DAMConnection damConn, Properties connProps) {
        Properties templateProps = new Properties();
        addProperty(templateProps, PACKSHOTS_REPO_ID, getRequestProperty(connProps, PACKSHOTS_REPO_ID));
        addProperty(templateProps, PACKSHOTS_WORKSPACE_NAME, getRequestProperty(connProps, PACKSHOTS_WORKSPACE_NAME));
        addProperty(templateProps, "cloud_service", SERVICE_NAME);
        return templateProps;
    }
    
    @Override
    protected String getServiceURL(String cloudURL, Properties properties) {
    	// With an https scheme the two slashes after the colon sit at indexes 6 and 7, so any
    	// later slash means the base URL already carries a path, and it is rejected before a path
    	// is appended.
    	if (cloudURL.lastIndexOf("/") > 8) {
    		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Invalid URL");
    	}
    	// With repository "r1" and workspace "ws" the result ends in "/rest/api/v1/site/r1/ws".
    	return cloudURL + "/rest/api/v1/site/" + getRootURI(properties);
    }
    
    @Override
    protected Optional<String> getLogoutURL(String cloudURL, Properties props) {
        // Swaps the host prefix "//packshots." for "//proxy." and appends the logout path. If the
        // prefix is absent, replace changes nothing and the path goes on the same host.
        return Optional.of(cloudURL.replace("//packshots.", "//proxy.") + "/session/my/logout");
    }
    
    /**
     * Checks the submitted settings by issuing a GET on the site URL built from them; only a 200
     * handler is supplied and its empty result is discarded. On success, only the repository id
     * and workspace name are returned for storage.
     */
    @Override
    public Properties processConfigFormImpl(Properties props, DAMConnection damConn) {
    	
        final Properties eskoCloudProps = new Properties();
        
        String repoID = getRequestProperty(props, PACKSHOTS_REPO_ID);
        String workspaceName = getRequestProperty(props, PACKSHOTS_WORKSPACE_NAME);
       
        String cloudToken = getRequestProperty(props, "cloud_token");

        // A blank token in the form falls back to the encrypted token already stored on the
        // connection, decrypted with ProfileDefaultDB.hash. Any decryption or read failure becomes
        // UNKNOWNIOEXCEPTION_TAG.
        if (StringUtils.isBlank(cloudToken) && damConn.getData() != null) {
            try {
                cloudToken = Encryption.decrypt((String) DAMProviderUtils.readData(damConn.getData()).get("cloud_token"), ProfileDefaultDB.hash);
            } catch (Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
            }
        }
        
        // The URL is built from the submitted properties, not the stored ones, so it is the newly
        // entered repository and workspace that get checked.
        HttpGet getReq = new HttpGet(getServiceURL(damConn.getUrl(), props));
        EskoCloudClientNegotiation.setEskoCloudHeaders(getReq, cloudToken);
        
        GenericHttp.doRequest(getReq,
        		Arrays.asList(new GenericHttp.StatusCodeHandler<>(200, reader -> {
                    return "";
                })),
        		serviceUnavailStrat);
        
        
        // Properties is a Hashtable, so a null repository id or workspace name here throws
        // NullPointerException.
        eskoCloudProps.put(PACKSHOTS_REPO_ID, repoID);
        eskoCloudProps.put(PACKSHOTS_WORKSPACE_NAME, workspaceName);
        
        return eskoCloudProps;
    }

    /**
     * Produces "repositoryId/workspaceName", the path tail for the site URL.
     */
    private String getRootURI(Properties props){
        String repoID = getRequestProperty(props, PACKSHOTS_REPO_ID);
        String workspaceName = getRequestProperty(props, PACKSHOTS_WORKSPACE_NAME);
        
        return repoID + "/" + workspaceName;
    }
    
    /**
     * This hook and the creation and deletion hooks below always return a present Optional holding
     * the packshot-specific event type.
     */
    @Override
    public Optional<AssetManagementConnectionChangedEvent> constructChangedEvent(AppContext ctx, Operator op, HistoryVersionComment historyVersionComment, DAMConnection oldConn,
    		DAMConnection newConn) {
    	return Optional.of(new ECPackshotsConnectionChangedEvent(ctx, op, historyVersionComment, oldConn, newConn));
    }
    
    @Override
    public Optional<AssetManagementConnectionCreatedEvent> constructCreationEvent(AppContext ctx, Operator op, DAMConnection newConn) {
    	return Optional.of(new ECPackshotsConnectionCreatedEvent(ctx, op, newConn));
    }
    
    @Override
    public Optional<AssetManagementConnectionDeletedEvent> constructDeletedEvent(AppContext ctx, Operator op, HistoryVersionComment historyVersionComment, DAMConnection damConnection) {
    	return Optional.of(new ECPackshotsConnectionDeletedEvent(ctx, op, historyVersionComment, damConnection));
    }
    
    /**
     * Streams the version file of one upload entry to its content URI with a PUT, authenticated by
     * the token stored on the entry's connection. Only a 200 response counts as success.
     */
    @Override
    public Optional<DAMDocumentUploadResult> doUpload(AppContext ctx, DAMDocumentUpload documentToUpload) {
        DAMConnection damConn = documentToUpload.getDAMConnection();
    	Properties props = DAMProviderUtils.readData(damConn.getData());
        String token;
        try {
        	token = Encryption.decrypt(getRequestProperty(props, "cloud_token"), ProfileDefaultDB.hash);
        }catch(Exception e) {
        	// A decryption failure is tagged with the document name; every later failure is tagged
        	// with the external document id.
        	throw new WebCenterRemoteException(CloudErrorTags.CLOUD_FILE_CONTENT_UPLOAD_FAILED.parameterize(documentToUpload.getName()), "Error decrypting the cloudToken");
        }
        RemoteFile file = documentToUpload.getRemoteFile();
        // The stream is closed by try-with-resources once the request ends. The entity length is
        // file.size(), so the body is sent with a fixed Content-Length.
        try (InputStream in = file.openInputStream()) {
            HttpPut put = new HttpPut(documentToUpload.getContentURI());
            put.setHeader("Content-Type", "application/octet-stream");
            put.setEntity(new InputStreamEntity(in, file.size(), ContentType.APPLICATION_OCTET_STREAM));
 
            EskoCloudClientNegotiation.setEskoCloudHeaders(put, token);
            
            logger.log(Level.INFO, "Upload of file: " + file.toString() + " Started");
            
            // Any exception from the request, including one raised for a status with no handler,
            // is wrapped with the upload-failure tag.
            try {
            	GenericHttp.doRequest(
                		put, Arrays.asList(
                				new GenericHttp.StatusCodeHandler<>(200, reader -> {
                					logger.log(Level.INFO, "Upload of file: " + file.toString() + " Finished");
                					return 200;
                				})),
                				serviceUnavailStrat);
            } catch (Exception e) {
				throw new WebCenterRemoteException(CloudErrorTags.CLOUD_FILE_CONTENT_UPLOAD_FAILED.parameterize(documentToUpload.getExternalDocumentId()), e);
			}
            
            // The result reuses the external document id of the entry; the response body is only
            // logged, never parsed.
            return Optional.of(new DAMDocumentUploadResult(documentToUpload.getExternalDocumentId())); 
    	}catch(IOException e) {
    		throw new WebCenterRemoteException(CloudErrorTags.CLOUD_FILE_CONTENT_UPLOAD_FAILED.parameterize(documentToUpload.getExternalDocumentId()), e);
    	}catch(FileDoesNotExistException e){
    		throw new WebCenterRemoteException(CloudErrorTags.CLOUD_FILE_CONTENT_UPLOAD_FAILED.parameterize(documentToUpload.getExternalDocumentId()), e);
    	}
    }
 
    /**
     * Builds a single upload entry for the document version fileId, targeting contentURI on the
     * given connection, and passes it to the DAM provider bean's doUpload. Any failure on the way
     * is reported with the upload-failure tag for fileId.
     */
    public void uploadFile(DAMConnection connection, AppContext ctx, String contentURI, String fileId, String externalDocID, String currentProjectId){
    	
    	List<DAMDocumentUploadImpl> docs = new ArrayList<DAMDocumentUploadImpl>();
    	try {
    		DAMProviderTMBean damProvider = LocalBeanFinder.find(DAMProviderTMBean.class);
    		DocVersionDB docVersionDB = new DocVersionDB();
    		DocumentDAMLinkDB docDAMDB = new DocumentDAMLinkDB();
    		DAMConnection sourceDamConn = new DAMConnection();
    		
    		// Fills sourceDamConn with the connection the version is already linked to; the
    		// returned external id is not kept.
    		docDAMDB.loadDAMConnectionAndReturnExternalDocIdByDocVerId(ctx,fileId, sourceDamConn);
    		
    		DocVersion docVersion = new DocVersion();
    		// The version must load first, because its document id is what selects the Document
    		// loaded next.
    		docVersionDB.load(ctx, fileId, docVersion);
    		
    		DocumentDB documentDB = new DocumentDB();
    		Document doc = new Document();
    		documentDB.load(ctx,docVersion.getDocumentID(), doc);
    		
    		RemoteFile file = ctx.fileAPI().getDocVersionFile(docVersion);
    		
    		docs.add(new DAMDocumentUploadImpl(null,externalDocID,connection,sourceDamConn,file, doc, docVersion, contentURI));
			damProvider.doUpload(connection, docs);
    	}catch (Exception e) {
			throw new WebCenterRemoteException(CloudErrorTags.CLOUD_FILE_CONTENT_UPLOAD_FAILED.parameterize(fileId),e);
		}
    }
    
    
    /**
     * Converts the job, serialises it and POSTs it to the repository and workspace of the
     * connection, asking for short-term packshot storage. It returns the parsed 200 response,
     * whose id is what launchJob, createWebhook and getJob take.
     */
    public JsonNode createJob(DAMConnection damConnection, PackshotJob packshotJob, AppContext ctx, String cloudToken, final String jobName) throws Exception{
		JsonNode jsonNode = null;
		
    	Properties props = DAMProviderUtils.readData(damConnection.getData());
		
		// Conversion runs outside the try, so its exceptions reach the caller unwrapped, while
		// serialisation and request failures are tagged with CLOUD_JOB_CREATION_FAILED.
		Job job = packshotJobToJob(packshotJob, ctx, damConnection, props ,jobName, cloudToken);
		
		String repoId = getRequestProperty(props, PACKSHOTS_REPO_ID);
		String workspaceName = getRequestProperty(props, PACKSHOTS_WORKSPACE_NAME);
		
		// With repository "r1" and workspace "ws" the target is
		// "/rest/api/v1/packshot-job/r1/ws?packshotStorage=ShortTerm" on the connection URL.
		String url = damConnection.getUrl() + "/rest/api/v1/packshot-job/" + repoId + "/" + workspaceName + "?packshotStorage=ShortTerm"; 
		ErrorTag errorTag = CloudErrorTags.CLOUD_JOB_CREATION_FAILED.parameterize(jobName);
		try {
			String json= mapper.writeValueAsString(job);
			jsonNode = postJob(url, json, "createJob", errorTag, cloudToken);
		} catch (Exception e) {
			// Failures, including the exception raised by the 400 handler in postJob, are wrapped
			// once more with the same tag, so the 400 body survives in the cause.
			throw new WebCenterRemoteException(errorTag, e);
		}
		return jsonNode;
	}
	
	/**
	 * Queues an existing job with a body-less POST to "/packshot-job/{jobId}/queue"; the response
	 * node is discarded and any failure becomes CLOUD_LAUNCH_JOB_FAILED.
	 */
	public void launchJob(String jobId, final String jobName, DAMConnection damConnection, String cloudToken) {
		String url = damConnection.getUrl() + "/rest/api/v1/packshot-job/" + jobId + "/queue"; 
		ErrorTag errorTag = CloudErrorTags.CLOUD_LAUNCH_JOB_FAILED.parameterize(jobName);
		try {
			postJob(url, null, "launchJob", errorTag, cloudToken);
		} catch (Exception e) {
			throw new WebCenterRemoteException(errorTag, e);
		}
	}

	/**
	 * Shared POST helper: a blank payload sends no entity. A 200 body is returned as a JSON tree;
	 * a 400 body is put into an exception tagged with errorTag. The operation name only labels the
	 * messages.
	 */
	private JsonNode postJob(String url, String payload, String operation, ErrorTag errorTag, String cloudToken) throws UnsupportedEncodingException {
		HttpPost post = new HttpPost(url);
		if (StringUtils.isNotBlank(payload)) {
			post.setEntity(new StringEntity(payload, ContentType.APPLICATION_JSON));
		}
		EskoCloudClientNegotiation.setEskoCloudHeaders(post, cloudToken);
		GenericHttp.StatusCodeHandler<JsonNode> createdHandler = new GenericHttp.StatusCodeHandler<>(200, reader -> {
			try {
				return new ObjectMapper().readTree(CharStreams.toString(reader));
			} catch (IOException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, operation + " Error reading response ", e);
			}
		});
		GenericHttp.StatusCodeHandler<JsonNode> error400Handler = new GenericHttp.StatusCodeHandler<>(400, reader -> {
			try {
				JsonNode errorResponse = new ObjectMapper().readTree(CharStreams.toString(reader));
				throw new WebCenterRemoteException(errorTag, "EskoCloudPackshotService::" + operation + " : " + errorResponse.toString());
			} catch (IOException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "EskoCloudPackshotService::" + operation + " Error reading response ", e);
			}
		});
		List<GenericHttp.StatusCodeHandler<JsonNode>> statusHandlerList = new ArrayList<>();
		statusHandlerList.add(createdHandler);
		statusHandlerList.add(error400Handler);
		// Only 200 and 400 have handlers here; other statuses are left to GenericHttp.doRequest
		// after the retry strategy has run.
		return GenericHttp.doRequest(post, statusHandlerList, serviceUnavailStrat);
	}
	
	/**
	 * Registers a job-complete webhook by PUTting the given JSON body for the job. It returns the
	 * parsed 200 response; a 400 becomes CLOUD_REGISTER_WEBHOOK_FAILED; a 409 is logged and yields
	 * null, so callers must expect null when a webhook is already registered.
	 */
	public JsonNode createWebhook(DAMConnection damConnection, AppContext ctx, String cloudToken, String body, String jobId, final String jobName) throws Exception {
		JsonNode jsonNode = null;
		String url = damConnection.getUrl();
		final GenericHttp.StatusCodeHandler<JsonNode> createdHandler = new GenericHttp.StatusCodeHandler<> (200, reader -> {
            logger.log(Level.INFO, "EskoCloudPackshotService::Webhook created for" + jobName);
            try {
                return new ObjectMapper().readTree(CharStreams.toString(reader));
            } catch (IOException e) {
            	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "CreateWebhook-Error reading response: " + jobName, e);
            }
        });
		GenericHttp.StatusCodeHandler<JsonNode> error400Handler = new GenericHttp.StatusCodeHandler<> (400, reader -> {
			try {
				JsonNode errorResponse = new ObjectMapper().readTree(CharStreams.toString(reader));
				throw new WebCenterRemoteException(CloudErrorTags.CLOUD_REGISTER_WEBHOOK_FAILED.parameterize(jobName), "EskoCloudPackshotService::createWebhook " + jobName +" : " + errorResponse.toString());
			} catch (IOException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "CreateWebhook-Error reading response" ,e);
			}
		});
		GenericHttp.StatusCodeHandler<JsonNode> error409Handler;
		error409Handler = new GenericHttp.StatusCodeHandler<> (409, reader -> {
			try {
				JsonNode errorResponse = new ObjectMapper().readTree(CharStreams.toString(reader));
				//Catch error 409 if webHook already exist.
				logger.log(Level.SEVERE, "EskoCloudPackshotService::createWebhook " + jobName, errorResponse.toString());
			} catch (IOException e) {
				logger.log(Level.SEVERE, "EskoCloudPackshotService::createWebhook " + jobName, e);
			}
			// The 409 case returns null whether or not its body could be read.
			return null;
		});
		List<GenericHttp.StatusCodeHandler<JsonNode>> statusHandlerList = new ArrayList<GenericHttp.StatusCodeHandler<JsonNode>>();
		statusHandlerList.add(createdHandler);
		statusHandlerList.add(error400Handler);
		statusHandlerList.add(error409Handler);
		HttpPut put = new HttpPut(url + "/rest/api/v1/webhooks/packshot-job/" + jobId +"/job-complete");
		EskoCloudClientNegotiation.setEskoCloudHeaders(put, cloudToken);
		try {
			// The entity is set inside the try, so any failure while building or sending it
			// carries the webhook-failure tag.
			put.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
			jsonNode = GenericHttp.doRequest(put, statusHandlerList, serviceUnavailStrat);
		} catch (Exception e) {
			throw new WebCenterRemoteException(CloudErrorTags.CLOUD_REGISTER_WEBHOOK_FAILED.parameterize(jobName), e);
		}
		return jsonNode;
	}
	
	/**
	 * GETs a URL and returns the body text on 200. A read failure is logged and yields null rather
	 * than an exception.
	 */
	private String getNode(String cloudToken, String url) {
		final GenericHttp.StatusCodeHandler<String> createdHandler = new GenericHttp.StatusCodeHandler<> (200, reader -> {
            try {
				return CharStreams.toString(reader);
			} catch (IOException e) {
				logger.log(Level.SEVERE, "EskoCloudPackshotService::getNode", e);
			}
	        return null;
        });
		List<GenericHttp.StatusCodeHandler<String>> statusHandlerList = new ArrayList<>();
		statusHandlerList.add(createdHandler);
		HttpGet get = new HttpGet(url);
		EskoCloudClientNegotiation.setEskoCloudHeaders(get, cloudToken);
		return GenericHttp.doRequest(get, statusHandlerList, serviceUnavailStrat);
	}
	
	/**
	 * Fetches the raw job JSON. On failure it either throws CLOUD_GET_JOB_FAILED or, when
	 * shouldThrowException is false, logs the error and returns the empty string; getNode itself
	 * may also return null.
	 */
	public String getJob(DAMConnection damConnection, final String jobId, String cloudToken, boolean shouldThrowException) {
		String jobJson = "";
		String url = damConnection.getUrl() + "/rest/api/v1/packshot-job/" + jobId; 
		try {
			jobJson = getNode(cloudToken, url);
		} catch (Exception e) {
			if (shouldThrowException) { throw new WebCenterRemoteException (CloudErrorTags.CLOUD_GET_JOB_FAILED.parameterize(jobId), e); }
			logger.log(Level.SEVERE, "EskoCloudPackshotService::getJob", e);
		}
		return jobJson;
	}
	
	/**
	 * Returns the node ids of up to 999 packshot nodes whose job id matches, newest first, found
	 * through the search service. The jobId is inserted as-is into the JSON query string.
	 */
	public List<String> getPackshotsForJob(DAMConnection damConnection,final String jobId, String cloudToken) {
		List<String> jobJson = new ArrayList<>();
		String searchQuery = String.format("{\"from\":0,\"size\":999,\"query\":{\"bool\":{\"filter\":[{\"term\":{\"nodeType\":\"PS:PackShot\"}},{\"term\":{\"ec_id@jobId\":\"%s\"}}]}},\"sort\":[{\"@timestamp\":{\"order\":\"DESC\"}}]}", jobId);
		try {
			Optional<JsonNode> searchResults = getSearchResults(damConnection, searchQuery, cloudToken);
			// Optional.get throws when no result is present, and that is wrapped below. Jackson's
			// path returns a missing node rather than null, so absent "hits" fields just yield an
			// empty list.
			searchResults.get()
            .path("hits")
            .path("hits")
            .forEach(item -> jobJson.add(item.path("_source").path("nodeId").asText()));
		} catch (Exception e) {
			throw new WebCenterRemoteException (CloudErrorTags.CLOUD_GET_PACKSHOTS_FOR_JOB_FAILED.parameterize(jobId), e);		
		}
		return jobJson;
	}
	
	/**
	 * Counts the entries of the job's packshotDefinitions array; a missing field gives 0, and a
	 * parse IOException is logged and also gives 0.
	 */
	public int getDefinitionListSizeForJob(DAMConnection damConnection,final String jobId, String cloudToken) {
		int defListSize = 0;
		try {
			String jobJson = getJob(damConnection, jobId, cloudToken, false);
            JsonNode packshotDefinitions = mapper.readTree(jobJson).path("packshotDefinitions");
            defListSize = packshotDefinitions.size();
		} catch (IOException e) {			
			logger.log(Level.SEVERE, "EskoCloudPackshotService::getDefinitionListSizeForJob", e);
		}
		return defListSize;
	}
	
	
	/**
	 * Collects the file node ids a job refers to: the scene and view presets of each definition,
	 * plus the structure, artworks and finishing profiles of its 3D packaging model. The Set
	 * removes duplicates. A blank job response gives an empty set, and each failing node fetch is
	 * logged and skipped without stopping the rest.
	 */
	public Set<String> getFileNodeIdsForJob(DAMConnection damConnection, final String jobId, String cloudToken) {
		Set<String> fileNodeSet = new HashSet<>();
		try {
			String jobResponse = getJob(damConnection, jobId, cloudToken, false);
			if (StringUtils.isBlank(jobResponse)) { return fileNodeSet; }
			JsonNode jobJson = mapper.readTree(jobResponse);		            
            JsonNode packshotDefinitions = jobJson.path("packshotDefinitions");
            String packaging3D = jobJson.path("packaging3DModel").asText();
            Iterator<JsonNode> definitionIterator = packshotDefinitions.iterator();
            while (definitionIterator.hasNext()) {
            	// Each packshotDefinitions entry is read as text, taken to be a definition node
            	// id, and fetched separately.
            	final String definitionNodeId = definitionIterator.next().asText();
                String url = damConnection.getUrl() + "/rest/api/v1/packshot-definition/" + definitionNodeId;
                try {
                	String definitionJson = getNode(cloudToken, url);
                    JsonNode definition = mapper.readTree(definitionJson);
                	String scenePreset = definition.path("scenePreset").asText();
                	if (StringUtils.isNotBlank(scenePreset)) { fileNodeSet.add(scenePreset);}
                	String viewPreset = definition.path("viewPreset").asText();
                	if (StringUtils.isNotBlank(viewPreset)) { fileNodeSet.add(viewPreset);}
                } catch (Exception ex) {
                	logger.log(Level.SEVERE, "EskoCloudPackshotService::getDefinition", ex);
                }
            }
            // The model is fetched only when the job names one, and blank fields inside it are
            // skipped.
            if (StringUtils.isNotBlank(packaging3D)) {
            	String url = damConnection.getUrl() + "/rest/api/v1/3d-packaging-model/" + packaging3D;
            	try {
                	String packaging3DJson = getNode(cloudToken, url);
                	JsonNode packaging3DResponse = mapper.readTree(packaging3DJson);
                	String structure = packaging3DResponse.path("structure").asText();
                	if (StringUtils.isNotBlank(structure)) { fileNodeSet.add(structure); }
                    
                    JsonNode printAreaList = packaging3DResponse.path("printAreaList");
                    Iterator<JsonNode> printAreaIterator = printAreaList.iterator();
            		
                    while (printAreaIterator.hasNext()) {
                    	JsonNode printArea = printAreaIterator.next();
                    	String artwork = printArea.path("artwork").asText();
                    	if (StringUtils.isNotBlank(artwork)) { fileNodeSet.add(artwork); }
                    	String finishingProfile = printArea.path("finishingProfile").asText();
                    	if (StringUtils.isNotBlank(finishingProfile)) { fileNodeSet.add(finishingProfile); }
                    }
            	}catch (Exception ex) {
            		logger.log(Level.SEVERE, "EskoCloudPackshotService::getPackaging3D", ex);
            	}
            }
		}catch (Exception e) {
			logger.log(Level.SEVERE, "EskoCloudPackshotService::getFileNodeIdsForJob", e);
		}
		return fileNodeSet;
	}

	/**
	 * Sends the query to the search host, made by replacing "packshots." with "search." in the
	 * connection URL, scoped to the stored repository id only. A 200 body is returned as a present
	 * Optional; only a 200 handler is supplied.
	 */
	public Optional<JsonNode> getSearchResults(DAMConnection damConnection, String searchQuery, String cloudToken) {
		
		Properties props = DAMProviderUtils.readData(damConnection.getData());
		String repoId = getRequestProperty(props, PACKSHOTS_REPO_ID);
		String searchURL = (damConnection.getUrl().replace("packshots.", "search.")) + "/_esko/search/nodes/repo/" + repoId + "/_search";
		
		HttpPost postRequest = new HttpPost(searchURL);
		ObjectMapper mapper = new ObjectMapper();
		
		EskoCloudClientNegotiation.setEskoCloudHeaders(postRequest, cloudToken);
		postRequest.setEntity(new StringEntity(searchQuery, ContentType.APPLICATION_JSON));
		
		Optional<JsonNode> searchResults = GenericHttp.doRequest(postRequest,
				Arrays.asList(new GenericHttp.StatusCodeHandler<>(200, reader -> {
					try {
						return Optional.of(mapper.readTree(reader));
					} catch (IOException e) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,"EskoCloudPackshotService::getSearchResults", e);
					}
				})),
				serviceUnavailStrat
				);
		return searchResults;
	}
	
	/**
	 * Downloads a file node with its own HTTP client, built with the shared retry strategy. The
	 * content is stored as a document version file under a random UUID name that keeps the
	 * original extension, and the result returns the original name and detected document type with
	 * it.
	 */
	public CloudDownloadResult downloadAsRemoteFile(AppContext ctx, String nodeId, DAMConnection damConnection, String cloudToken) {
		final HttpGet get = new HttpGet(damConnection.getUrl() + "/rest/api/v1/file/" + nodeId + "?redirect=true");
		RemoteFile file;
		EskoCloudClientNegotiation.setEskoCloudHeaders(get, cloudToken);
		try(CloseableHttpClient httpClient = HttpClients.custom().setServiceUnavailableRetryStrategy(serviceUnavailStrat).build();) {
			final HttpClientContext clientContext = HttpClientContext.create();				
			CloseableHttpResponse response = httpClient.execute(get, clientContext);
			final StatusLine line = response.getStatusLine();
			// This exception is caught by the catch below and wrapped a second time with the same
			// download-failure tag.
			if (line.getStatusCode() != 200) {
				String message = "Received unexpected error code when trying to download from Esko Cloud " + line.getStatusCode() + " reason: " + line.getReasonPhrase();
				throw new WebCenterRemoteException(CloudErrorTags.CLOUD_FILE_DOWNLOAD_FAILED.parameterize(nodeId), message);
			}		
			// The client context is read after execution, so the Content-Disposition header and
			// the fallback request URI come from the response and request recorded there.
			String originalFilename = getFilename(clientContext);
			ConfigData config = ConfigMgrUtil.getConfiguration();
			// The document type is chosen from the original file name, using the supported desktop
			// graphics list from the configuration.
			String docTypeID = new DocTypeDB().getDocTypeIdFromDocName(ctx, originalFilename, config.getSupportedDesktopGraphicsList());
			file = ctx.fileAPI().saveDocumentVersionFile(docTypeID,response.getEntity().getContent(), UUID.randomUUID().toString() + FileUtils.getFileExtension(originalFilename));		 
			return new CloudDownloadResult(originalFilename, docTypeID, file);			
		}catch(Exception e) {
			throw new WebCenterRemoteException(CloudErrorTags.CLOUD_FILE_DOWNLOAD_FAILED.parameterize(nodeId), e);
		}
	}

	/**
	 * Takes the name from Content-Disposition, first in extended form, then in plain form.
	 * Otherwise it uses the last path segment of the recorded request URI; for a request path
	 * "/rest/api/v1/file/abc" that gives "abc".
	 */
	private static String getFilename(HttpClientContext context) throws Exception {
		String filename = null;
		Header contentDisp = context.getResponse().getFirstHeader(CONTENT_DISPOSITION);
		if (contentDisp != null) {
			Matcher matcher = ATTACHMENT_WITH_ENCODING_PATTERN.matcher(contentDisp.getValue());
			// groupCount is fixed by the pattern, so once matches() succeeds this condition always
			// holds.
			if (matcher.matches() && matcher.groupCount() == 2) {
				// An unknown charset name makes URLDecoder throw UnsupportedEncodingException,
				// which ends as a download failure. URLDecoder also turns "+" into a space.
				filename = URLDecoder.decode(matcher.group(2), matcher.group(1));
			} else {
				matcher = ATTACHMENT_PATTERN.matcher(contentDisp.getValue());
				if (matcher.matches() && matcher.groupCount() == 1) {
					filename = matcher.group(1);
				}
			}
		}
		if (filename == null) {
			URI uri = new URI(context.getRequest().getRequestLine().getUri());
			filename = new File(uri.getPath()).getName();
		}
		return filename;
	}
	
	/**
	 * Deletes one job by sending the JSON array ["jobId"] in a DELETE body.
	 */
	public void deleteJob(String jobId, DAMConnection damConnection, String cloudToken) {	
		String url = damConnection.getUrl() + "/rest/api/v1/packshot-job";	
		deleteNodes(jobId, url, cloudToken, "deleteJob");
	}
	
	/**
	 * Joining with "\",\"" and wrapping in deleteNodes yields a JSON array: ids a and b give
	 * ["a","b"]. An empty list sends [""]. skipRefCheck=true is part of every file delete.
	 */
	public void deleteFiles(List<String> fileIdList,  DAMConnection damConnection, String cloudToken) {	
		final String url = damConnection.getUrl() + "/rest/api/v1/file?skipRefCheck=true";	
		deleteNodes(StringUtils.join(fileIdList, "\",\""), url, cloudToken, "deleteFiles");
	}
	
	/**
	 * Sends a DELETE carrying the body wrapped as ["..."]. Any failure, including a non-200
	 * status, is only logged, so callers never see an exception.
	 */
	private void deleteNodes(final String body, String url, String cloudToken, String operation) {
		final HttpDeleteWithBody delete = new HttpDeleteWithBody(url);
		EskoCloudClientNegotiation.setEskoCloudHeaders(delete, cloudToken);
		
		try {
			delete.setEntity(new StringEntity("[\"" + body + "\"]", ContentType.APPLICATION_JSON));
			GenericHttp.doRequest(delete, Arrays.asList(new GenericHttp.StatusCodeHandler<>(200, r -> { return 200; })), serviceUnavailStrat);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "EskoCloudPackshotService::" + operation, ex);
		}
	}

	/**
	 * Builds the Job payload: each image or COLLADA item becomes a Definition named
	 * "prefix-Definition-N", and the first assembly becomes the 3D packaging model. The job is
	 * named "prefix-Job". Items of any other type are skipped and take no number.
	 */
	public Job packshotJobToJob(PackshotJob packshotJob, AppContext ctx, DAMConnection damConnection, Properties props, String namePrefix, String cloudToken) throws Exception{
		Job job = new Job();
		// Shared across all image items of the job so formatGS1Name can number output names that
		// share the same mandatory GS1 fields.
		Map<String, Integer> indexByGS1String = new HashMap<>();
		DocumentMgrTMBean documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
		DAMProviderTMBean damProvider = LocalBeanFinder.find(DAMProviderTMBean.class);		
		List<Definition> definitions = new ArrayList<>();
		
		if(packshotJob.getItems() != null){
			// The lambda cannot change a local int, so a mutable counter is used. Numbering is
			// 1-based in item order, over image and COLLADA items only.
			final AtomicInteger count = new AtomicInteger(0);
			packshotJob.getItems().stream().forEach(
				item -> {					
					if (item instanceof PackshotItemImage) {
						PackshotItemImage itemImage = (PackshotItemImage) item;	
	    				Definition def = itemImageToDefinition(packshotJob, itemImage, documentMgrTMBean, ctx, damConnection, damProvider, indexByGS1String, namePrefix + "-Definition-" + count.incrementAndGet());
	    				definitions.add(def);
					} else if (item instanceof PackshotItemCollada) {
						PackshotItemCollada itemCollada = (PackshotItemCollada) item;
						Definition def = itemColladaToDefinition(packshotJob, itemCollada, documentMgrTMBean, ctx, damConnection, damProvider, namePrefix + "-Definition-" + count.incrementAndGet());
						definitions.add(def);
					}
				}
			);
		}
		if (packshotJob.getAssemblies() != null) {			
			// Only the first assembly is used; a non-null but empty list throws
			// IndexOutOfBoundsException.
			job.setPackaging3DModel(assemblyTo3DPackagingModel(packshotJob.getAssemblies().get(0), documentMgrTMBean, ctx, damConnection, damProvider, namePrefix));			
		}
		
		job.setDefinitions(definitions);		
		job.setName(namePrefix + "-Job");
		
		return job;
	}

	private Packaging3DModel assemblyTo3DPackagingModel(PackshotAssembly assembly, DocumentMgrTMBean documentMgrTMBean, AppContext ctx, DAMConnection damConnection, DAMProviderTMBean damProvider, String namePrefix) throws Exception {
		Packaging3DModel model = new Packaging3DModel();
		PackshotStructure structure = assembly.getStructure();
		
		DocVersion structureName = new DocVersion();
   		DocVersionDB docVersionDB = new DocVersionDB();
   		docVersionDB.load(ctx, structure.getDocVersionId(), structureName);
   		
   		String structureId = SHORT_LIVED_PREFIX + structure.getDocVersionId() + "/" + uriEncode(structureName.getOrigFileName());			
		model.setStructure(structureId);
		
		Map<String, String> properties = assembly.getMetadata();
		if (properties != null) {
			// A non-empty angleOffset must parse as a float; otherwise a NumberFormatException is
			// wrapped with UNKNOWN_EXCEPTION and the conversion stops.
			String angleOffsetStr = properties.get("angleOffset");
			if (StringUtils.isNotEmpty(angleOffsetStr)) {
				try {
					model.setHorizontalOffset(NumberUtils.createFloat(angleOffsetStr));
				} catch (NumberFormatException nfe) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "EskoCloudPackshotService::assemblyTo3DPackagingModel", nfe);
				}
			}
		}
		
		List<PrintArea> printAreaList = new ArrayList<>();
		// Print areas follow the order of the artworks, one per artwork.
		for (PackshotArtwork artwork : assembly.getArtworks()) {
			PrintArea pa = new PrintArea();
			DocVersion artworkName = new DocVersion();
	   		DocVersionDB docVersionDB1 = new DocVersionDB();
	   		docVersionDB1.load(ctx, artwork.getDocVersionId(), artworkName);
			String artworkId =  SHORT_LIVED_PREFIX + artwork.getDocVersionId() + "/"+ uriEncode(artworkName.getOrigFileName());
	    	pa.setArtwork(artworkId);
			artwork.getPrintablePart().ifPresent(printablePart -> pa.setPrintablePart(printablePart));
			// If loading the finishing profile version throws SQLException, the trace is printed
			// and the id is still built from whatever fpName holds.
			artwork.getFinishingProfile().ifPresent(finishingProfileDocVerId -> {
				DocVersion fpName = new DocVersion();
				try {
					docVersionDB1.load(ctx, finishingProfileDocVerId, fpName);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				String finishingProfileId = SHORT_LIVED_PREFIX + finishingProfileDocVerId + "/" + uriEncode(fpName.getOrigFileName());
				pa.setFinishingProfile(finishingProfileId);
			});
			artwork.getBack().ifPresent(isBack -> pa.setIsBack(isBack));
			artwork.getOrientation().ifPresent(orientation -> pa.setCadOrientation(orientation));
			// new BigDecimal(double) keeps the exact binary value of the float, so an offset of
			// 0.1f becomes 0.100000001490116119384765625.
			artwork.getOffsetX().ifPresent(offsetX -> pa.setCadOffsetX(new BigDecimal(offsetX.floatValue())));
			artwork.getOffsetY().ifPresent(offsetY -> pa.setCadOffsetY(new BigDecimal(offsetY.floatValue())));
			// All spaces are removed from the box string, so "0, 0, 100, 50" becomes "0,0,100,50".
			artwork.getArtworkBox().ifPresent(artworkBox -> pa.setArtworkBox(artworkBox.replaceAll(" ", "")));
			artwork.getArtworkAnchor().ifPresent(artworkAnchor -> pa.setArtworkAnchor(artworkAnchor));
			// The alignment value is stored as the CAD anchor; the artwork anchor is set
			// separately above.
			artwork.getAlignment().ifPresent(alignment -> pa.setCadAnchor(alignment));
			printAreaList.add(pa);
		}
		model.setPrintAreaList(printAreaList);
		
		// The model is named "prefix-Packaging3D", next to the definitions and the job, which use
		// the same prefix.
		model.setName(namePrefix + "-" + PACKAGING3D);
		return model;
	}

	private Definition itemColladaToDefinition(PackshotJob job, PackshotItemCollada collada, DocumentMgrTMBean documentMgrTMBean,
			AppContext ctx, DAMConnection damConn, DAMProviderTMBean damProvider, String name) {
		Definition definition = new Definition();
		DocVersionDB docVersionDB1 = new DocVersionDB();
		collada.getScenePreset().ifPresent(scenePreset -> {
			DocVersion scenePresetName = new DocVersion();
			try {
				docVersionDB1.load(ctx, scenePreset, scenePresetName);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			String scenePresetId = SHORT_LIVED_PREFIX + scenePreset + "/" + uriEncode(scenePresetName.getOrigFileName());
			definition.setScenePreset(scenePresetId);
		});
		collada.getViewPreset().ifPresent(viewPreset -> {
			DocVersion viewPresetName = new DocVersion();
			try {
				docVersionDB1.load(ctx, viewPreset, viewPresetName);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			String viewPresetId = SHORT_LIVED_PREFIX + viewPreset + "/" + uriEncode(viewPresetName.getOrigFileName());
			definition.setViewPreset(viewPresetId);
		});
		definition.setName(name);
		definition.setFormat("COLLADA");
		// The output name starts empty so that the concatenation below has a defined base when no
		// GDTI is present.
		definition.setOutputName("");
        job.getGS1GDTINumber().ifPresent(gdtiNumber -> {            
        	definition.setOutputName(gdtiNumber + "_");
        });
		definition.setOutputName(PACKSHOT_INVALID_CHARS.matcher(definition.getOutputName() + collada.getDocVersionId() + ".zae").replaceAll("_"));
		return definition;
	}

	private Definition itemImageToDefinition(PackshotJob job, PackshotItemImage itemImage, DocumentMgrTMBean documentMgrTMBean,
			AppContext ctx, DAMConnection damConn, DAMProviderTMBean damProvider, Map<String, Integer> indexByGS1String, String name) {
		
		Definition definition = new Definition();
		itemImage.getHeight().ifPresent(height -> definition.setHeight(height));
		itemImage.getFileFormat().ifPresent(fileFormat -> definition.setFormat(String.valueOf(fileFormat)));
		itemImage.getWidth().ifPresent(width -> definition.setWidth(width));
		itemImage.getResolution().ifPresent(resolution -> definition.setResolution(resolution));
		itemImage.getResolutionUnit().ifPresent(resolutionUnit -> definition.setPhysicalImageUnit(String.valueOf(resolutionUnit)));
		itemImage.getTransparent().ifPresent(isTransparent -> definition.setTransparentBackground(isTransparent));
		DocVersionDB docVersionDB1 = new DocVersionDB();
		itemImage.getScenePreset().ifPresent(scenePreset -> {
			DocVersion scenePresetName = new DocVersion();
			try {
				docVersionDB1.load(ctx, scenePreset, scenePresetName);
			} catch (SQLException e) {
			}
			String scenePresetId = SHORT_LIVED_PREFIX + scenePreset + "/" + uriEncode(scenePresetName.getOrigFileName());
			definition.setScenePreset(scenePresetId);
		});
		itemImage.getViewPreset().ifPresent(viewPreset -> {
			DocVersion viewPresetName = new DocVersion();
			try {
				docVersionDB1.load(ctx, viewPreset, viewPresetName);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			String viewPresetId = SHORT_LIVED_PREFIX + viewPreset + "/" + uriEncode(viewPresetName.getOrigFileName());
			definition.setViewPreset(viewPresetId);
		});
		
		// Quality is scaled from a percentage to a fraction: 85 becomes 0.85. Casting to float
		// before dividing keeps the fractional part.
		itemImage.getImageQuality().ifPresent(imageQuality -> definition.setImageQuality((float) imageQuality / 100F));
		definition.setName(name);
		// This call also advances the shared per-name counter, so definition order decides the
		// sequence numbers.
		definition.setOutputName(formatGS1Name(job, itemImage, indexByGS1String));
		
		return definition;
	}

    /**
     * Builds a GS1-style file name. It is the GDTI right-padded with zeros to 14 characters, then
     * "_", image type, facing, angle and state (each "_" when absent), then "_", an optional MMyy
     * expiry with "_", an "s" sequence number and the lower-cased extension ("png" by default).
     * GDTI "12345" with fields A, 1, C, 1 and no expiry gives "12345000000000_A1C1_s01.png" the
     * first time and "..._s02.png" the next.
     */
    private String formatGS1Name(PackshotJob job, PackshotItemImage item, Map<String, Integer>indexByGS1String) {

        String gdti = job.getGS1GDTINumber().orElse("");
        String imageType = item.getGS1ImageType().orElse("_");
        String facing = item.getGS1Facing().orElse("_");
        String angle = item.getGS1Angle().orElse("_");
        // Reads the first assembly unconditionally, so every image item needs the job to have at
        // least one assembly.
        String state = job.getAssemblies().get(0).getStructure().getGS1State().orElse("_");
        String extension = item.getFileFormat().orElse("png");

        StringBuilder sb = new StringBuilder();
        sb.append(gdti);
        // Padding only appends zeros; a GDTI longer than 14 characters is kept whole.
        while (sb.length() < 14) {
            sb.append("0");
        }
        sb.append("_");
        sb.append(imageType);
        sb.append(facing);
        sb.append(angle);
        sb.append(state);
        
        // The sequence key is the mandatory part only, taken before the trailing "_" and the
        // expiry date.
        String gs1WithMandatoryFields = sb.toString();

        sb.append("_");

        job.getGS1ExpDate().ifPresent(expDate -> {
            // The expiry is parsed as epoch milliseconds, so a non-numeric value throws
            // NumberFormatException. The MMyy text uses the JVM default time zone.
            Date date = new Date(Long.parseLong(expDate));
            SimpleDateFormat sdf = new SimpleDateFormat("MMyy");
            sb.append(sdf.format(date));
            sb.append("_");
        });

        int newIndex = indexByGS1String.getOrDefault(gs1WithMandatoryFields, 0) + 1;
        indexByGS1String.put(gs1WithMandatoryFields, newIndex);

        sb.append("s");
        // Numbers 1 to 9 get a leading zero and larger ones are written as they are: s09, s10,
        // s123.
        if (newIndex <= 9) {
            sb.append("0");
        }
        sb.append(newIndex);
        sb.append(".");
        sb.append(extension.toLowerCase());
        
        // The name goes through FileUtils.convertToValidFileName, then any remaining runs of
        // invalid characters become "_".
        return PACKSHOT_INVALID_CHARS.matcher(FileUtils.convertToValidFileName(sb.toString())).replaceAll("_");
    }
    
    /**
     * Returns the input unchanged when it has none of the characters isAlreadyEncoded looks for.
     * Otherwise it percent-encodes it as a URI path, so "box die.dxf" becomes "box%20die.dxf"; a
     * URISyntaxException also returns the input unchanged. The input must be non-null.
     */
    public static String uriEncode(final String input) {
        try {
            if (isAlreadyEncoded(input)) {
                return input;
            }
            return new URI(null, null, input, null).getRawPath();
        }
        catch (URISyntaxException e) {
            return input;
        }
    }

    /**
     * Returns true when none of space, double quote, angle brackets, braces, pipe, backslash,
     * caret, tilde or square brackets occurs. Percent escapes themselves are not examined.
     */
    private static boolean isAlreadyEncoded(final String passedUrl) {
        boolean isEncoded = true;
        if (passedUrl.matches(".*[\\ \"\\<\\>\\{\\}|\\\\^~\\[\\]].*")){
            isEncoded = false;;
        }
      return isEncoded;
    }

}
