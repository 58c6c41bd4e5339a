/*
 * Wraps the CHILI Publish REST API for WebCenter. It looks up resource ids by name, copies, moves,
 * registers and deletes documents, and starts package, PDF and thumbnail tasks whose ids the wait
 * methods poll until they finish. Every call goes through doGenericRequest. It builds a fresh
 * Apache HttpClient with a 503/599 retry policy, sends the API-KEY header when one is given, and
 * turns the status code into a returned body or an exception. API keys and thumbnail profile ids
 * are cached per ChiliSetup object id in static maps that are only touched inside methods
 * synchronized on the class. getChiliApiKey logs in on a miss and drops a key left unused for more
 * than five minutes.
 */
package com.dorviza.webcenter.chili;

import com.dorviza.util.ConnectionUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.chili.api.CHILI_ImageConversionProfile;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.httputil.GenericHttp;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * CHILI Publish REST API utility to handle requests on CHILI resources.
 */
public class ChiliRestUtil {
  /**
   * Cached API key per ChiliSetup object id. getChiliApiKey fills it, the check methods remove
   * single entries, and invalidateEnvironment replaces it wholesale.
   */
  private static HashMap<String, String> chiliApiKey = new HashMap();
  /**
   * Time in ms of the most recent getChiliApiKey call per setup id, not of the login itself, so a
   * key is dropped only after more than 300000 ms without use.
   */
  private static HashMap<String, Long> chiliApiKeyRefresh = new HashMap();
  /**
   * Thumbnail image-conversion profile id per setup id, resolved and created when absent by
   * getChiliThumbnailProfile.
   */
  private static HashMap<String, String> chiliThumbProfileId = new HashMap();
  private static final String REST_API_VERSION_V1 = "/rest-api/v1/";
  private static final String REST_API_VERSION_V1_2 = "/rest-api/v1.2/";
  /**
   * The property value is in minutes; the default 10 gives 10 * 60 * 1000 = 600000 ms for
   * waitForCHILITask. A non-numeric value makes parseLong throw during class initialization.
   */
  private static final long TIME_OUT = Long.parseLong(
          System.getProperty("esko.webcenter.chili.timeout", "10")) * 60 * 1000L;

  private static final Logger _logger = LogMgr.getLogger(ChiliRestUtil.class);

  /**
   * Font location forced onto document registration when WC_CHILI_ENABLE_MASTER_FONTS is set to 1.
   */
  private static final String MASTER = "master";
  /**
   * Looked up once when the class initializes and shared by every caller.
   */
  private static ProfileDefaultTMBean profileDefaultTMBean = LocalBeanFinder.find(ProfileDefaultTMBean.class);
  private static final String WC_CHILI_ENABLE_MASTER_FONTS = "WC_CHILI_ENABLE_MASTER_FONTS";

 
  /**
   * Searches the resource type with a name filter, then passes the name attribute and resourceName
   * to getMatchingAttributeFromDOMDocument to pick an item id from the listing. The name is
   * URL-encoded as UTF-8 so spaces and ampersands survive in the query.
   */
  private static String getFirstResourceId(AppContext ctx, ChiliSetup chiliSetup, String resourceType, String resourceName) throws CHILIAPIException, WebCenterRemoteException {
    HttpGet getRequest = new HttpGet(chiliSetup.getUrl()+REST_API_VERSION_V1+"resources/"+resourceType+"?name="+URLEncoder.encode(resourceName, StandardCharsets.UTF_8));
    String resourceXml = doGenericRequest(getRequest, getChiliApiKey(ctx,chiliSetup));
    Document doc = CHILIXmlUtil.getDomDocument(resourceXml);
    return CHILIXmlUtil.getMatchingAttributeFromDOMDocument(doc, "item", "id", "name", resourceName);
  }
  
