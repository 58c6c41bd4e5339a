/*
 * Drives a remote document server through a SOAP stub. Each public request fetches an API key and
 * a cached stub for the setup id, fills a request object, sends it, and often parses an id, URL or
 * task result out of the XML reply. Per-setup state lives in static maps keyed by setup id: stubs,
 * share paths, loaded setups, keys with their last-use times, and thumbnail profile ids.
 * getChiliApiKey loads the setup and caches a stub on a miss, and request methods call it before
 * getChiliService. Long jobs return a task id that waitForCHILITask polls, and the invalidate and
 * check methods replace or clear the caches so the next call reloads them.
 */
package com.dorviza.webcenter.chili;

import com.dorviza.chiliapi.ChiliStubFactory;
import com.dorviza.chiliapi.IChiliStub;
import com.dorviza.chiliapi.types.DocumentCreateFromChiliPackage;
import com.dorviza.chiliapi.types.DocumentCreatePDF;
import com.dorviza.chiliapi.types.DocumentCreatePDFResponse;
import com.dorviza.chiliapi.types.DocumentCreatePackage;
import com.dorviza.chiliapi.types.DocumentCreatePackageResponse;
import com.dorviza.chiliapi.types.DocumentGetHTMLEditorURL;
import com.dorviza.chiliapi.types.DocumentGetHTMLEditorURLResponse;
import com.dorviza.chiliapi.types.DocumentGetUsedAssets;
import com.dorviza.chiliapi.types.DocumentGetUsedAssetsResponse;
import com.dorviza.chiliapi.types.DocumentGetVariableDefinitions;
import com.dorviza.chiliapi.types.DocumentGetVariableDefinitionsResponse;
import com.dorviza.chiliapi.types.DocumentSetVariableValues;
import com.dorviza.chiliapi.types.GenerateApiKey;
import com.dorviza.chiliapi.types.GenerateApiKeyResponse;
import com.dorviza.chiliapi.types.GetServerDate;
import com.dorviza.chiliapi.types.GetServerDateResponse;
import com.dorviza.chiliapi.types.ResourceFolderDelete;
import com.dorviza.chiliapi.types.ResourceItemAdd;
import com.dorviza.chiliapi.types.ResourceItemAddResponse;
import com.dorviza.chiliapi.types.ResourceItemCopy;
import com.dorviza.chiliapi.types.ResourceItemDelete;
import com.dorviza.chiliapi.types.ResourceItemGetByName;
import com.dorviza.chiliapi.types.ResourceItemGetByNameResponse;
import com.dorviza.chiliapi.types.ResourceItemGetURL;
import com.dorviza.chiliapi.types.ResourceItemGetURLResponse;
import com.dorviza.chiliapi.types.ResourceItemGetXML;
import com.dorviza.chiliapi.types.ResourceItemGetXMLResponse;
import com.dorviza.chiliapi.types.ResourceItemMove;
import com.dorviza.chiliapi.types.ResourceItemSave;
import com.dorviza.chiliapi.types.ResourceSearch;
import com.dorviza.chiliapi.types.ResourceSearchResponse;
import com.dorviza.chiliapi.types.TaskGetStatus;
import com.dorviza.chiliapi.types.TaskGetStatusResponse;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.chili.api.CHILI_ImageConversionProfile;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.rpc.ServiceException;

import org.apache.axis2.AxisFault;
import org.w3c.dom.Document;

/**
 * SOAP functions for talking to CHILI server
 */
public class ChiliSoapUtil {
    /**
     * Stub per setup id. getChiliService and getChiliApiKey fill it, invalidateServer swaps in an
     * empty map, and a failed server check drops the entry for that id.
     */
    private static HashMap<String, IChiliStub> port = new HashMap<>(); // per chili setup
    /**
     * Share directory path per setup id. getChiliShare(setup) and the server checks fill it, and
     * invalidateServer swaps in an empty map.
     */
    private static HashMap<String, String> chiliShare = new HashMap<>(); // per chili setup
    /**
     * Loaded setups per id. getChiliApiKey stores what loadChiliSetup returns, and
     * getDefaultChiliSetup stores the default setup under its fixed id.
     * getChiliSetupWithoutLoading only reads this map, so it returns null until one of those has
     * run. Being volatile, the reference that invalidateEnvironment swaps in is seen by other
     * threads.
     */
    private static volatile HashMap<String, ChiliSetup> chiliSetupDataHolder = new HashMap<>();
    /**
     * API key per setup id, taken from the GenerateApiKey reply. It is removed when more than five
     * minutes pass between calls, and when checkCHILIEnvironmentConnection starts.
     */
    private static HashMap<String, String> chiliApiKey = new HashMap<>();
    /**
     * Time in milliseconds of the latest getChiliApiKey call for each setup id.
     * invalidateEnvironment does not reset this map.
     */
    private static HashMap<String, Long> chiliApiKeyRefresh = new HashMap<>();
    /**
     * Image conversion profile id used for thumbnails, per setup id. getChiliThumbnailProfile
     * fills it and checkCHILIThumbProfile forces a new lookup.
     */
    private static HashMap<String, String> chiliThumbProfileId = new HashMap<>();
    /**
     * Longest wait in waitForCHILITask, in milliseconds: 120000 ms is two minutes.
     */
    private static final long TIME_OUT = 120000l;
    private static final Logger _logger = LogMgr.getLogger(ChiliSoapUtil.class);
    /**
     * Font location that registerCHILIDocument sends in place of the caller's value when the
     * master-fonts option is on.
     */
    private static final String MASTER = "master";
    /**
     * Looked up once, when the class is initialised. registerCHILIDocument reads the master-fonts
     * option through it.
     */
    private static ProfileDefaultTMBean profileDefaultTMBean = LocalBeanFinder.find(ProfileDefaultTMBean.class);
    /**
     * Option key read by registerCHILIDocument. A stored value of 1 turns on the master font
     * location, and 0 is passed as the fallback value.
     */
    private static final String WC_CHILI_ENABLE_MASTER_FONTS = "WC_CHILI_ENABLE_MASTER_FONTS";

    /**
     * Searches resources of the given type for resourceName. It returns the id attribute of an
     * item element whose name attribute matches resourceName, picked by
     * getMatchingAttributeFromDOMDocument rather than taken as the first item of the reply.
     */
    private static String getFirstResourceId(AppContext ctx, String chiliId, String resourceType, String resourceName)
            throws RemoteException, CHILIAPIException, ServiceException, SQLException {
        ResourceSearch resourceSearch = new ResourceSearch();
        resourceSearch.setApiKey(getChiliApiKey(ctx, chiliId));
        resourceSearch.setResourceName(resourceType);
        resourceSearch.setName(resourceName);
        ResourceSearchResponse searchResp = getChiliService(ctx, chiliId).resourceSearch(resourceSearch);
        String resourceXml = searchResp.getResourceSearchResult();
        Document doc = CHILIXmlUtil.getDomDocument(resourceXml);
        return CHILIXmlUtil.getMatchingAttributeFromDOMDocument(doc, "item", "id", "name", resourceName);
    }

    /**
     * Fetches one resource by exact name through ResourceItemGetByName and returns the id
     * attribute of the first item element. getImgConvProfileIDByName and
     * checkCHILIPDFExportSettings treat a null result as not found.
     */
    private static String getResourceId(AppContext ctx, String chiliId, String resourceType, String resourceName)
            throws RemoteException, CHILIAPIException, ServiceException, SQLException {
        ResourceItemGetByName resourceItemGetByName = new ResourceItemGetByName();
        resourceItemGetByName.setApiKey(getChiliApiKey(ctx,chiliId));
        resourceItemGetByName.setResourceName(resourceType);
        resourceItemGetByName.setItemName(resourceName);
        ResourceItemGetByNameResponse resourceItemResponse = getChiliService(ctx,chiliId).resourceItemGetByName(resourceItemGetByName);
        String resourceXml = resourceItemResponse.getResourceItemGetByNameResult();
        Document doc = CHILIXmlUtil.getDomDocument(resourceXml);
        return CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "item", "id");
    }

    /**
     * Lists the name attribute of every item element returned by a search of the whole resource
     * type.
     */
    private static List<String> getAllResourceNames(AppContext ctx, String chiliId, String resourceType)
            throws RemoteException, CHILIAPIException, ServiceException, SQLException {
        ResourceSearch resourceSearch = new ResourceSearch();
        resourceSearch.setApiKey(getChiliApiKey(ctx,chiliId));
        resourceSearch.setResourceName(resourceType);
        // Unlike getFirstResourceId, no name is set, so the request does not narrow the search by
        // name.
        resourceSearch.setName(null);
        ResourceSearchResponse searchResp = getChiliService(ctx,chiliId).resourceSearch(resourceSearch);
        String resourceXml = searchResp.getResourceSearchResult();
        Document doc = CHILIXmlUtil.getDomDocument(resourceXml);
        return CHILIXmlUtil.getAllEntriesAttributeFromDOMDocument(doc, "item", "name");
    }

    /**
     * Returns the id of the document named resourceName. copyCHILIDocument, removeCHILIDocument
     * and moveSaveCHILIDocumentCloneToNewDocVersion test the result with StringUtils.checkForValue
     * before acting on it.
     */
    public static String getDocumentIDByName(AppContext ctx, String chiliId, String resourceName)
            throws RemoteException, CHILIAPIException, ServiceException, SQLException {
        return getFirstResourceId(ctx, chiliId, "Documents", resourceName);
    }

    public static String getDocumentConstraintsIDByName(AppContext ctx, String chiliId, String resourceName)
            throws RemoteException, CHILIAPIException, ServiceException, SQLException {
        return getFirstResourceId(ctx, chiliId, "DocumentConstraints", resourceName);
    }

    public static String getViewPreferencesIDByName(AppContext ctx, String chiliId, String resourceName)
            throws RemoteException, CHILIAPIException, ServiceException, SQLException {
        return getFirstResourceId(ctx, chiliId, "ViewPreferences", resourceName);
    }

    public static String getWorkSpaceIDByName(AppContext ctx, String chiliId, String resourceName)
            throws RemoteException, CHILIAPIException, ServiceException, SQLException {
        return getFirstResourceId(ctx, chiliId, "WorkSpaces", resourceName);
    }

    /**
     * Returns the names of all workspaces, in the order the reply lists them.
     */
    public static List<String> getWorkSpaceNames(AppContext ctx, String chiliId)
            throws RemoteException, CHILIAPIException, ServiceException, SQLException {
        return getAllResourceNames(ctx, chiliId, "WorkSpaces");
    }

    /**
     * Returns the id of the named image conversion profile. When none exists and a default profile
     * is given, it adds that profile's XML as a new resource and returns the new id. Example: the
     * first thumbnail request on a fresh server finds no WCRThumb, adds it, and later lookups find
     * it by name.
     */
    private static String getImgConvProfileIDByName(AppContext ctx, String chiliId, String resourceName, CHILI_ImageConversionProfile defProfile)
            throws RemoteException, CHILIAPIException, ServiceException, SQLException {
        String imageConvProfileId = getResourceId(ctx, chiliId, "ImageConversionProfiles", resourceName);
        // Creation runs only when the lookup gave null and a default profile was passed. With a
        // null defProfile, the null id is returned as is.
        if (imageConvProfileId == null) {
            if (defProfile != null) {
                String defprofxml = defProfile.getXmlString();
                ResourceItemAdd resourceItemAdd = new ResourceItemAdd();
                resourceItemAdd.setApiKey(getChiliApiKey(ctx,chiliId));
                resourceItemAdd.setResourceName("ImageConversionProfiles");
                // The new resource is named WCRThumb whatever resourceName was passed. A later
                // lookup finds it only when the caller asks for that name, which
                // getChiliThumbnailProfile does.
                resourceItemAdd.setNewName("WCRThumb");
                resourceItemAdd.setFolderPath("");
                resourceItemAdd.setXml(defprofxml);
                // The profile is built from the XML alone, with no file data attached.
                resourceItemAdd.setFileData(null);
                ResourceItemAddResponse newResource = getChiliService(ctx,chiliId).resourceItemAdd(resourceItemAdd);
                String newResourceXml = newResource.getResourceItemAddResult();
                Document doc = CHILIXmlUtil.getDomDocument(newResourceXml);
                // The new id is read from the first item element of the add reply, the same way
                // getResourceId reads a lookup.
                imageConvProfileId = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "item", "id");
            }
        }
        return imageConvProfileId;
    }

    /**
     * Blocks until the task ends, then reads the url attribute of the result element held in the
     * task's result string.
     */
    public static String waitForCHILIDocumentTask(AppContext ctx, String chiliId, String taskId) throws CHILIAPIException, RemoteException, ServiceException, SQLException {
        String result = waitForCHILITask(ctx, chiliId, taskId);
        return CHILIXmlUtil.getAttributeFromXMLString(result, "result", "url");
    }
    
    /**
     * Same steps as waitForCHILIDocumentTask, reading the url attribute of the result element for
     * a thumbnail task.
     */
    public static String waitForThumbnailUrl(AppContext ctx, String chiliId, String taskId) throws CHILIAPIException, RemoteException, ServiceException, SQLException {
        String result = waitForCHILITask(ctx, chiliId, taskId);
        return CHILIXmlUtil.getAttributeFromXMLString(result, "result", "url");
    }

    /**
     * Polls the task status every 500 ms until its finished attribute is no longer "false". It
     * then returns the task's result attribute if succeeded is "true" (case ignored), and null
     * otherwise. Example: a task that finishes after 3 s takes about six extra polls, and one
     * still running after 120 s throws.
     */
    private static String waitForCHILITask(AppContext ctx, String chiliId, String taskId) throws CHILIAPIException, RemoteException, ServiceException, SQLException {
        TaskGetStatus taskGetStatus = new TaskGetStatus();
        taskGetStatus.setApiKey(getChiliApiKey(ctx, chiliId));
        taskGetStatus.setTaskID(taskId);
        // The first status fetch comes before the loop, so a task that is already finished returns
        // without any sleep.
        TaskGetStatusResponse statusResponse = getChiliService(ctx, chiliId).taskGetStatus(taskGetStatus);
        String status = statusResponse.getTaskGetStatusResult();
        Document doc = CHILIXmlUtil.getDomDocument(status);
        // The timer starts after the first status call, so time spent on that call does not count
        // toward TIME_OUT.
        long initiated = new Date().getTime();
        String finished = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "task", "finished");
        // Any value other than "false", in any case, ends the loop.
        while (finished.equalsIgnoreCase("false")) {
            long now = new Date().getTime();
            // The check runs at the top of each round, so the total wait can pass TIME_OUT by up
            // to one sleep plus one status call.
            if (now - initiated > TIME_OUT) {
                throw new CHILIAPIException("Connection to CHILI server timed out.");
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Restores the thread's interrupt flag before turning the interruption into an API
                // exception, so code further up the stack can still see it.
                Thread.currentThread().interrupt();
                throw new CHILIAPIException("Waiting for CHILI task was interrupted.");
            }
            // Each round builds a new request and looks up the key again. That lookup also resets
            // the five-minute key timer for this setup.
            TaskGetStatus taskGetStatus2 = new TaskGetStatus();
            taskGetStatus2.setApiKey(getChiliApiKey(ctx, chiliId));
            taskGetStatus2.setTaskID(taskId);
            TaskGetStatusResponse statusResponse2 = getChiliService(ctx, chiliId).taskGetStatus(taskGetStatus2);
            status = statusResponse2.getTaskGetStatusResult();
            doc = CHILIXmlUtil.getDomDocument(status);
            finished = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "task", "finished");
        }
        // succeeded and result are read from the last status document fetched in the loop.
        String succeeded = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "task", "succeeded");
        String result = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "task", "result");
        if (succeeded.equalsIgnoreCase("true")) {
            return result;
        }
        // A task that finished without success yields null, not an exception.
        return null;
    }

    /**
     * Starts a package job for the document at task priority 10. It returns at once with the id
     * attribute of the task element, not the package itself.
     */
    public static String createCHILIPackage(AppContext ctx, String chiliId, String documentID)
            throws RemoteException, CHILIAPIException, ServiceException, SQLException {
        DocumentCreatePackage documentCreatePackage = new DocumentCreatePackage();
        documentCreatePackage.setApiKey(getChiliApiKey(ctx, chiliId));
        documentCreatePackage.setItemID(documentID);
        documentCreatePackage.setTaskPriority(10);
        DocumentCreatePackageResponse createPackageResponse = getChiliService(ctx, chiliId).documentCreatePackage(documentCreatePackage);
        String task = createPackageResponse.getDocumentCreatePackageResult();
        return CHILIXmlUtil.getAttributeFromXMLString(task, "task", "id");
    }

    /**
     * Copies a document under newDocName into targetFolder. If a document with that name exists
     * and isSaveVersion is false, it returns false and copies nothing. If isSaveVersion is true,
     * it deletes the existing document first (keeping its folder) and then copies. The copy reply
     * is not read, so true only means no call threw.
     */
    public static boolean copyCHILIDocument(AppContext ctx, String chiliId, String originalDocId, String newDocName, String targetFolder,
                                            boolean isSaveVersion)
            throws RemoteException, ServiceException, SQLException, CHILIAPIException {
        // check for existing save version doucment
        String cloneExistID = ChiliSoapUtil.getDocumentIDByName(ctx, chiliId, newDocName);
        if (StringUtils.checkForValue(cloneExistID)) {
            if (!isSaveVersion) {
                return false;
            }
            _logger.log(Level.INFO, "CHILI::copyCHILIDocument - Deleting already existing save version document: "
                    + "originalDocId" + originalDocId + " newDocName: " + newDocName + " cloneExistID: " + cloneExistID);
            // delete already existing
            ChiliSoapUtil.removeCHILIDocumentByID(ctx, chiliId,cloneExistID, false);
        }
        // clone document
        ResourceItemCopy resourceItemCopy = new ResourceItemCopy();
        resourceItemCopy.setApiKey(getChiliApiKey(ctx,chiliId));
        resourceItemCopy.setResourceName("Documents");
        resourceItemCopy.setItemID(originalDocId);
        resourceItemCopy.setNewName(newDocName);
        resourceItemCopy.setFolderPath(targetFolder);
        getChiliService(ctx,chiliId).resourceItemCopy(resourceItemCopy);
        return true;
    }

    /**
     * Finds the save clone made for originalDocVersionID by the name CHILIConst derives from it.
     * It renames that clone to newDocVersionID and moves it into the folder
     * CHILIAPIUtil.getFolderName gives for the new id. It returns false and does nothing when no
     * clone exists.
     */
    public static boolean moveSaveCHILIDocumentCloneToNewDocVersion(AppContext ctx, String chiliId, String originalDocVersionID, String newDocVersionID)
            throws RemoteException, ServiceException, SQLException, CHILIAPIException {
        // get cloned Document Id
        String sourceSaveVersionName = CHILIConst.getSaveCloneCHILIDocumentName(originalDocVersionID);
        String sourceDocID = ChiliSoapUtil.getDocumentIDByName(ctx, chiliId, sourceSaveVersionName);
        if (!StringUtils.checkForValue(sourceDocID)) {
            return false;
        }
        //rename (move)
        ResourceItemMove resourceItemMove = new ResourceItemMove();
        resourceItemMove.setApiKey(getChiliApiKey(ctx,chiliId));
        resourceItemMove.setResourceName("Documents");
        resourceItemMove.setItemID(sourceDocID);
        resourceItemMove.setNewName(newDocVersionID);
        resourceItemMove.setNewFolderPath(CHILIAPIUtil.getFolderName(newDocVersionID));
        getChiliService(ctx,chiliId).resourceItemMove(resourceItemMove);
        return true;
    }

    /**
     * Looks up the named PDF export settings first, so an unknown profile name throws
     * CHILIAPIException before any PDF job starts. The reply XML from that lookup is sent as the
     * settings at task priority 9, and the new task id is returned.
     */
    public static String createCHILIPDF(AppContext ctx, String chiliId, String documentID, String profileName)
            throws RemoteException, CHILIAPIException, ServiceException, SQLException {

        String pdfProfileXML = getChiliPDFExportSettingsXML(ctx, chiliId, profileName);
        DocumentCreatePDF documentCreatePDF = new DocumentCreatePDF();
        documentCreatePDF.setApiKey(getChiliApiKey(ctx, chiliId));
        documentCreatePDF.setItemID(documentID);
        documentCreatePDF.setSettingsXML(pdfProfileXML);
        documentCreatePDF.setTaskPriority(9);
        DocumentCreatePDFResponse createPDFResponse = getChiliService(ctx,chiliId).documentCreatePDF(documentCreatePDF);
        String task = createPDFResponse.getDocumentCreatePDFResult();
        return CHILIXmlUtil.getAttributeFromXMLString(task, "task", "id");
    }

    /**
     * Returns the relativeURL attribute of the urlInfo element for an editor session on the
     * document, using the given workspace, view preferences and constraints ids.
     */
    public static String getEditorUrl(AppContext ctx, String chiliId, String documentID, String workspaceID, String viewprefsID, String constraintsID, boolean viewerOnly)
            throws RemoteException, CHILIAPIException, ServiceException, SQLException {
        DocumentGetHTMLEditorURL documentGetHTMLEditorURL = new DocumentGetHTMLEditorURL();
        documentGetHTMLEditorURL.setApiKey(getChiliApiKey(ctx,chiliId));
        documentGetHTMLEditorURL.setItemID(documentID);
        documentGetHTMLEditorURL.setWorkSpaceID(workspaceID);
        documentGetHTMLEditorURL.setViewPrefsID(viewprefsID);
        documentGetHTMLEditorURL.setConstraintsID(constraintsID);
        documentGetHTMLEditorURL.setViewerOnly(viewerOnly);
        // The anonymous-user flag is fixed to false here, while viewerOnly comes from the caller.
        documentGetHTMLEditorURL.setForAnonymousUser(false);
        DocumentGetHTMLEditorURLResponse documentGetHTMLEditorResponse = getChiliService(ctx,chiliId).documentGetHTMLEditorURL(documentGetHTMLEditorURL);
        String urlXml = documentGetHTMLEditorResponse.getDocumentGetHTMLEditorURLResult();
        Document doc = CHILIXmlUtil.getDomDocument(urlXml);
        return CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "urlInfo", "relativeURL");
    }

    /**
     * Resolves the thumbnail profile id, creating WCRThumb on the server if needed. It asks for
     * page 1 of the document with that id as the URL type and returns the url attribute of the
     * urlInfo element.
     */
    public static String getThumbnailUrl(AppContext ctx, String chiliId, String resourceID) throws
            ServiceException, CHILIAPIException, SQLException, RemoteException {
        String tp = getChiliThumbnailProfile(ctx, chiliId);
        ResourceItemGetURL resourceItemGetURL = new ResourceItemGetURL();
        resourceItemGetURL.setApiKey(getChiliApiKey(ctx, chiliId));
        resourceItemGetURL.setResourceName("Documents");
        resourceItemGetURL.setItemID(resourceID);
        resourceItemGetURL.setType(tp);
        resourceItemGetURL.setPageNum(1);
        // The FINE-level logs record the request, the response, whether a result was set, and the
        // raw reply XML.
        _logger.log(Level.FINE, "CHILI thumbnail API URL: {0}", resourceItemGetURL.toString());
        IChiliStub stub = getChiliService(ctx,chiliId);
        ResourceItemGetURLResponse resourceItemResponse = stub.resourceItemGetURL(resourceItemGetURL);
        _logger.log(Level.FINE, "CHILI thumbnail API Response: {0}", resourceItemResponse.toString());
        _logger.log(Level.FINE, "CHILI thumbnail API Result: {0}", resourceItemResponse.isResourceItemGetURLResultSpecified());
        String urlXml = resourceItemResponse.getResourceItemGetURLResult();
        _logger.log(Level.FINE, "CHILI thumbnail API: {0}", urlXml);
        return CHILIXmlUtil.getAttributeFromXMLString(urlXml, "urlInfo", "url");
    }

    /**
     * Sends varXML as the document's variable values. Nothing in the reply is read.
     */
    public static void setDocumentXml(AppContext ctx, String chiliId, String resourceID, String varXML) throws
            ServiceException, CHILIAPIException, SQLException, RemoteException {
        DocumentSetVariableValues documentSetVariableValues = new DocumentSetVariableValues();
        documentSetVariableValues.setApiKey(getChiliApiKey(ctx,chiliId));
        documentSetVariableValues.setItemID(resourceID);
        documentSetVariableValues.setVarXML(varXML);
        getChiliService(ctx,chiliId).documentSetVariableValues(documentSetVariableValues);
    }

    /**
     * Save resource were the resource name and resource id is know 
     */
    public static void resourceItemSave(AppContext ctx, String chiliId, String resourceName, String resourceID, String varXML) throws
            ServiceException, CHILIAPIException, SQLException, RemoteException {
        // resourceName is the resource type here, as in the other requests, and varXML is sent as
        // the item's XML.
        ResourceItemSave resourceItemSave = new ResourceItemSave();
        resourceItemSave.setApiKey(getChiliApiKey(ctx,chiliId));
        resourceItemSave.setResourceName(resourceName);
        resourceItemSave.setItemID(resourceID);
        resourceItemSave.setXml(varXML);
        getChiliService(ctx,chiliId).resourceItemSave(resourceItemSave);
    }

    /**
     * Returns the document's XML as the server sends it, without parsing.
     */
    public static String getDocumentXml(AppContext ctx, String chiliId, String resourceID) throws
            ServiceException, CHILIAPIException, SQLException, RemoteException {
        ResourceItemGetXML resourceItemGetXML = new ResourceItemGetXML();
        resourceItemGetXML.setApiKey(getChiliApiKey(ctx,chiliId));
        resourceItemGetXML.setResourceName("Documents");
        resourceItemGetXML.setItemID(resourceID);
        ResourceItemGetXMLResponse resourceItemGetXMLResponse = getChiliService(ctx,chiliId).resourceItemGetXML(resourceItemGetXML);
        String documentXml = resourceItemGetXMLResponse.getResourceItemGetXMLResult();
        return documentXml;
    }

    /**
     * Creates a document named documentName in folderName from the package at documentPath,
     * setting its asset and font locations. When WC_CHILI_ENABLE_MASTER_FONTS reads as 1, the
     * fontLocation argument is ignored and MASTER is sent instead. Any other value keeps the
     * caller's location.
     */
    public static void registerCHILIDocument(AppContext ctx, String chiliId, String folderName, String documentName, String documentPath,
                                             String assetLocation, String fontLocation)
            throws RemoteException, ServiceException, CHILIAPIException, SQLException {
        boolean isDefaultFontLocation = profileDefaultTMBean.loadOptionalLocal(WC_CHILI_ENABLE_MASTER_FONTS, 0) == 1;
        if (isDefaultFontLocation) {
            fontLocation = MASTER;
        }
        DocumentCreateFromChiliPackage documentCreateFromChiliPackage = new DocumentCreateFromChiliPackage();
        documentCreateFromChiliPackage.setApiKey(getChiliApiKey(ctx,chiliId));
        documentCreateFromChiliPackage.setDocumentName(documentName);
        documentCreateFromChiliPackage.setFolderPath(folderName);
        documentCreateFromChiliPackage.setPackagePathOrData(documentPath);
        documentCreateFromChiliPackage.setNewAssetLocation(assetLocation);
        documentCreateFromChiliPackage.setNewFontLocation(fontLocation);
        getChiliService(ctx,chiliId).documentCreateFromChiliPackage(documentCreateFromChiliPackage);
    }

    /**
     * Deletes by name. A name that resolves to no id with a value is skipped, and no exception is
     * raised.
     */
    public static void removeCHILIDocument(AppContext ctx, String chiliId, String documentName, boolean removefolder)
            throws RemoteException, ServiceException, CHILIAPIException, SQLException {
        String chiliDocId = getDocumentIDByName(ctx, chiliId, documentName);
        if (StringUtils.checkForValue(chiliDocId)) {
            removeCHILIDocumentByID(ctx, chiliId, chiliDocId, removefolder);
        }
    }

    /**
     * Deletes the document by id. With removefolder true, it then also deletes a Documents folder.
     * That step runs only after the item delete returned without throwing.
     */
    public static void removeCHILIDocumentByID(AppContext ctx, String chiliId, String chiliDocumentID, boolean removefolder)
            throws RemoteException, ServiceException, CHILIAPIException, SQLException {
        ResourceItemDelete resourceItemDelete = new ResourceItemDelete();
        resourceItemDelete.setApiKey(getChiliApiKey(ctx,chiliId));
        resourceItemDelete.setResourceName("Documents");
        resourceItemDelete.setItemID(chiliDocumentID);
        getChiliService(ctx,chiliId).resourceItemDelete(resourceItemDelete);
        // remove the document folder as well
        if (removefolder) {
            ResourceFolderDelete resourceFolderDelete = new ResourceFolderDelete();
            resourceFolderDelete.setApiKey(getChiliApiKey(ctx,chiliId));
            resourceFolderDelete.setResourceName("Documents");
            // The relative path is the document id itself, so the folder deleted is the one named
            // after the id.
            resourceFolderDelete.setRelativePath(chiliDocumentID);
            getChiliService(ctx,chiliId).resourceFolderDelete(resourceFolderDelete);
        }
    }

    /**
     * method used to check the CHILI environment
     */
    public static synchronized boolean checkCHILIEnvironmentConnection(AppContext ctx, String chiliId)
            throws RemoteException, ServiceException, SQLException, CHILIAPIException {
        // Returns true when a fresh key with a value comes back. getChiliApiKey returns null
        // without throwing when no setup loads, and that gives false here. Any exception clears
        // the cached key again before being rethrown.
        boolean retval = false;
        try {
            // Removing the key first makes getChiliApiKey generate a new one instead of returning
            // the cached key.
            chiliApiKey.remove(chiliId);
            // get the key for the requested setup
            String apiKey = getChiliApiKey(ctx, chiliId);
            retval = StringUtils.checkForValue(apiKey);
        } catch(Exception ce) {
            chiliApiKey.remove(chiliId);
            throw ce;
        }
        return retval;
    }

    /**
     * method used the check the CHILI server, receives as parameter the setup object to check
     */
    public static synchronized boolean checkCHILIServerConnection(AppContext ctx, ChiliSetup setup) throws ServiceException, CHILIAPIException,
            SQLException, AxisFault {
        // Checks the passed setup object directly instead of loading it by id. It builds a stub
        // from the setup's URL, calls GetServerDate, then checks that the share directory exists
        // on this machine. RemoteException becomes a "Cannot connect" error, and any failure
        // removes this setup's stub before rethrowing.
        boolean retval = false;
        String chiliId = setup.getObjectID();
        try {
            // invalidate the server
            invalidateServer();

            // get the port to the CHILI web service from the passed object
            port.put(chiliId, getChiliService(setup));
            String keyXml = null;

            try {
                GetServerDateResponse dateResp = port.get(chiliId).getServerDate(new GetServerDate());
                keyXml = dateResp.getGetServerDateResult();
            } catch (RemoteException re) {
                _logger.log(Level.SEVERE, "checkCHILIServerConnection", re);
                throw new CHILIAPIException("Cannot connect to the CHILI server. Check the CHILI server URL.");
            }

            // Only a non-null parse result counts here; the server date itself is not used.
            Document doc = CHILIXmlUtil.getDomDocument(keyXml);

            if (doc != null) {
                // get the chiliShare to the CHILI web service from the passed object
                chiliShare.put(chiliId, getChiliShare(setup));

                // check if the CHILI directory exists
                File directory = new File(chiliShare.get(chiliId));

                // The check uses the local file system, so the share path must be reachable from
                // this process.
                if (!directory.exists()) {
                    throw new CHILIAPIException("Cannot access CHILI share.");
                }

                retval = true;
            }
        } catch(Exception ce) {
            // Only the stub for this id is dropped on failure. A share entry already stored above
            // remains.
            port.remove(chiliId);
            throw ce;
        }

        return retval;
    }

    /**
     * method used the check the CHILI server connection for the setup with the given id
     */
    public static synchronized boolean checkCHILIServerConnection(AppContext ctx, String chiliId) throws ServiceException, CHILIAPIException, SQLException, AxisFault {
        // Same checks as the setup-object overload, but the setup is loaded by id. getChiliService
        // and getChiliShare both go through loadChiliSetup, which falls back to the default setup
        // when the id is not found. An unknown id is therefore tested against the default setup's
        // URL and share.
        boolean retval = false;
        try {
            // invalidate the server
            invalidateServer();

            // get the port to the CHILI web service for the given setup id
            IChiliStub ChiliwsApi = getChiliService(ctx, chiliId);
            port.put(chiliId, ChiliwsApi);
            String keyXml = null;

            try {
                GetServerDateResponse dateResp = port.get(chiliId).getServerDate(new GetServerDate());
                keyXml = dateResp.getGetServerDateResult();
            } catch (RemoteException re) {
                _logger.log(Level.SEVERE, "checkCHILIServerConnection", re);
                throw new CHILIAPIException("Cannot connect to the CHILI server. Check the CHILI server URL.");
            }

            Document doc = CHILIXmlUtil.getDomDocument(keyXml);

            if (doc != null) {
                // get the chiliShare for the given setup id
                chiliShare.put(chiliId, getChiliShare(ctx, chiliId));

                // check if the CHILI directory exists
                File directory = new File(chiliShare.get(chiliId));

                if (!directory.exists()) {
                    throw new CHILIAPIException("Cannot access CHILI share.");
                }
                retval = true;
            }
        } catch(Exception ce) {
            port.remove(chiliId);
            throw ce;
        }

        return retval;
    }

    /**
     * method used to check the CHILI Thumbnail Profile
     */
    public static synchronized void checkCHILIThumbProfile(AppContext ctx, String chiliId) throws SQLException, RemoteException,
            CHILIAPIException, ServiceException {
        // Forces a new lookup, or creation, of the WCRThumb profile id for the setup. On failure
        // the entry stays removed, so the next getChiliThumbnailProfile call tries again.
        try {
            // drop the cached id and look it up again
            chiliThumbProfileId.remove(chiliId);
            chiliThumbProfileId.put(chiliId, getChiliThumbnailProfile(ctx, chiliId));
        } catch(SQLException | RemoteException | CHILIAPIException | ServiceException ce) {
            chiliThumbProfileId.remove(chiliId);
            throw ce;
        }
    }

    /**
     * method used to check the CHILI PDF Export Settings
     */
    public static boolean checkCHILIPDFExportSettings(AppContext ctx, String chiliId, String resourceName) {
        // Reports whether a PdfExportSettings resource with this exact name exists. Any exception
        // from the lookup is logged at SEVERE and gives false instead of propagating.
        String pdfExportSettingsId = null;
        try {
            // lets try to get the id
            pdfExportSettingsId = getResourceId(ctx,chiliId,"PdfExportSettings",resourceName);
        } catch(Exception ex) {
            _logger.log(Level.SEVERE, "checkCHILIPDFExportSettings", ex);
            pdfExportSettingsId = null;
        }
        return StringUtils.checkForValue(pdfExportSettingsId);
    }

    /**
     * method used to invalidate the server hashmaps
     */
    public static synchronized void invalidateServer() {
        // New maps replace the old ones. Keys, loaded setups and thumbnail profile ids are left as
        // they are.
        port = new HashMap<String,IChiliStub>();
        chiliShare = new HashMap<String,String>();
    }

    /**
     * method used to invalidate the hashmaps
     */
    public static synchronized void invalidateEnvironment() {
        // Stubs, shares and the timestamps in chiliApiKeyRefresh are kept. Each setup's key and
        // setup are loaded again on next use.
        chiliSetupDataHolder = new HashMap<String,ChiliSetup>();
        chiliApiKey = new HashMap<String,String>();
        chiliThumbProfileId = new HashMap<String,String>();
    }

    /**
     * method used to get the api key, this method is used in all CHILI API methods
     */
    public static synchronized String getChiliApiKey(AppContext ctx, String chiliId) throws ServiceException, RemoteException, CHILIAPIException,
            SQLException {
        // Returns the cached key for the setup, generating one when none is cached. A key is
        // dropped when more than 300000 ms (five minutes) passed since the previous call for that
        // setup. The timestamp is updated on every call, so a key in steady use is never renewed
        // by age. Example: calls at 0 and 4 min reuse the key, and a call at 10 min, 6 min after
        // the last, generates a new one.
        Long now = (new Date()).getTime();
        // refresh API key after 5 min
        if (chiliApiKeyRefresh.get(chiliId) != null) {
            if (now - chiliApiKeyRefresh.get(chiliId) > 1000*60*5) {
                chiliApiKey.remove(chiliId);
            }
        }
        // The timestamp is written before any fetch, so it is recorded even when key generation
        // below fails.
        chiliApiKeyRefresh.put(chiliId, now);
        if (chiliApiKey.get(chiliId) == null) {
            // get the info from the database
            chiliSetupDataHolder.put(chiliId, loadChiliSetup(ctx,chiliId));
            // setup is null only when chiliId is the default id and that setup cannot be loaded;
            // then no key is made and null is returned. For other ids, a missing setup becomes the
            // default setup, or an exception when that is missing too.
            ChiliSetup setup = chiliSetupDataHolder.get(chiliId);
            if (setup != null) {
                // getChiliService returns any stub already cached for the id, so this put often
                // stores the same stub again.
                port.put(chiliId, getChiliService(ctx,chiliId));
                GenerateApiKey generateApiKey = new GenerateApiKey();
                generateApiKey.setEnvironmentNameOrURL(setup.getEnvironmentName());
                generateApiKey.setUserName(setup.getUserLogin());
                generateApiKey.setPassword(setup.getUserPassword());
                GenerateApiKeyResponse apiKeyResp = port.get(chiliId).generateApiKey(generateApiKey);
                String keyXml = apiKeyResp.getGenerateApiKeyResult();
                Document doc = CHILIXmlUtil.getDomDocument(keyXml);
                // A reply whose succeeded attribute is not exactly "true" throws, with the reply's
                // errorMessage attribute as the message. Unlike waitForCHILITask, case matters
                // here.
                if (!CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "apiKey", "succeeded").equals("true")) {
                    throw new CHILIAPIException(CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "apiKey", "errorMessage"));
                }
                chiliApiKey.put(chiliId, CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "apiKey", "key"));
            }
        }
        return chiliApiKey.get(chiliId);
    }

    /**
     * method used to get the web service based on the received configuration object
     */
    public static synchronized IChiliStub getChiliService(ChiliSetup setup) throws CHILIAPIException, AxisFault {
        // Returns the stub cached under the setup's object id, or builds one from its URL and
        // caches it. A null setup throws.
        if (setup == null) {
            throw new CHILIAPIException("Cannot load CHILI config.");
        }
        
        if (port.containsKey(setup.getObjectID()))
            return port.get(setup.getObjectID());
        IChiliStub chiliStub = ChiliStubFactory.createChiliStub(setup.getUrl());
        port.put(setup.getObjectID(), chiliStub);
        
        return chiliStub;
    }

    /**
     * method used to get the web service
     */
    public static synchronized IChiliStub getChiliService(AppContext ctx, String chiliId) throws ServiceException, SQLException, CHILIAPIException, AxisFault {
        // Returns the cached stub for the id. On a miss it loads the setup and caches a new stub
        // from its URL under chiliId, the requested id, even when loadChiliSetup fell back to the
        // default setup.
        if (port.get(chiliId) != null) return port.get(chiliId);
        IChiliStub rValue = null;
        ChiliSetup setup = loadChiliSetup(ctx, chiliId);
        if (setup != null) {
            rValue = ChiliStubFactory.createChiliStub(setup.getUrl());
            // cache the stub for this setup
            port.put(chiliId, rValue);
            return rValue;
        }
        throw new CHILIAPIException("Cannot load CHILI config.");
    }

    /**
     * method used to get the chili share
     */
    public static synchronized String getChiliShare(ChiliSetup setup) throws SQLException, CHILIAPIException {
        // Throws on a null setup, otherwise returns the share cached under the setup's object id.
        if (setup == null) {
            throw new CHILIAPIException("Cannot load CHILI setup.");
        }
        // computeIfAbsent calls setup.getShare() only when nothing is cached for the object id. If
        // getShare returns null, nothing is stored and null is returned.
        return chiliShare.computeIfAbsent(setup.getObjectID(), k -> setup.getShare());
    }

    /**
     * method used to get the chili share
     */
    public static String getChiliShare(AppContext ctx, String chiliId) throws SQLException, CHILIAPIException {
        // The share is cached under the loaded setup's own object id, which may differ from
        // chiliId when loading fell back to the default setup.
        ChiliSetup setup = loadChiliSetup(ctx, chiliId);
        return getChiliShare(setup);
    }

    /**
     * method used to get the chili share extention path per CHILI workspace
     */
    public static String getExtendedChiliShare(AppContext ctx, String chiliId) throws SQLException, CHILIAPIException {
        // Joins the share root and the setup's environment name with a backslash, creating that
        // folder if it is missing. Example: root R and environment E give R\E. When either part
        // has no value, it returns null without touching the disk.
        String chiliShareExtPath = null;
        String chiliShareRoot = getChiliShare(ctx, chiliId);
        // The setup is loaded a second time here, after getChiliShare already loaded it.
        String envName = loadChiliSetup(ctx, chiliId).getEnvironmentName();
        if (StringUtils.checkForValue(chiliShareRoot) && StringUtils.checkForValue(envName)) {
            chiliShareExtPath = chiliShareRoot + "\\" + envName;

            File chiliShareExtDir = new File(chiliShareExtPath);
            if (!chiliShareExtDir.exists()) {
                // mkdirs also creates any missing parent folders. A false return is turned into an
                // exception naming the environment.
                if (!chiliShareExtDir.mkdirs()) {
                    throw new CHILIAPIException("Couldn't create custom workspace CHILI share folder for CHILI Workspace: " + envName);
                }
            }
        }
        return chiliShareExtPath;
    }

    /**
     * method used to get the thumbnail profile id
     */
    private static synchronized String getChiliThumbnailProfile(AppContext ctx, String chiliId) throws SQLException, RemoteException,
            CHILIAPIException, ServiceException {
        // Returns the cached thumbnail profile id. On a miss it looks up WCRThumb, creating it
        // from a default CHILI_ImageConversionProfile when absent. A null result is stored and
        // then throws, and the next call treats that stored null as a miss.
        if (chiliThumbProfileId.get(chiliId) == null) {
            CHILI_ImageConversionProfile defProfile = new CHILI_ImageConversionProfile();
            chiliThumbProfileId.put(chiliId, getImgConvProfileIDByName(ctx,chiliId,"WCRThumb",defProfile));
            if (chiliThumbProfileId.get(chiliId) == null) {
                throw new CHILIAPIException("Invalid thumbnail profile name: WCRThumb");
            }
        }
        return chiliThumbProfileId.get(chiliId);
    }

    /**
     * method used to get the PDF Export Settings xml
     */
    private static String getChiliPDFExportSettingsXML(AppContext ctx, String chiliId, String name) throws SQLException, RemoteException, CHILIAPIException,
            ServiceException {
        // Confirms the named PdfExportSettings exists by reading an item id from the reply. An
        // unknown name throws, and a known one returns the reply XML unchanged for createCHILIPDF
        // to send.
        ResourceItemGetByName resourceItemGetByName = new ResourceItemGetByName();
        resourceItemGetByName.setApiKey(getChiliApiKey(ctx,chiliId));
        resourceItemGetByName.setResourceName("PdfExportSettings");
        resourceItemGetByName.setItemName(name);
        ResourceItemGetByNameResponse pdfSettingsResponse = getChiliService(ctx, chiliId).resourceItemGetByName(resourceItemGetByName);
        String resourceXml = pdfSettingsResponse.getResourceItemGetByNameResult();
        Document doc = CHILIXmlUtil.getDomDocument(resourceXml);
        String resourceId = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "item", "id");
        if (resourceId == null) {
            throw new CHILIAPIException("Invalid PDF Export Settings name: " + name);
        }
        return resourceXml;
    }

    /**
     * method used to load the configuration object based on the received id.
     */
    public static ChiliSetup loadChiliSetup(AppContext ctx, String setupId) throws SQLException, CHILIAPIException {
        // Loads the setup record for the id into a new ChiliSetup. When nothing loads, any id
        // other than the default id gets the default setup through getDefaultChiliSetup, which
        // caches it or throws. The default id itself yields null, which also ends the recursion
        // from getDefaultChiliSetup.
        ChiliSetupDB setupDB = new ChiliSetupDB();
        ChiliSetup object = new ChiliSetup();
        boolean ret = setupDB.load(ctx,setupId,object);

        if (ret)
            return object;
        else if (!"00001_0000000001".equals(setupId))
            return getDefaultChiliSetup(ctx);
        else
            return null;
    }

    /**
     * Reads the setup cache without loading anything. Any id that fails IdGenerator.isIDFormat is
     * replaced by the default id. It returns null for ids not yet cached by getChiliApiKey or
     * getDefaultChiliSetup, and again after invalidateEnvironment.
     */
    public static synchronized ChiliSetup getChiliSetupWithoutLoading(String setupId) throws SQLException, CHILIAPIException {
        if (!IdGenerator.isIDFormat(setupId))
            setupId = "00001_0000000001";

        return chiliSetupDataHolder.get(setupId);
    }

    /**
     * Returns the default CHILI Setup object
     */
    private static synchronized ChiliSetup getDefaultChiliSetup(AppContext ctx)
            throws SQLException, CHILIAPIException {
        
        // Loads the default setup once and then serves it from chiliSetupDataHolder until
        // invalidateEnvironment replaces the map. A failed load throws instead of caching null.
        if (chiliSetupDataHolder.get("00001_0000000001") == null) {
            ChiliSetup object = loadChiliSetup(ctx,"00001_0000000001");

            if (object == null) {
                throw new CHILIAPIException("Cannot load ChiliSetup.");
            }
            else {
                chiliSetupDataHolder.put("00001_0000000001",object);
            }
        }

        return chiliSetupDataHolder.get("00001_0000000001");
    }

    /**
     * Returns the document's variable definitions as unparsed XML.
     */
    public static String getChiliVariablesXml(AppContext ctx, String chiliId, String docVersionCHILIId)
            throws SQLException, CHILIAPIException, RemoteException, ServiceException {
        DocumentGetVariableDefinitions documentGetVariableDefinitions = new DocumentGetVariableDefinitions();
        documentGetVariableDefinitions.setApiKey(getChiliApiKey(ctx,chiliId));
        documentGetVariableDefinitions.setItemID(docVersionCHILIId);
        DocumentGetVariableDefinitionsResponse documentGetVariableDefinitionsResponse =
                getChiliService(ctx,chiliId).documentGetVariableDefinitions(documentGetVariableDefinitions);
        String definitionsXml = documentGetVariableDefinitionsResponse.getDocumentGetVariableDefinitionsResult();
        return definitionsXml;
    }

    /**
     * The folder resource specified by resourcename and relative path will be deleted from the server.
     */
    public static void deleteFolderResource(AppContext ctx, String chiliId, String resourceType, String id) throws RemoteException,
            CHILIAPIException, ServiceException, SQLException {
        // Deletes a folder of the given resource type, using id as the folder's relative path.
        ResourceFolderDelete resourceFolderDelete = new ResourceFolderDelete();
        resourceFolderDelete.setApiKey(getChiliApiKey(ctx,chiliId));
        resourceFolderDelete.setResourceName(resourceType);
        resourceFolderDelete.setRelativePath(id);
        getChiliService(ctx,chiliId).resourceFolderDelete(resourceFolderDelete);
    }

    /**
     * Returns the XML listing the assets the document uses, without parsing.
     */
    public static String getUsedAssetsXml(AppContext ctx, String chiliId, String docVersionCHILIId)
            throws SQLException, CHILIAPIException, RemoteException, ServiceException {
        DocumentGetUsedAssets documentGetUsedAssets = new DocumentGetUsedAssets();
        documentGetUsedAssets.setApiKey(getChiliApiKey(ctx,chiliId));
        documentGetUsedAssets.setItemID(docVersionCHILIId);
        DocumentGetUsedAssetsResponse documentGetUsedAssetsResponse = getChiliService(ctx,chiliId).documentGetUsedAssets(documentGetUsedAssets);
        String definitionsXml = documentGetUsedAssetsResponse.getDocumentGetUsedAssetsResult();
        return definitionsXml;
    }

    /**
     * Uploads encodedString as the file data of a new Assets item named newName in folder, with no
     * XML. It returns the server's unparsed reply for the added item.
     */
    public static String getNewResourceXML(AppContext ctx, String chiliId, String newName, String folder, String encodedString)
            throws SQLException, CHILIAPIException, RemoteException, ServiceException {
        ResourceItemAdd resourceItemAdd = new ResourceItemAdd();
        resourceItemAdd.setApiKey(getChiliApiKey(ctx,chiliId));
        resourceItemAdd.setResourceName("Assets");
        resourceItemAdd.setNewName(newName);
        resourceItemAdd.setFolderPath(folder);
        resourceItemAdd.setXml(null);
        resourceItemAdd.setFileData(encodedString);
        ResourceItemAddResponse addasset = getChiliService(ctx,chiliId).resourceItemAdd(resourceItemAdd);
        return addasset.getResourceItemAddResult();
    }
}