  /**
   * Asks the byname endpoint for the item and takes the id of the first item element in the reply,
   * with no further name check.
   */
  private static String getResourceId(AppContext ctx, ChiliSetup chiliSetup, String resourceType, String resourceName) throws CHILIAPIException {
	HttpGet getRequest = new HttpGet(chiliSetup.getUrl()+REST_API_VERSION_V1+"resources/"+resourceType+"/items/byname?itemName="+URLEncoder.encode(resourceName, StandardCharsets.UTF_8));
	String resourceXml = doGenericRequest(getRequest, getChiliApiKey(ctx,chiliSetup));
    Document doc = CHILIXmlUtil.getDomDocument(resourceXml);
    return CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "item", "id");
  }  
  
  /*
  Returns the names of the resources requested
  example resource_name: documents, WorkSpaces ..
  */
  private static List<String> getAllResourceNames(AppContext ctx,ChiliSetup chiliSetup,String resource_name) throws CHILIAPIException {
	// The name filter is empty, so the listing covers the items of the type and the name attribute
	// of each item element is collected.
	HttpGet getRequest = new HttpGet(chiliSetup.getUrl()+REST_API_VERSION_V1+"resources/"+resource_name+"?name=");
	String resourceXml = doGenericRequest(getRequest, getChiliApiKey(ctx, chiliSetup));
    Document doc = CHILIXmlUtil.getDomDocument(resourceXml);
    return CHILIXmlUtil.getAllEntriesAttributeFromDOMDocument(doc, "item", "name");   
  }
    
 
  public static String getDocumentIDByName(AppContext ctx, ChiliSetup chiliSetup, String documentName) throws CHILIAPIException, WebCenterRemoteException {
    return getFirstResourceId(ctx, chiliSetup, "Documents", documentName);
  }
 
  
  public static String getDocumentConstraintsIDByName(AppContext ctx, ChiliSetup chiliSetup, String resourceName) throws CHILIAPIException {
    return getFirstResourceId(ctx, chiliSetup, "DocumentConstraints", resourceName);
  }

  public static String getViewPreferencesIDByName(AppContext ctx, ChiliSetup chiliSetup, String resourceName) throws CHILIAPIException {
    return getFirstResourceId(ctx, chiliSetup, "ViewPreferences", resourceName);
  }
  
  public static String getWorkSpaceIDByName(AppContext ctx, ChiliSetup chiliSetup, String resourceName) throws CHILIAPIException {
	 return getFirstResourceId(ctx, chiliSetup, "WorkSpaces", resourceName);
  }

  public static List<String> getWorkSpaceNames(AppContext ctx, ChiliSetup chiliSetup) throws CHILIAPIException {
	 return  getAllResourceNames(ctx, chiliSetup, "WorkSpaces");
  }
   
  
  private static String getImgConvProfileIDByName(AppContext ctx, ChiliSetup chiliSetup, String resourceName, CHILI_ImageConversionProfile defProfile) 
		  		throws CHILIAPIException 
  {
    // Looks up the existing profile first; creation only runs when no id came back and a default
    // profile was supplied.
    String imageConvProfileId = getResourceId(ctx, chiliSetup, "ImageConversionProfiles", resourceName);

    if ((imageConvProfileId == null) && (defProfile != null)) {
      String defprofxml = defProfile.getXmlString();
      // The new item is always named WCRThumb in the root folder, so it matches resourceName only
      // when the caller asks for that name, as getChiliThumbnailProfile does.
      HttpPost post = new HttpPost(chiliSetup.getUrl() + "/rest-api/v1/resources/ImageConversionProfiles/items?newName=WCRThumb&folderPath=");
      JSONObject obj = new JSONObject();
      obj.put("xml", defprofxml);
      setEntityInHttpPost(post, obj.toString());
      String newResourceXml =  doGenericRequest(post, getChiliApiKey(ctx, chiliSetup));
      Document doc = CHILIXmlUtil.getDomDocument(newResourceXml);
      // The id of the newly created item, read from the create response, becomes the result.
      imageConvProfileId = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "item", "id");
    }
    return imageConvProfileId;
  }

  public static String waitForCHILIDocumentTask(AppContext ctx, ChiliSetup chiliSetup, String taskId) 
		  	throws CHILIAPIException, WebCenterRemoteException {
    // A null result means the task finished without succeeding, which is reported as a
    // WebCenterRemoteException; otherwise the url attribute of the result element in the returned
    // XML is extracted.
    String result = waitForCHILITask(ctx,chiliSetup, taskId);
    if(!StringUtils.checkForValue(result)) throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Unable to create the CHILI package");
    return CHILIXmlUtil.getAttributeFromXMLString(result,"result","url");
  }  

  public static String waitForThumbnailUrl(AppContext ctx, ChiliSetup chiliSetup, String taskId) 
		  	throws CHILIAPIException, WebCenterRemoteException {
    String result = waitForCHILITask(ctx,chiliSetup, taskId);
    if(!StringUtils.checkForValue(result)) throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Unable to get the thumbnail");
    // Unlike waitForCHILIDocumentTask, the task's result string is returned as is, without parsing
    // a url out of it.
    return result;
  }    
  
  /**
   * Polls the task status every 500 ms until its finished attribute is no longer false, and fails
   * with a CHILIAPIException once TIME_OUT has passed. It returns the result attribute when
   * succeeded is true and null otherwise. Each poll calls getChiliApiKey, which keeps the cached
   * key's timestamp fresh during a long wait.
   */
  private static String waitForCHILITask(AppContext ctx, ChiliSetup chiliSetup,  String taskId) throws CHILIAPIException, WebCenterRemoteException {
	HttpGet getRequest = new HttpGet(chiliSetup.getUrl()+REST_API_VERSION_V1+"system/tasks/"+taskId+"/status");
	String status = doGenericRequest(getRequest, getChiliApiKey(ctx, chiliSetup));
    Document doc = CHILIXmlUtil.getDomDocument(status);
    // The clock starts after the first status call, so that request's own time does not count
    // toward TIME_OUT.
    long initiated = (new Date()).getTime();
    String finished = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "task", "finished");
    while (finished.equalsIgnoreCase("false")) {
      long now = (new Date()).getTime();
      // With the default TIME_OUT of 600000 ms this allows about 1200 polls, fewer when each
      // status request itself takes time.
      if (now - initiated > TIME_OUT) {
        throw new CHILIAPIException("Connection to CHILI server timed out.");
      }
      try {
        Thread.sleep(500L);
      }
      catch (InterruptedException ex) {
        // Restores the interrupt flag before turning the interruption into a CHILIAPIException, so
        // callers further up can still see it.
        Thread.currentThread().interrupt();
        throw new CHILIAPIException("Interrupted while waiting for CHILI task.");
      }
      // A new request object is built for every poll.
      getRequest = new HttpGet(chiliSetup.getUrl()+REST_API_VERSION_V1+"system/tasks/"+taskId+"/status");
      status = doGenericRequest(getRequest, getChiliApiKey(ctx, chiliSetup));
      doc = CHILIXmlUtil.getDomDocument(status);
      finished = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "task", "finished");
    }
    String succeeded = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "task", "succeeded");
    String result = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "task", "result");
    if (succeeded.equalsIgnoreCase("true")) {
      return result;
    }
    return null;
  }
  
  public static String createCHILIPackage(AppContext ctx, ChiliSetup chiliSetup, String documentID) throws CHILIAPIException, WebCenterRemoteException {
    // Passes taskPriority=10 and returns the id of the task element in the reply, the id the wait
    // methods poll.
    HttpPost post = new HttpPost(chiliSetup.getUrl() + "/rest-api/v1/resources/documents/" + documentID + "/representations/package?taskPriority=10");
    String task =  doGenericRequest(post, getChiliApiKey(ctx, chiliSetup)); 
    return CHILIXmlUtil.getAttributeFromXMLString(task, "task","id");
  }

  /**
   * Returns false without copying when a document named newDocName already exists and
   * isSaveVersion is false. For a save version, the existing document is deleted first so the copy
   * can take the name. Returns true once the copy request succeeds; failures surface as
   * exceptions.
   */
  public static boolean copyCHILIDocument(AppContext ctx, ChiliSetup chiliSetup, String originalDocId, String newDocName, String targetFolder, boolean isSaveVersion) throws CHILIAPIException, WebCenterRemoteException {
    
    // check if newDocName already exists
	String cloneExistID = getDocumentIDByName(ctx, chiliSetup, newDocName);
    if (StringUtils.checkForValue(cloneExistID)) {
      if (! isSaveVersion)
        return false; // clone name already exists....
      else { // remove clone...
        _logger.log(Level.INFO,"CHILI::copyCHILIDocument - Deleting already existing save version document: originalDocId"+originalDocId+" newDocName: "+newDocName+" cloneExistID: "+cloneExistID);
        // removefolder is false, so only the document item is deleted, not a folder named after
        // its id.
        removeCHILIDocumentByID(ctx, chiliSetup, cloneExistID,false);
      }
    }
    HttpPost post = new HttpPost(chiliSetup.getUrl()+REST_API_VERSION_V1+"resources/"+"Documents"+"/items/"+originalDocId+"/copy?newName="+newDocName+"&folderPath="+targetFolder);
    doGenericRequest(post, getChiliApiKey(ctx, chiliSetup));
    return true;
  }

  public static void uploadAndRegisterCHILIDocument(AppContext ctx, ChiliSetup chiliSetup, String folderName, String documentName, String packagePathOrData, String assetLocation ,String fontLocation) 
		  	throws CHILIAPIException {
    // The default 0 passed here means master fonts apply only when the option is explicitly 1;
    // otherwise the caller's fontLocation is kept.
    boolean isDefaultFontLocation = (1 == profileDefaultTMBean.loadOptionalLocal(WC_CHILI_ENABLE_MASTER_FONTS, 0));
    if (isDefaultFontLocation) {
      fontLocation = MASTER;
    }
    // Query values are joined as given, and the package path or data travels in the JSON body
    // under packagePathOrData.
    HttpPost post = new HttpPost(chiliSetup.getUrl()+REST_API_VERSION_V1+"resources/"+"documents/frompackage?documentName="+documentName+"&folderPath="+folderName+""
    		+ "&newAssetLocation="+assetLocation+"&newFontLocation="+fontLocation);
    JSONObject obj = new JSONObject();
    obj.put("packagePathOrData", packagePathOrData);
    setEntityInHttpPost( post, obj.toString());
    doGenericRequest(post, getChiliApiKey(ctx, chiliSetup));
  }

  public static boolean moveSaveCHILIDocumentCloneToNewDocVersion(AppContext ctx, ChiliSetup chiliSetup, String originalDocVersionID, String newDocVersionID) 
		  	throws CHILIAPIException, WebCenterRemoteException {
    // find original Document using set naming convention
    String sourceSaveVersionName = CHILIConst.getSaveCloneCHILIDocumentName(originalDocVersionID);
    String sourceDocID = getDocumentIDByName(ctx, chiliSetup, sourceSaveVersionName);
    // A missing clone is logged and reported as false instead of being thrown.
    if (!StringUtils.checkForValue(sourceDocID)) {
      _logger.log(Level.WARNING, "CHILI::moveSaveCHILIDocumentCloneToNewDocVersion: Could not find source document: "+sourceSaveVersionName);
      return false;
    }
    // Renames the clone to newDocVersionID and moves it into the folder getFolderName derives from
    // that id.
    HttpPut put = new HttpPut(chiliSetup.getUrl()+REST_API_VERSION_V1+"resources/"+"Documents"+"/items/"+sourceDocID+"/move?newName="+newDocVersionID+"&newFolderPath="+ getFolderName(newDocVersionID));
    doGenericRequest(put, getChiliApiKey(ctx, chiliSetup));
    return true;
  }

  public static String createCHILIPDF(AppContext ctx, ChiliSetup chiliSetup, String documentID, String profileName) 
		  	throws CHILIAPIException, WebCenterRemoteException, UnsupportedEncodingException {
    // get PDF Export Profile (XML)
    String pdfProfileXML = getChiliPDFExportSettingsXML(ctx, chiliSetup, profileName);
    // Uses taskPriority=9 here, against 10 for packages; the returned task id is polled like other
    // tasks.
    HttpPost post = new HttpPost(chiliSetup.getUrl()+REST_API_VERSION_V1+"resources/"+"documents/"+documentID+"/representations/pdf"+"?taskPriority=9");
    JSONObject obj = new JSONObject();
    obj.put("settingsXML", pdfProfileXML);
    setEntityInHttpPost( post, obj.toString());
    String task = doGenericRequest(post, getChiliApiKey(ctx, chiliSetup)); 
    return CHILIXmlUtil.getAttributeFromXMLString(task, "task","id");
  }

  /**
   * Builds an editor URL for a non-anonymous user and appends the current API key, so the key
   * travels with the URL. The key is joined with '&', which expects the returned relativeURL to
   * already carry a query string.
   */
  public static String getEditorUrl(AppContext ctx, ChiliSetup chiliSetup, String documentID, String workspaceID, String viewprefsID, String constraintsID, boolean viewerOnly) throws CHILIAPIException {
	String urlXml = null;
	HttpGet getRequest = new HttpGet(chiliSetup.getUrl()+REST_API_VERSION_V1+"resources/"+"documents/"+documentID+"/urls/editor"+"?workSpaceID="+workspaceID+"&viewPrefsID="+viewprefsID+"&constraintsID="+constraintsID+"&viewerOnly="+viewerOnly+"&forAnonymousUser="+false);
	urlXml = doGenericRequest(getRequest, getChiliApiKey(ctx, chiliSetup));
    Document doc = CHILIXmlUtil.getDomDocument(urlXml);
    String relativeUrl = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "urlInfo", "relativeURL");
    return relativeUrl + "&apiKey=" + getChiliApiKey(ctx,chiliSetup);
  }
  
  /*
   * Returns the thumbnail task id when async, otherwise the generated thumbnail file
   */
  @SuppressWarnings("unchecked")
  public static <T> T getThumbnailUrl(AppContext ctx, ChiliSetup chiliSetup, String resourceID, boolean async) throws WebCenterRemoteException, CHILIAPIException {
    // The thumbnail profile id is resolved, and created if needed, before the request is built,
    // and it is passed as the download type.
    HttpGet getRequest = new HttpGet(chiliSetup.getUrl()+REST_API_VERSION_V1+"resources/"+"Documents"+"/download/?type="+getChiliThumbnailProfile(ctx, chiliSetup)+"&id="+resourceID+"&async="+async);
    // When async, T must be String (the task id); otherwise T must be RemoteFile. A mismatched
    // assignment fails with ClassCastException at the call site.
    if (async) {
		String urlXml = doGenericRequest(getRequest, getChiliApiKey(ctx, chiliSetup));
		_logger.log(Level.FINE,"CHILI::getThumbnailUrl urlXml: "+urlXml);
	    return (T)CHILIXmlUtil.getAttributeFromXMLString(urlXml, "task", "id");
    }
	else 
		return (T) ChiliRestUtil.getGeneratedThumbnail(getRequest, getChiliApiKey(ctx, chiliSetup));
  }
  
  /**
   * Runs the download inside an EJB context so the image stream can be stored through its file
   * API. A 200 reply is saved as a PNG thumbnail file with the dtn_ prefix and returned. For a 400
   * reply, the body is read and raised inside a WebCenterRemoteException whose cause carries that
   * body and status 400.
   */
  public static RemoteFile getGeneratedThumbnail(HttpUriRequest request, String apiKey) 
		  	throws WebCenterRemoteException {
	return EjbSetup.withContext(ctx ->{
	  	request.setHeader("Content-Type", "application/json");
		if(StringUtils.checkForValue(apiKey))request.setHeader("API-KEY", apiKey);
		
		GenericHttp.InputStreamStatusCodeHandler<RemoteFile> createdHandler = new GenericHttp.InputStreamStatusCodeHandler<RemoteFile>(HttpStatus.SC_OK, is -> {
          RemoteFile thumbnailFinalFile = ctx.fileAPI().saveDocumentThumbnail(is, "dtn_", ".png");
          _logger.log(Level.FINE,"CHILI::Thumbnail generated succesfully");
          return thumbnailFinalFile;
        });
		 
		GenericHttp.InputStreamStatusCodeHandler<RemoteFile> error400Handler = new GenericHttp.InputStreamStatusCodeHandler<RemoteFile>(HttpStatus.SC_BAD_REQUEST, is -> {
		  try {
            String errorResponse = IOUtils.toString(is,
                StandardCharsets.UTF_8);
		    _logger.log(Level.FINE,"CHILI::Thumbnail generation failed: "+errorResponse);
		    // The catch just below takes this exception, so the 400 handler always ends in
		    // WebCenterRemoteException with the CHILIAPIException as its cause.
		    throw new CHILIAPIException(errorResponse,HttpStatus.SC_BAD_REQUEST);
          } catch (IOException | CHILIAPIException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "CHILI::getGeneratedThumbnail: Error reading response ", e);
          }                
        });
		List<GenericHttp.InputStreamStatusCodeHandler<RemoteFile>> statusHandlerList = new ArrayList<>();
		statusHandlerList.add(createdHandler);
		statusHandlerList.add(error400Handler);
		return GenericHttp.doRequestPNG(request, statusHandlerList, null);    		
	});
  }
  
  public static void setDocumentXml(AppContext ctx, ChiliSetup chiliSetup, String resourceID, String varXML) throws CHILIAPIException, WebCenterRemoteException {
    // Sends the variable values as JSON under varXML; the reply body is discarded and only errors
    // reach the caller.
    HttpPost post = new HttpPost(chiliSetup.getUrl()+REST_API_VERSION_V1+"resources/"+"documents/"+resourceID+"/variablevalues");
    JSONObject obj = new JSONObject();
    obj.put("varXML", varXML);
    setEntityInHttpPost(post, obj.toString());
    doGenericRequest(post, getChiliApiKey(ctx, chiliSetup));
  }  
  
  /**
   * update the document and set the variables in one step
   * @param ctx
   * @param chiliSetup
   * @param resourceName
   * @param resourceID
   * @param varXML
   * @throws CHILIAPIException
   * @throws WebCenterRemoteException
   */
  public static void resourceItemSave(AppContext ctx, ChiliSetup chiliSetup, String resourceName, String resourceID, String varXML) throws CHILIAPIException, WebCenterRemoteException {
    // resourceName selects the resource type in the path; the XML goes under the xml key of the
    // PUT body and the reply is ignored.
    HttpPut put = new HttpPut(chiliSetup.getUrl()+REST_API_VERSION_V1+"resources/"+resourceName+"/items/"+resourceID+"/save");
    JSONObject obj = new JSONObject();
    obj.put("xml", varXML);
    setEntityInHttpPut(put, obj.toString());
    doGenericRequest(put, getChiliApiKey(ctx, chiliSetup));
  }   
  
  public static String getDocumentXml(AppContext ctx, ChiliSetup chiliSetup, String chiliDocID) throws CHILIAPIException, WebCenterRemoteException {
	// Returns the raw response body without parsing it.
	HttpGet getRequest = new HttpGet(chiliSetup.getUrl()+REST_API_VERSION_V1+"resources/Documents"+"/items/"+chiliDocID+"/xml");
    return doGenericRequest(getRequest, getChiliApiKey(ctx, chiliSetup));
  }  
  
  /**
   * Used for the documents that need to be registered as name, DO NOT USE FOR SAVE VERSION!!!
   * This method does not add extra folder.
   * 
   * @param ctx
   * @param chiliSetup
   * @param folderName
   * @param documentName
   * @param documentPath
   * @param assetLocation
   * @param fontLocation
   * @throws CHILIAPIException
   * @throws WebCenterRemoteException
   */
  public static void registerCHILIDocument(AppContext ctx, ChiliSetup chiliSetup, String folderName, String documentName, String documentPath,String assetLocation,String fontLocation) 
		  throws CHILIAPIException, WebCenterRemoteException {
    // Sends the same request as uploadAndRegisterCHILIDocument, including the master-font
    // override, with documentPath under packagePathOrData.
    boolean isDefaultFontLocation = (1 == profileDefaultTMBean.loadOptionalLocal(WC_CHILI_ENABLE_MASTER_FONTS, 0));
    if (isDefaultFontLocation) {
      fontLocation = MASTER;
    }
    HttpPost post = new HttpPost(chiliSetup.getUrl()+REST_API_VERSION_V1+"resources/"+"documents/frompackage?documentName="+documentName+"&folderPath="+folderName+""
    		+ "&newAssetLocation="+assetLocation+"&newFontLocation="+fontLocation);
    JSONObject obj = new JSONObject();
    obj.put("packagePathOrData", documentPath);
    setEntityInHttpPost(post, obj.toString());
    doGenericRequest(post, getChiliApiKey(ctx, chiliSetup));
  }  
  
  /**
   * Used to extract the chiliDocId from the documentName , works only for the NormalDocuments , NOT FOR SAVEVERSION CLONES and REVISIONS!!!
   * @param ctx
   * @param chiliSetup
   * @param documentName
   * @param removefolder
   * @throws CHILIAPIException
   * @throws WebCenterRemoteException
   */
  public static void removeCHILIDocument(AppContext ctx, ChiliSetup chiliSetup, String documentName, boolean removefolder)
		  	throws CHILIAPIException, WebCenterRemoteException {
    // get document ID..
	String chiliDocId = getDocumentIDByName(ctx, chiliSetup, documentName);
	
    // When the name lookup finds nothing, nothing is deleted and no error is raised.
    if (StringUtils.checkForValue(chiliDocId)) {
      removeCHILIDocumentByID(ctx, chiliSetup, chiliDocId, removefolder);
    }
  }
  
  /**
   * Better to use this method directly if the docId available
   * @param ctx
   * @param chiliSetup
   * @param chiliDocumentID
   * @param removefolder
   * @throws CHILIAPIException
   * @throws WebCenterRemoteException
   */
  public static void removeCHILIDocumentByID(AppContext ctx, ChiliSetup chiliSetup, String chiliDocumentID, boolean removefolder)
		  	throws CHILIAPIException, WebCenterRemoteException {
    // Deletes the document item first. When removefolder is set, a second request then deletes the
    // Documents folder whose relative path equals the document id. A failing first request stops
    // before the folder step.
    HttpDelete deleteItem = new HttpDelete(chiliSetup.getUrl() + "/rest-api/v1/resources/Documents/items/"+chiliDocumentID);
    doGenericRequest(deleteItem, getChiliApiKey(ctx, chiliSetup));
    
    if (removefolder) {
      HttpDelete deleteFolder = new HttpDelete(chiliSetup.getUrl() + "/rest-api/v1/resources/Documents/folders?relativePath="+chiliDocumentID);
      doGenericRequest(deleteFolder, getChiliApiKey(ctx, chiliSetup));
    }
  }

  /**
   * Drops the cached key so getChiliApiKey has to log in again, which makes the call a real
   * credential check, and returns whether a non-empty key came back. On CHILIAPIException the
   * entry is removed again before rethrowing.
   */
  public static synchronized boolean checkCHILIEnvironmentConnection(AppContext ctx, ChiliSetup chiliSetup) throws CHILIAPIException, WebCenterRemoteException {
    boolean retval = false;
    try {
      chiliApiKey.remove(chiliSetup.getObjectID());
      String apiKey = getChiliApiKey(ctx, chiliSetup);
      retval = StringUtils.checkForValue(apiKey);
    } catch (CHILIAPIException ce) {
      chiliApiKey.remove(chiliSetup.getObjectID());
      throw ce;
    }
    return retval;
  }
  
  public static void checkCHILIServerConnection(AppContext ctx, ChiliSetup chiliSetup) throws CHILIAPIException, WebCenterRemoteException {
	// Uses no API key and only checks whether the server date endpoint answers. A 404 becomes a
	// message that the server lacks the REST API; any other error is rethrown unchanged.
	HttpGet getRequest = new HttpGet(chiliSetup.getUrl()+REST_API_VERSION_V1+"system/server/date");
    try {
    	doGenericRequest(getRequest,null);
    } catch (CHILIAPIException e) {
	    if (HttpStatus.SC_NOT_FOUND == e.getStatusCode()) {
            throw new CHILIAPIException("This CHILI server does not support REST API");  
	    } else
	      throw e;
	}
  }

  /**
   * Removes the cached id so getChiliThumbnailProfile resolves the profile again. That lookup
   * stores the id itself, and the put here stores the same value once more.
   */
  public static synchronized void checkCHILIThumbProfile(AppContext ctx, ChiliSetup chiliSetup) throws CHILIAPIException, WebCenterRemoteException {

    try {
      chiliThumbProfileId.remove(chiliSetup.getObjectID());
      chiliThumbProfileId.put(chiliSetup.getObjectID(), getChiliThumbnailProfile(ctx, chiliSetup));
    } catch (CHILIAPIException ce) {
      // Clears any entry left by the failed lookup before rethrowing.
      chiliThumbProfileId.remove(chiliSetup.getObjectID());
      throw ce;
    }
  }
  
  /**
   * A CHILIAPIException from the lookup is logged and answered with false.
   */
  public static boolean checkCHILIPDFExportSettings(AppContext ctx, ChiliSetup chiliSetup, String resourceName) {
    String pdfExportSettingsId = null;

    try {
      pdfExportSettingsId = getResourceId(ctx, chiliSetup, "PdfExportSettings", resourceName);
    } catch (CHILIAPIException ex) {
      _logger.log(Level.SEVERE,"checkCHILIPDFExportSettings",ex);
      pdfExportSettingsId = null;
    }
    return StringUtils.checkForValue(pdfExportSettingsId);
  }

  /**
   * Replacing both maps makes each setup log in and resolve its thumbnail profile again on next
   * use. chiliApiKeyRefresh is kept, which has no effect here because a missing key always
   * triggers a login.
   */
  public static synchronized void invalidateEnvironment() {
    chiliApiKey = new HashMap<String, String>();
    chiliThumbProfileId = new HashMap<String, String>();
  }
  
  /**
   * Returns the cached key for the setup, logging in with the setup's user name and password when
   * none is cached. The timestamp is written on every call, so a key is evicted only when the
   * previous call was more than 300000 ms earlier. For example, calls at 0 s and 240 s keep the
   * key, while a call at 550 s drops it and logs in again. Being synchronized, concurrent callers
   * wait for a single login.
   */
  private static synchronized String getChiliApiKey(AppContext ctx,ChiliSetup setup)  throws CHILIAPIException {

    String chiliId = setup.getObjectID();
    Long now = Long.valueOf((new Date()).getTime());
    if ((chiliApiKeyRefresh.get(chiliId) != null) && (now.longValue()
            - chiliApiKeyRefresh.get(chiliId).longValue() > 300000)) {
      chiliApiKey.remove(chiliId);
    }
    chiliApiKeyRefresh.put(chiliId, now);

    if (chiliApiKey.get(chiliId) == null) {
      // The login request is sent with a null key, so doGenericRequest sets no API-KEY header.
      HttpPost post = new HttpPost(setup.getUrl()+REST_API_VERSION_V1+"system/apikey"+"?environmentNameOrURL="+setup.getEnvironmentName());
      JSONObject obj = new JSONObject();
      obj.put("userName", setup.getUserLogin());
      obj.put("password",setup.getUserPassword());
      setEntityInHttpPost( post, obj.toString());
      String keyXml =  doGenericRequest(post, null);
      Document doc = CHILIXmlUtil.getDomDocument(keyXml);
      // A reply whose succeeded attribute is not true becomes a CHILIAPIException carrying CHILI's
      // errorMessage, and nothing is cached.
      if (!CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "apiKey", "succeeded").equals("true")) {
        throw new CHILIAPIException(CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "apiKey", "errorMessage"));
      }
      chiliApiKey.put(chiliId, CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "apiKey", "key"));
    }
    return chiliApiKey.get(chiliId);
  }
  
  private static void setEntityInHttpPost(HttpPost post,String object) {
	// Encodes the JSON body as UTF-8; doGenericRequest sets the Content-Type header separately.
	post.setEntity(new StringEntity(object,HTTP.UTF_8));    
  }
 
  private static void setEntityInHttpPut(HttpPut put,String object) {
	put.setEntity(new StringEntity(object,HTTP.UTF_8));    
  }
  
  /**
   * Resolves WCRThumb once per setup and caches it; on a miss it creates the profile from the
   * default CHILI_ImageConversionProfile XML. The class lock is held during these HTTP calls, and
   * the nested getChiliApiKey call re-enters the same lock.
   */
  private static synchronized String getChiliThumbnailProfile(AppContext ctx, ChiliSetup chiliSetup) throws CHILIAPIException {

	if (chiliThumbProfileId.get(chiliSetup.getObjectID()) == null) {
      CHILI_ImageConversionProfile defProfile = new CHILI_ImageConversionProfile();

      chiliThumbProfileId.put(chiliSetup.getObjectID(), getImgConvProfileIDByName(ctx, chiliSetup, "WCRThumb", defProfile));
      // If neither the lookup nor the creation produced an id, a null stays in the map, which
      // still reads as a miss on the next call, and this call fails.
      if (chiliThumbProfileId.get(chiliSetup.getObjectID()) == null) {
        throw new CHILIAPIException("Invalid thumbnail profile name: " + "WCRThumb");
      }
    }
    return chiliThumbProfileId.get(chiliSetup.getObjectID());
  }  
  
  private static String getChiliPDFExportSettingsXML(AppContext ctx, ChiliSetup chiliSetup, String name) throws CHILIAPIException, WebCenterRemoteException, UnsupportedEncodingException {
    // URL-encodes the name as UTF-8; when no matching item comes back, a CHILIAPIException naming
    // the settings is thrown.
    HttpGet getRequest = new HttpGet(chiliSetup.getUrl()+"/rest-api/v1/resources/PdfExportSettings/items/byname?itemName="+URLEncoder.encode(name, "UTF-8"));
	String resourceXml = doGenericRequest(getRequest, getChiliApiKey(ctx, chiliSetup));
    Document doc = CHILIXmlUtil.getDomDocument(resourceXml);
    String resourceId = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "item", "id");
    if (resourceId == null) {
      throw new CHILIAPIException("Invalid PDF Export Settings name: " + name);
    }
    return resourceXml;
  }    
  
  public static String getChiliVariablesXml(AppContext ctx, ChiliSetup chiliSetup, String docVersionCHILIId) throws CHILIAPIException, WebCenterRemoteException {
	HttpGet getRequest = new HttpGet(chiliSetup.getUrl()+REST_API_VERSION_V1+"resources/documents/"+docVersionCHILIId+"/variabledefinitions");
    return doGenericRequest(getRequest, getChiliApiKey(ctx, chiliSetup));
  }
  
  public static String getNewResourceXML(AppContext ctx, ChiliSetup chiliSetup, String newName, String folder, String encodedString) throws CHILIAPIException, UnsupportedEncodingException, WebCenterRemoteException {
    // URL-encodes both the name and the folder, sends encodedString under fileData, and returns
    // the raw XML reply for the created asset.
    HttpPost post = new HttpPost(chiliSetup.getUrl()+REST_API_VERSION_V1+"resources/"+"Assets"+"/items?newName="+URLEncoder.encode(newName, "UTF-8")+"&folderPath="+URLEncoder.encode(folder, "UTF-8"));
    JSONObject obj = new JSONObject();
    obj.put("fileData", encodedString);
    setEntityInHttpPost( post, obj.toString());
    return doGenericRequest(post, getChiliApiKey(ctx, chiliSetup));    
  }
  
  public static void deleteFolderResource(AppContext ctx, ChiliSetup chiliSetup, String resourceType, String id) throws CHILIAPIException, WebCenterRemoteException {
    // id is used as the folder's relative path under the given resource type.
    HttpDelete deleteFolder = new HttpDelete(chiliSetup.getUrl() + REST_API_VERSION_V1 + "resources/"+ resourceType + "/folders?relativePath="+id);
    doGenericRequest(deleteFolder,getChiliApiKey(ctx, chiliSetup));
  }
  
  public static String getUsedAssetsXml(AppContext ctx, ChiliSetup chiliSetup, String docVersionCHILIId) throws CHILIAPIException, WebCenterRemoteException {
	  HttpGet getRequest = new HttpGet(chiliSetup.getUrl()+REST_API_VERSION_V1+"resources/documents/"+docVersionCHILIId+"/usedassets");
	    return doGenericRequest(getRequest, getChiliApiKey(ctx, chiliSetup));	  
  }
  
  public static String getFolderName(String docVersionID) {
    // Builds the seven characters after the last underscore plus '/' plus the full id. For
    // 'ab_1234567890', lastIndexOf gives 2 and substring(3, 10) is '1234567', giving
    // '1234567/ab_1234567890'. At least seven characters must follow the last underscore or
    // substring throws; without an underscore the first seven characters are taken.
    return docVersionID.substring(docVersionID.lastIndexOf("_")+1, docVersionID.lastIndexOf("_")+8) + "/"+docVersionID;
  }
  
  /**
   * Sets connect, connection-request and socket timeouts from ConnectionUtil, the standard cookie
   * policy and a new retry handler. Because the handler is new for each client, its back-off
   * starts over for every request.
   */
  private static CloseableHttpClient createHttpClient(){
	HttpClientBuilder builder = HttpClientBuilder.create();
	
	RequestConfig requestConfig = RequestConfig.custom()
		      .setCookieSpec(CookieSpecs.STANDARD)
		      .setConnectTimeout(ConnectionUtil.CONNECTTIMEOUT)
		      .setConnectionRequestTimeout(ConnectionUtil.CONNECTTIMEOUT)
		      .setSocketTimeout(ConnectionUtil.READTIMEOUT).build();

	builder.setDefaultRequestConfig(requestConfig);	
	builder.setServiceUnavailableRetryStrategy(new ServiceUnavailableRetryHandler());
	return builder.build();
  }
  
  /**
   * Sends the request with JSON Accept and Content-Type headers through a fresh client, adding
   * API-KEY only when a key is given. A 2xx reply returns the body as a UTF-8 string, and 4xx or
   * 5xx throws CHILIAPIException with the status code and reason. Any other status (1xx, 3xx, or
   * 600 and above) becomes a WebCenterRemoteException, and I/O failures are wrapped the same way.
   */
  private static String doGenericRequest(HttpUriRequest request, String apiKey) throws CHILIAPIException, WebCenterRemoteException { 
	// Captured before the headers are set; HttpClient's toString yields the request line, which
	// the log lines and error messages reuse.
	String reqURIVal = request.toString();
	request.setHeader("Accept", "application/json");
	request.setHeader("Content-Type", "application/json");
	if(StringUtils.checkForValue(apiKey))request.setHeader("API-KEY", apiKey);
	_logger.log(Level.FINE,"Request::doGenericRequest: reqURIVal: "+reqURIVal);

	// The reader, response and client are closed in reverse order of opening when the block exits,
	// on success or failure.
	try(CloseableHttpClient client = createHttpClient();
		CloseableHttpResponse response =  client.execute(request);
		Reader reader = new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8)) {
		
		int statusCode = response.getStatusLine().getStatusCode();
		if(statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
		  String responseVal = CharStreams.toString(reader);
		  _logger.log(Level.FINE,"Response::doGenericRequest: reqURIVal: "+reqURIVal+" statusCode: "+statusCode+" responseVal: "+responseVal);
		  return responseVal;
	    } else if (statusCode >= HttpStatus.SC_BAD_REQUEST && statusCode < HttpStatus.SC_INTERNAL_SERVER_ERROR) {
		  String errorMessage = String.format("Client error status returned. Status %s with cause: %s. REST request: %s", statusCode, response.getStatusLine().getReasonPhrase(), reqURIVal);
		  _logger.log(Level.WARNING, errorMessage);
		  throw new CHILIAPIException(errorMessage, statusCode);
	    } else if (statusCode >= HttpStatus.SC_INTERNAL_SERVER_ERROR && statusCode < 600) {
		  String errorMessage =  String.format("Server error status returned. Status %s with cause: %s. REST request: %s",statusCode, response.getStatusLine().getReasonPhrase(), reqURIVal);
		  _logger.log(Level.WARNING,errorMessage);
		  throw new CHILIAPIException(errorMessage,statusCode);
       } else
		  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, 
				  		String.format("Unexpected HTTP Status code when doing a request: Response status %s; with reason: %s. REST request: %s",statusCode,response.getStatusLine().getReasonPhrase(), reqURIVal)
				  );		
      
	} catch (IOException e) {
		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ChiliRestUtil::doGenericRequest",e);
	}
  }

  /**
   * Retries 503 and 599 replies at most three times. HttpClient calls retryRequest with
   * executionCount 1 after the first attempt, so counts 1 to 3 may retry and count 4 stops; the
   * waits come from getRetryInterval.
   */
  private static final class ServiceUnavailableRetryHandler implements ServiceUnavailableRetryStrategy {
	private final Set<Integer> retryableErrorCodes = new HashSet<>(Arrays.asList(503,599));
	private long retryInterval = 7500L;
	private final int maxRetries = 3;
		  				
	@Override
	public boolean retryRequest(HttpResponse response, int executionCount, HttpContext context) {
		final int statusCode = response.getStatusLine().getStatusCode();
		// executionCount - 1 is the number of retries already made, shown against maxRetries.
		String errMsg = String.format("Service Unavailable - StatusCode: %d, Attempt#: %d/%d", statusCode, executionCount-1, maxRetries);
		if(executionCount > maxRetries) {
		  _logger.log(Level.SEVERE,errMsg);
		  return false;
		} else if(retryableErrorCodes.contains(statusCode)) {
		  _logger.log(Level.SEVERE,errMsg);
		  return true;
		} else
		  return false;
	}

	@Override
	public long getRetryInterval(){
		// doubles the wait before each retry
		retryInterval = retryInterval * 2;
		return retryInterval;
    }
  }
}
