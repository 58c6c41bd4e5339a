/*
 * Puts a stub obtained from ChiliWsLocator behind the ChiliWsApi interface, so callers can set or
 * change the service endpoint address and then call any remote operation without handling the stub
 * lookup themselves. The stub is created lazily and held in mainSoap. _endpoint is shared state
 * that is either pushed into the stub or, when unset, read back from it, so both agree after each
 * successful lookup. Constructors and getMainSoap use the tolerant lookup, which leaves mainSoap
 * null on a ServiceException. The remote operations use the strict lookup, which turns that
 * failure into an IllegalStateException, and each forwards its arguments in order and returns the
 * stub's String result unchanged.
 */
package com.dorviza.chiliapi;

public class ChiliWsApiProxy implements com.dorviza.chiliapi.ChiliWsApi {
    /**
     * Address last given to a constructor or setEndpoint, or else read from the stub by a
     * successful lookup. It stays null when no address was passed and no stub has been obtained
     * yet, so getEndpoint can return null.
     */
    private String _endpoint = null;
    /**
     * Cached stub, null until a lookup yields one. The delegating methods test it on each call and
     * run the lookup only while it is null, so an instance built while the service lookup failed
     * can still get a stub on a later call.
     */
    private com.dorviza.chiliapi.ChiliWsApi mainSoap = null;
    
    /**
     * Runs the tolerant lookup at once. On a ServiceException the object is still built with both
     * fields null, and the lookup is tried again on first use.
     */
    public ChiliWsApiProxy() {
        _tryInitMainSoapProxy();
    }
    
    /**
     * The address is stored before the lookup so that _initMainSoapProxy sees a non-null _endpoint
     * and writes it into the stub instead of replacing it with the stub's own address. Passing
     * null gives the same result as the no-argument constructor.
     */
    public ChiliWsApiProxy(String endpoint) {
        _endpoint = endpoint;
        _tryInitMainSoapProxy();
    }
    
    /**
     * Builds a new locator and asks it for the stub each time it runs, replacing any earlier
     * mainSoap. The endpoint rule is one-way per call: a non-null _endpoint is set on the stub,
     * and a null one is filled from the stub's address property. So after a lookup that returns a
     * stub, getEndpoint reports the address the stub will use.
     */
    private void _initMainSoapProxy() {
        try {
            // The result is cast to javax.xml.rpc.Stub below to reach the standard JAX-RPC
            // endpoint address property. A result that does not implement Stub would throw
            // ClassCastException there.
            mainSoap = (new com.dorviza.chiliapi.ChiliWsLocator()).getmainSoap();
            // If the locator returns null, both the property write and the read are skipped:
            // mainSoap stays null and _endpoint keeps its value.
            if (mainSoap != null) {
                // Example: with _endpoint set to address A, the stub is pointed at A. With
                // _endpoint null, _endpoint becomes whatever address the stub was generated with.
                if (_endpoint != null)
                    ((javax.xml.rpc.Stub)mainSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
                else
                    _endpoint = (String)((javax.xml.rpc.Stub)mainSoap)._getProperty("javax.xml.rpc.service.endpoint.address");
            }
            
        }
        catch (javax.xml.rpc.ServiceException serviceException) {
            // Wraps the checked ServiceException, which is not a RemoteException, so the
            // delegating methods can let it escape without declaring it. The cause is kept so
            // _tryInitMainSoapProxy can recognise this failure.
            throw new IllegalStateException("mainSoap lookup failed", serviceException);
        }
    }
    
    /**
     * As _initMainSoapProxy, but a failed lookup (an IllegalStateException caused by a
     * ServiceException) is swallowed and leaves mainSoap as it was; any other is rethrown.
     */
    private void _tryInitMainSoapProxy() {
        // Callers of this variant must expect mainSoap to be null afterwards. The constructors
        // accept that, and getMainSoap passes the null on to its caller.
        try {
            _initMainSoapProxy();
        }
        catch (IllegalStateException e) { if (!(e.getCause() instanceof javax.xml.rpc.ServiceException)) throw e; }
    }
    
    /**
     * Returns the stored field, not a fresh read from the stub. Changes made directly on the stub
     * through getMainSoap are not reflected here.
     */
    public String getEndpoint() {
        return _endpoint;
    }
    
    /**
     * When no stub exists yet, only the field changes, and the next lookup applies it because it
     * writes any non-null _endpoint into the new stub. Example: the constructor's lookup fails,
     * setEndpoint(A) is called, then an operation runs; the strict lookup creates the stub and
     * sets its address to A.
     */
    public void setEndpoint(String endpoint) {
        _endpoint = endpoint;
        // With a stub present the address is written immediately, so every later remote call
        // through this proxy goes to the new address.
        if (mainSoap != null)
            ((javax.xml.rpc.Stub)mainSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        
    }
    
    /**
     * Unlike the delegating methods, this retries with the tolerant lookup and returns null
     * instead of throwing when the lookup fails. The object returned is the same instance the
     * delegates use, so properties set on it affect later calls through this proxy.
     */
    public com.dorviza.chiliapi.ChiliWsApi getMainSoap() {
        if (mainSoap == null)
            _tryInitMainSoapProxy();
        return mainSoap;
    }
    
    /**
     * Every remote operation below follows the same steps. It runs the strict lookup only while no
     * stub is cached, then makes exactly one remote call. A lookup failure surfaces as
     * IllegalStateException and a remote failure as RemoteException, with no retry and no change
     * to the returned string.
     */
    public String serverSaveSettings(String apiKey, String xml) throws java.rmi.RemoteException{
        // After the first successful lookup this test is false, so later calls reuse the cached
        // stub without contacting the locator again.
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.serverSaveSettings(apiKey, xml);
    }
    
    /**
     * name and xml are adjacent Strings, so a swap at the call site still compiles; they reach the
     * stub in the order name, then xml.
     */
    public String serverSaveSystemInfoXML(String apiKey, String name, String xml) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.serverSaveSystemInfoXML(apiKey, name, xml);
    }
    
    /**
     * Three directory Strings are forwarded by position: user, then user group, then document.
     * Passing them in another order compiles and goes out unchanged.
     */
    public String setAssetDirectories(String apiKey, String userAssetDirectory, String userGroupAssetDirectory, String documentAssetDirectory) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.setAssetDirectories(apiKey, userAssetDirectory, userGroupAssetDirectory, documentAssetDirectory);
    }
    
    /**
     * The flag is a primitive boolean, so there is no null case to handle before the call.
     */
    public String setAutomaticPreviewGeneration(String apiKey, boolean createPreviews) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.setAutomaticPreviewGeneration(apiKey, createPreviews);
    }
    
    /**
     * Same shape as setAutomaticPreviewGeneration: the key plus one primitive flag, forwarded as
     * given.
     */
    public String setContentAdministration(String apiKey, boolean allowContentAdministration) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.setContentAdministration(apiKey, allowContentAdministration);
    }
    
    /**
     * languageIdOrName is passed through as given; nothing here checks whether it is an id or a
     * name.
     */
    public String setUserLanguage(String apiKey, String languageIdOrName, boolean ignoreWorkSpaceLanguage) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.setUserLanguage(apiKey, languageIdOrName, ignoreWorkSpaceLanguage);
    }
    
    /**
     * environmentName is forwarded as is. This proxy keeps no record of the chosen environment, so
     * later calls carry no extra state from it.
     */
    public String setWorkingEnvironment(String apiKey, String environmentName) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.setWorkingEnvironment(apiKey, environmentName);
    }
    
    /**
     * One primitive flag after the key, as in setContentAdministration.
     */
    public String setWorkspaceAdministration(String apiKey, boolean allowWorkspaceAdministration) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.setWorkspaceAdministration(apiKey, allowWorkspaceAdministration);
    }
    
    /**
     * Takes only the key; the list comes back as the stub's raw String, with no parsing here.
     */
    public String spellCheckDictionariesGetSystemList(String apiKey) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.spellCheckDictionariesGetSystemList(apiKey);
    }
    
    /**
     * dicFileOrData and affFileOrData are adjacent Strings and must be passed in that order,
     * because the proxy forwards them by position.
     */
    public String spellCheckDictionaryAdd(String apiKey, String name, String dicFileOrData, String affFileOrData) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.spellCheckDictionaryAdd(apiKey, name, dicFileOrData, affFileOrData);
    }
    
    /**
     * name comes before systemDictName; both are Strings, so a swap compiles silently.
     */
    public String spellCheckDictionaryAddFromSystem(String apiKey, String name, String systemDictName) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.spellCheckDictionaryAddFromSystem(apiKey, name, systemDictName);
    }
    
    /**
     * itemID, fileType and fileOrData are forwarded by position with no check on fileType.
     */
    public String spellCheckDictionaryReplaceFile(String apiKey, String itemID, String fileType, String fileOrData) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.spellCheckDictionaryReplaceFile(apiKey, itemID, fileType, fileOrData);
    }
    
    /**
     * This and the following switchServerFlow methods take the same three Strings in the order
     * key, server ID, flow ID. Code that calls several of them must keep that order in each call.
     */
    public String switchServerFlowGetCheckPoints(String apiKey, String switchServerID, String flowID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.switchServerFlowGetCheckPoints(apiKey, switchServerID, flowID);
    }
    
    /**
     * Same parameter list as switchServerFlowGetCheckPoints; only the remote operation differs.
     */
    public String switchServerFlowGetElementsJobCount(String apiKey, String switchServerID, String flowID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.switchServerFlowGetElementsJobCount(apiKey, switchServerID, flowID);
    }
    
    /**
     * Key, server ID and flow ID are forwarded in that order, as in the neighbouring flow calls.
     */
    public String switchServerFlowGetFullConfig(String apiKey, String switchServerID, String flowID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.switchServerFlowGetFullConfig(apiKey, switchServerID, flowID);
    }
    
    /**
     * Returns the remote String unchanged; any paging or filtering happens outside this proxy.
     */
    public String switchServerFlowGetJobs(String apiKey, String switchServerID, String flowID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.switchServerFlowGetJobs(apiKey, switchServerID, flowID);
    }
    
    /**
     * Same three-String parameter list as the other flow getters.
     */
    public String switchServerFlowGetSubmitPoints(String apiKey, String switchServerID, String flowID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.switchServerFlowGetSubmitPoints(apiKey, switchServerID, flowID);
    }
    
    /**
     * Six Strings go out by position. filePathOrData comes before fileName, and both are passed
     * through without inspection.
     */
    public String switchServerFlowSubmitFileToFolder(String apiKey, String switchServerID, String flowID, String elementID, String filePathOrData, String fileName) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.switchServerFlowSubmitFileToFolder(apiKey, switchServerID, flowID, elementID, filePathOrData, fileName);
    }
    
    /**
     * Same leading six arguments as switchServerFlowSubmitFileToFolder, with metaXML added last.
     */
    public String switchServerFlowSubmitFileToSubmitPoint(String apiKey, String switchServerID, String flowID, String elementID, String filePathOrData, String fileName, String metaXML) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.switchServerFlowSubmitFileToSubmitPoint(apiKey, switchServerID, flowID, elementID, filePathOrData, fileName, metaXML);
    }
    
    /**
     * Takes only the key and the server ID, without the flow ID the flow calls need.
     */
    public String switchServerGetFlowList(String apiKey, String switchServerID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.switchServerGetFlowList(apiKey, switchServerID);
    }
    
    /**
     * The credentials are ordinary String arguments passed straight to the stub; the proxy neither
     * stores nor alters them.
     */
    public String switchServerTestConnection(String apiKey, String url, String userName, String userPW, String oemKey) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.switchServerTestConnection(apiKey, url, userName, userPW, oemKey);
    }
    
    /**
     * Takes the key and one task ID, like the other single-task calls below.
     */
    public String taskGetEditorCliLog(String apiKey, String taskID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.taskGetEditorCliLog(apiKey, taskID);
    }
    
    /**
     * Same parameter list as taskGetEditorCliLog, so the method name alone selects the remote
     * operation.
     */
    public String taskGetStatus(String apiKey, String taskID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.taskGetStatus(apiKey, taskID);
    }
    
    /**
     * Same parameters as taskGetStatus; the method chosen decides which remote operation runs.
     */
    public String taskGetStatusAndRemoveIfCompleted(String apiKey, String taskID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.taskGetStatusAndRemoveIfCompleted(apiKey, taskID);
    }
    
    /**
     * Key plus task ID, forwarded unchanged.
     */
    public String taskRemoveFromLog(String apiKey, String taskID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.taskRemoveFromLog(apiKey, taskID);
    }
    
    /**
     * The three primitive flags are positional: running, then waiting, then finished. Passing true
     * for all three forwards all three as true.
     */
    public String tasksGetList(String apiKey, boolean includeRunningTasks, boolean includeWaitingTasks, boolean includeFinishedTasks) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.tasksGetList(apiKey, includeRunningTasks, includeWaitingTasks, includeFinishedTasks);
    }
    
    /**
     * Takes only the key.
     */
    public String tasksGetQueueOverview(String apiKey) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.tasksGetQueueOverview(apiKey);
    }
    
    /**
     * taskXML is forwarded as a raw String; no XML is built or checked here.
     */
    public String tasksGetStatusses(String apiKey, String taskXML) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.tasksGetStatusses(apiKey, taskXML);
    }
    
    /**
     * url, fileName and fileData are three adjacent Strings forwarded in that order.
     */
    public String uploadExternalAsset(String apiKey, String url, String fileName, String fileData) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.uploadExternalAsset(apiKey, url, fileName, fileData);
    }
    
    /**
     * arguments is a single String passed through unchanged, as are the server and call IDs before
     * it.
     */
    public String xinetExecutePortalDICall(String apiKey, String xinetServerID, String callID, String arguments) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.xinetExecutePortalDICall(apiKey, xinetServerID, callID, arguments);
    }
    
    /**
     * The user name and password go to the stub as given; this proxy keeps no copy of them.
     */
    public String xinetSetCurrentCredentials(String apiKey, String userName, String userPW) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.xinetSetCurrentCredentials(apiKey, userName, userPW);
    }
    
    /**
     * Same credential handling as xinetTestConnection's neighbours: plain Strings forwarded by
     * position after the url.
     */
    public String xinetTestConnection(String apiKey, String url, String userName, String userPW) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.xinetTestConnection(apiKey, url, userName, userPW);
    }
    
    /**
     * The url is forwarded untouched; nothing here fetches or validates it.
     */
    public String adsGetFromURL(String apiKey, String url) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.adsGetFromURL(apiKey, url);
    }
    
    /**
     * Takes only the key.
     */
    public String apiKeyGetCurrentSettings(String apiKey) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.apiKeyGetCurrentSettings(apiKey);
    }
    
    /**
     * Like every delegate, the first call may trigger the lookup before the remote call is made.
     */
    public String apiKeyKeepAlive(String apiKey) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.apiKeyKeepAlive(apiKey);
    }
    
    /**
     * Key plus asset ID, forwarded unchanged.
     */
    public String assetGetImageInfo(String apiKey, String assetID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.assetGetImageInfo(apiKey, assetID);
    }
    
    /**
     * The barcode type ID comes before the text; both are Strings, so order matters at the call
     * site.
     */
    public String barcodeCreate(String apiKey, String barcodeTypeID, String barcodeText) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.barcodeCreate(apiKey, barcodeTypeID, barcodeText);
    }
    
    /**
     * Extends barcodeCreate with three colour Strings in the order background, bar, text.
     */
    public String barcodeCreateColored(String apiKey, String barcodeTypeID, String barcodeText, String backColor, String barColor, String textColor) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.barcodeCreateColored(apiKey, barcodeTypeID, barcodeText, backColor, barColor, textColor);
    }
    
    /**
     * xmlData comes before fileName, both passed through as given.
     */
    public String csvFileCreate(String apiKey, String xmlData, String fileName) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.csvFileCreate(apiKey, xmlData, fileName);
    }
    
    /**
     * dataSourceID, fileName and fileOrData are forwarded by position after the key.
     */
    public String dataSourceAddSampleFile(String apiKey, String dataSourceID, String fileName, String fileOrData) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.dataSourceAddSampleFile(apiKey, dataSourceID, fileName, fileOrData);
    }
    
    /**
     * Same leading arguments as dataSourceAddSampleFile, without the file content.
     */
    public String dataSourceDeleteSampleFile(String apiKey, String dataSourceID, String fileName) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.dataSourceDeleteSampleFile(apiKey, dataSourceID, fileName);
    }
    
    /**
     * Takes the key and data source ID only.
     */
    public String dataSourceDownloadSpreadsheets(String apiKey, String dataSourceID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.dataSourceDownloadSpreadsheets(apiKey, dataSourceID);
    }
    
    /**
     * Six Strings forwarded in order; urlType and query pass through without any check here.
     */
    public String dataSourceDownloadURL(String apiKey, String dataSourceID, String urlType, String query, String forDocumentID, String editorQueryString) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.dataSourceDownloadURL(apiKey, dataSourceID, urlType, query, forDocumentID, editorQueryString);
    }
    
    /**
     * fileDataOrPath and fileExtension follow the data source ID, forwarded as is.
     */
    public String dataSourceFileGetXML(String apiKey, String dataSourceID, String fileDataOrPath, String fileExtension) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.dataSourceFileGetXML(apiKey, dataSourceID, fileDataOrPath, fileExtension);
    }
    
    /**
     * Key plus data source ID.
     */
    public String dataSourceListSampleFiles(String apiKey, String dataSourceID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.dataSourceListSampleFiles(apiKey, dataSourceID);
    }
    
    /**
     * Same two-argument shape as dataSourceListSampleFiles.
     */
    public String dataSourceSalesForceGetXML(String apiKey, String dataSourceID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.dataSourceSalesForceGetXML(apiKey, dataSourceID);
    }
    
    /**
     * spreadsheetID is added after the data source ID.
     */
    public String dataSourceSpreadsheetGetXML(String apiKey, String dataSourceID, String spreadsheetID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.dataSourceSpreadsheetGetXML(apiKey, dataSourceID, spreadsheetID);
    }
    
    /**
     * fromItemID precedes toItemID; both are Strings, so swapping them compiles and is forwarded
     * as written.
     */
    public String documentCopyAnnotations(String apiKey, String fromItemID, String toItemID, boolean replaceExistingAnnotations) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentCopyAnnotations(apiKey, fromItemID, toItemID, replaceExistingAnnotations);
    }
    
    /**
     * Same from/to/flag layout as documentCopyAnnotations.
     */
    public String documentCopyDocumentEventActions(String apiKey, String fromItemID, String toItemID, boolean replaceExistingActions) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentCopyDocumentEventActions(apiKey, fromItemID, toItemID, replaceExistingActions);
    }
    
    /**
     * Same from/to/flag layout; the primitive flag is sent as given.
     */
    public String documentCopyVariableDefinitions(String apiKey, String fromItemID, String toItemID, boolean replaceExistingVariables) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentCopyVariableDefinitions(apiKey, fromItemID, toItemID, replaceExistingVariables);
    }
    
    /**
     * The document name, folder path and template ID are forwarded by position.
     */
    public String documentCreateFromBlankDocTemplate(String apiKey, String documentName, String folderPath, String blankDocTemplateID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentCreateFromBlankDocTemplate(apiKey, documentName, folderPath, blankDocTemplateID);
    }
    
    /**
     * Six Strings in order; the two location arguments come last and are easy to transpose.
     */
    public String documentCreateFromChiliPackage(String apiKey, String documentName, String folderPath, String packagePathOrData, String newAssetLocation, String newFontLocation) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentCreateFromChiliPackage(apiKey, documentName, folderPath, packagePathOrData, newAssetLocation, newFontLocation);
    }
    
    /**
     * The PDF source precedes the background asset location.
     */
    public String documentCreateFromPDF(String apiKey, String documentName, String folderPath, String pdfPathOrData, String backgroundAssetLocation) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentCreateFromPDF(apiKey, documentName, folderPath, pdfPathOrData, backgroundAssetLocation);
    }
    
    /**
     * taskPriority is an int forwarded with no range check here, so any value, including a
     * negative one, reaches the stub.
     */
    public String documentCreateImages(String apiKey, String itemID, String settingsXML, String imageConversionProfileID, int taskPriority) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentCreateImages(apiKey, itemID, settingsXML, imageConversionProfileID, taskPriority);
    }
    
    /**
     * Key, item ID and priority; the int is forwarded unchanged.
     */
    public String documentCreatePackage(String apiKey, String itemID, int taskPriority) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentCreatePackage(apiKey, itemID, taskPriority);
    }
    
    /**
     * settingsXML sits between the item ID and the priority.
     */
    public String documentCreatePDF(String apiKey, String itemID, String settingsXML, int taskPriority) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentCreatePDF(apiKey, itemID, settingsXML, taskPriority);
    }
    
    /**
     * The Temp variants take docXML right after itemID; here nothing else follows but the
     * priority.
     */
    public String documentCreateTempFolding(String apiKey, String itemID, String docXML, int taskPriority) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentCreateTempFolding(apiKey, itemID, docXML, taskPriority);
    }
    
    /**
     * Same as documentCreateImages with docXML inserted after itemID.
     */
    public String documentCreateTempImages(String apiKey, String itemID, String docXML, String settingsXML, String imageConversionProfileID, int taskPriority) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentCreateTempImages(apiKey, itemID, docXML, settingsXML, imageConversionProfileID, taskPriority);
    }
    
    /**
     * Same as documentCreatePackage with docXML inserted after itemID.
     */
    public String documentCreateTempPackage(String apiKey, String itemID, String docXML, int taskPriority) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentCreateTempPackage(apiKey, itemID, docXML, taskPriority);
    }
    
    /**
     * Same as documentCreatePDF with docXML inserted after itemID.
     */
    public String documentCreateTempPDF(String apiKey, String itemID, String docXML, String settingsXML, int taskPriority) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentCreateTempPDF(apiKey, itemID, docXML, settingsXML, taskPriority);
    }
    
    /**
     * Key plus item ID, the common shape of the document getters that follow.
     */
    public String documentGetAnnotations(String apiKey, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentGetAnnotations(apiKey, itemID);
    }
    
    /**
     * The three ID Strings after the item ID are positional: view type, view preferences ID,
     * constraint ID.
     */
    public String documentGetDefaultSettings(String apiKey, String itemID, String viewType, String viewPrefsID, String constraintID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentGetDefaultSettings(apiKey, itemID, viewType, viewPrefsID, constraintID);
    }
    
    /**
     * Key plus item ID.
     */
    public String documentGetDocumentEventActions(String apiKey, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentGetDocumentEventActions(apiKey, itemID);
    }
    
    /**
     * Five Strings and two primitive flags; the flags are forwarded in the order viewerOnly,
     * forAnonymousUser.
     */
    public String documentGetEditorURL(String apiKey, String itemID, String workSpaceID, String viewPrefsID, String constraintsID, boolean viewerOnly, boolean forAnonymousUser) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentGetEditorURL(apiKey, itemID, workSpaceID, viewPrefsID, constraintsID, viewerOnly, forAnonymousUser);
    }
    
    /**
     * Same parameter list as documentGetEditorURL, so only the method chosen differs.
     */
    public String documentGetHtmlEditorURL(String apiKey, String itemID, String workSpaceID, String viewPrefsID, String constraintsID, boolean viewerOnly, boolean forAnonymousUser) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentGetHtmlEditorURL(apiKey, itemID, workSpaceID, viewPrefsID, constraintsID, viewerOnly, forAnonymousUser);
    }
    
    /**
     * modXML is the last argument and is forwarded as a raw String.
     */
    public String documentGetFoldingViewerURL(String apiKey, String itemID, String foldingSettingsID, String modXML) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentGetFoldingViewerURL(apiKey, itemID, foldingSettingsID, modXML);
    }
    
    /**
     * The primitive flag extended is forwarded as given.
     */
    public String documentGetInfo(String apiKey, String itemID, boolean extended) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentGetInfo(apiKey, itemID, extended);
    }
    
    /**
     * Key plus item ID.
     */
    public String documentGetIpadXML(String apiKey, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentGetIpadXML(apiKey, itemID);
    }
    
    /**
     * Same two-argument shape as the neighbouring getters.
     */
    public String documentGetPlacedAdsAndEdit(String apiKey, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentGetPlacedAdsAndEdit(apiKey, itemID);
    }
    
    /**
     * Key plus item ID, result returned unchanged.
     */
    public String documentGetPreflightResults(String apiKey, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentGetPreflightResults(apiKey, itemID);
    }
    
    /**
     * Key plus item ID.
     */
    public String documentGetUsedAssets(String apiKey, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentGetUsedAssets(apiKey, itemID);
    }
    
    /**
     * Key plus item ID; its setter counterpart is documentSetVariableDefinitions.
     */
    public String documentGetVariableDefinitions(String apiKey, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentGetVariableDefinitions(apiKey, itemID);
    }
    
    /**
     * Key plus item ID; its setter counterpart is documentSetVariableValues.
     */
    public String documentGetVariableValues(String apiKey, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentGetVariableValues(apiKey, itemID);
    }
    
    /**
     * The annotation XML comes before the replace flag, matching the layout of the other set
     * calls.
     */
    public String documentSetAnnotations(String apiKey, String itemID, String annotationXML, boolean replaceExistingAnnotations) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentSetAnnotations(apiKey, itemID, annotationXML, replaceExistingAnnotations);
    }
    
    /**
     * Like setAssetDirectories but with documentID inserted after the key, so the directory
     * Strings shift one place right.
     */
    public String documentSetAssetDirectories(String apiKey, String documentID, String userAssetDirectory, String userGroupAssetDirectory, String documentAssetDirectory) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentSetAssetDirectories(apiKey, documentID, userAssetDirectory, userGroupAssetDirectory, documentAssetDirectory);
    }
    
    /**
     * documentID then constraintsID, both forwarded unchanged.
     */
    public String documentSetConstraints(String apiKey, String documentID, String constraintsID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentSetConstraints(apiKey, documentID, constraintsID);
    }
    
    /**
     * Same ID/XML/flag layout as documentSetAnnotations.
     */
    public String documentSetDocumentEventActions(String apiKey, String itemID, String definitionXML, boolean replaceExistingActions) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentSetDocumentEventActions(apiKey, itemID, definitionXML, replaceExistingActions);
    }
    
    /**
     * Same ID/XML/flag layout; the replace flag is last.
     */
    public String documentSetVariableDefinitions(String apiKey, String itemID, String definitionXML, boolean replaceExistingVariables) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentSetVariableDefinitions(apiKey, itemID, definitionXML, replaceExistingVariables);
    }
    
    /**
     * varXML is forwarded as a raw String after the item ID.
     */
    public String documentSetVariableValues(String apiKey, String itemID, String varXML) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.documentSetVariableValues(apiKey, itemID, varXML);
    }
    
    /**
     * The url is passed through unchanged.
     */
    public String downloadURL(String apiKey, String url) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.downloadURL(apiKey, url);
    }
    
    /**
     * Same shape as downloadURL.
     */
    public String editsGetFromURL(String apiKey, String url) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.editsGetFromURL(apiKey, url);
    }
    
    /**
     * Takes the key and the new name.
     */
    public String environmentAdd(String apiKey, String newName) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.environmentAdd(apiKey, newName);
    }
    
    /**
     * The existing name precedes the new name; both are Strings, so order matters at the call
     * site.
     */
    public String environmentCopy(String apiKey, String environmentName, String newName) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.environmentCopy(apiKey, environmentName, newName);
    }
    
    /**
     * Key plus environment name.
     */
    public String environmentDelete(String apiKey, String environmentName) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.environmentDelete(apiKey, environmentName);
    }
    
    /**
     * Takes only the key.
     */
    public String environmentGetColorProfiles(String apiKey) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.environmentGetColorProfiles(apiKey);
    }
    
    /**
     * Takes only the key.
     */
    public String environmentGetCurrent(String apiKey) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.environmentGetCurrent(apiKey);
    }
    
    /**
     * requestedResourceXML is forwarded untouched.
     */
    public String environmentGetDiskUsage(String apiKey, String requestedResourceXML) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.environmentGetDiskUsage(apiKey, requestedResourceXML);
    }
    
    /**
     * Takes no key, so it can be called before generateApiKey has produced one; it still triggers
     * the lookup on first use.
     */
    public String environmentGetLoginSettings(String environmentNameOrURL) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.environmentGetLoginSettings(environmentNameOrURL);
    }
    
    /**
     * Key plus environment name.
     */
    public String environmentGetSettings(String apiKey, String environmentName) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.environmentGetSettings(apiKey, environmentName);
    }
    
    /**
     * Takes only the key.
     */
    public String environmentList(String apiKey) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.environmentList(apiKey);
    }
    
    /**
     * The environment name precedes the settings XML.
     */
    public String environmentSaveSettings(String apiKey, String environmentName, String xml) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.environmentSaveSettings(apiKey, environmentName, xml);
    }
    
    /**
     * Key plus font ID.
     */
    public String fontGetIncludedGlyphs(String apiKey, String fontID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.fontGetIncludedGlyphs(apiKey, fontID);
    }
    
    /**
     * Takes no key, since it is the call that produces one; the credentials are forwarded as plain
     * Strings.
     */
    public String generateApiKey(String environmentNameOrURL, String userName, String password) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.generateApiKey(environmentNameOrURL, userName, password);
    }
    
    /**
     * Same as generateApiKey with settingsXML added last.
     */
    public String generateApiKeyWithSettings(String environmentNameOrURL, String userName, String password, String settingsXML) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.generateApiKeyWithSettings(environmentNameOrURL, userName, password, settingsXML);
    }
    
    /**
     * Takes no arguments; the result String is returned as received.
     */
    public String getServerDate() throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.getServerDate();
    }
    
    /**
     * Key plus item ID.
     */
    public String healthCheckExecute(String apiKey, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.healthCheckExecute(apiKey, itemID);
    }
    
    /**
     * The icon name precedes pathOrData.
     */
    public String iconSetAddIcon(String apiKey, String itemID, String iconName, String pathOrData) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.iconSetAddIcon(apiKey, itemID, iconName, pathOrData);
    }
    
    /**
     * Same leading arguments as iconSetAddIcon, without the content.
     */
    public String iconSetDeleteIcon(String apiKey, String itemID, String iconName) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.iconSetDeleteIcon(apiKey, itemID, iconName);
    }
    
    /**
     * The primitive flag allIcons follows the item ID.
     */
    public String iconSetGetIcons(String apiKey, String itemID, boolean allIcons) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.iconSetGetIcons(apiKey, itemID, allIcons);
    }
    
    /**
     * Takes only the key.
     */
    public String interfaceGetInitialSettings(String apiKey) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.interfaceGetInitialSettings(apiKey);
    }
    
    /**
     * languageID precedes overrideBasedOn.
     */
    public String languageGetCombinedStrings(String apiKey, String languageID, String overrideBasedOn) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.languageGetCombinedStrings(apiKey, languageID, overrideBasedOn);
    }
    
    /**
     * Key plus language ID.
     */
    public String languageGetCsvURL(String apiKey, String languageID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.languageGetCsvURL(apiKey, languageID);
    }
    
    /**
     * Same shape as languageGetCsvURL.
     */
    public String languageGetUnicodeTextURL(String apiKey, String languageID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.languageGetUnicodeTextURL(apiKey, languageID);
    }
    
    /**
     * filePathOrData follows the language ID.
     */
    public String languageImportCsv(String apiKey, String languageID, String filePathOrData) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.languageImportCsv(apiKey, languageID, filePathOrData);
    }
    
    /**
     * Same shape as languageImportCsv.
     */
    public String languageImportUnicodeText(String apiKey, String languageID, String filePathOrData) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.languageImportUnicodeText(apiKey, languageID, filePathOrData);
    }
    
    /**
     * stringXML is forwarded as a raw String.
     */
    public String languageSaveStrings(String apiKey, String languageID, String stringXML) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.languageSaveStrings(apiKey, languageID, stringXML);
    }
    
    /**
     * The primitive flag is forwarded as given.
     */
    public String languagesGetList(String apiKey, boolean includeSystemLanguages) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.languagesGetList(apiKey, includeSystemLanguages);
    }
    
    /**
     * The feed ID precedes deviceInfoXML.
     */
    public String mobileFeedGetDocumentList(String apiKey, String feedID, String deviceInfoXML) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.mobileFeedGetDocumentList(apiKey, feedID, deviceInfoXML);
    }
    
    /**
     * documentID is the last of four Strings, after deviceInfoXML.
     */
    public String mobileFeedGetDocumentXML(String apiKey, String feedID, String deviceInfoXML, String documentID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.mobileFeedGetDocumentXML(apiKey, feedID, deviceInfoXML, documentID);
    }
    
    /**
     * Takes only the key.
     */
    public String profilingClearSnapshot(String apiKey) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.profilingClearSnapshot(apiKey);
    }
    
    /**
     * fileName precedes the primitive clear flag.
     */
    public String profilingSaveSnapshot(String apiKey, String fileName, boolean clear) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.profilingSaveSnapshot(apiKey, fileName, clear);
    }
    
    /**
     * Three Strings after the key, in the order resource name, new name, parent path.
     */
    public String resourceFolderAdd(String apiKey, String resourceName, String newName, String parentPath) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceFolderAdd(apiKey, resourceName, newName, parentPath);
    }
    
    /**
     * The old folder path precedes the new one; the subfolder flag comes last.
     */
    public String resourceFolderCopy(String apiKey, String resourceName, String folderPath, String newFolderPath, boolean includeSubFolders) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceFolderCopy(apiKey, resourceName, folderPath, newFolderPath, includeSubFolders);
    }
    
    /**
     * Key, resource name, then the relative path.
     */
    public String resourceFolderDelete(String apiKey, String resourceName, String relativePath) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceFolderDelete(apiKey, resourceName, relativePath);
    }
    
    /**
     * Same path order as resourceFolderCopy, without the flag.
     */
    public String resourceFolderMove(String apiKey, String resourceName, String folderPath, String newFolderPath) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceFolderMove(apiKey, resourceName, folderPath, newFolderPath);
    }
    
    /**
     * Key plus resource name.
     */
    public String resourceGetHistory(String apiKey, String resourceName) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceGetHistory(apiKey, resourceName);
    }
    
    /**
     * The two primitive flags are positional: subdirectories first, then files.
     */
    public String resourceGetTree(String apiKey, String resourceName, String parentFolder, boolean includeSubDirectories, boolean includeFiles) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceGetTree(apiKey, resourceName, parentFolder, includeSubDirectories, includeFiles);
    }
    
    /**
     * numLevels is an int forwarded with no range check, so zero or negative values go to the stub
     * as is.
     */
    public String resourceGetTreeLevel(String apiKey, String resourceName, String parentFolder, int numLevels) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceGetTreeLevel(apiKey, resourceName, parentFolder, numLevels);
    }
    
    /**
     * xml precedes fileData; both are Strings, so the order matters at the call site.
     */
    public String resourceItemAdd(String apiKey, String resourceName, String newName, String folderPath, String xml, String fileData) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemAdd(apiKey, resourceName, newName, folderPath, xml, fileData);
    }
    
    /**
     * Eleven arguments forwarded by position, with many adjacent Strings such as url, login and
     * pw; a swap compiles and is sent unchanged.
     */
    public String resourceItemAddFromURL(String apiKey, String resourceName, String newName, String folderPath, String url, String login, String pw, boolean reuseExisting, String previewFileURL, String previewExtension, boolean isPermanentPreview) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemAddFromURL(apiKey, resourceName, newName, folderPath, url, login, pw, reuseExisting, previewFileURL, previewExtension, isPermanentPreview);
    }
    
    /**
     * Same eleven arguments as resourceItemAddFromURL, with modificationDate added as a twelfth
     * String.
     */
    public String resourceItemAddFromURLWithModificationDate(String apiKey, String resourceName, String newName, String folderPath, String url, String login, String pw, boolean reuseExisting, String previewFileURL, String previewExtension, boolean isPermanentPreview, String modificationDate) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemAddFromURLWithModificationDate(apiKey, resourceName, newName, folderPath, url, login, pw, reuseExisting, previewFileURL, previewExtension, isPermanentPreview, modificationDate);
    }
    
    /**
     * The preview data precedes its extension, then the permanence flag.
     */
    public String resourceItemAddPreviewOverride(String apiKey, String resourceName, String itemID, String previewFileData, String previewExtension, boolean isPermanentPreview) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemAddPreviewOverride(apiKey, resourceName, itemID, previewFileData, previewExtension, isPermanentPreview);
    }
    
    /**
     * Extends resourceItemAdd with the three preview arguments in the same order as
     * resourceItemAddPreviewOverride.
     */
    public String resourceItemAddWithPreview(String apiKey, String resourceName, String newName, String folderPath, String xml, String fileData, String previewFileData, String previewExtension, boolean isPermanentPreview) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemAddWithPreview(apiKey, resourceName, newName, folderPath, xml, fileData, previewFileData, previewExtension, isPermanentPreview);
    }
    
    /**
     * The item ID precedes the new name and folder path.
     */
    public String resourceItemCopy(String apiKey, String resourceName, String itemID, String newName, String folderPath) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemCopy(apiKey, resourceName, itemID, newName, folderPath);
    }
    
    /**
     * Key, resource name, item ID.
     */
    public String resourceItemDelete(String apiKey, String resourceName, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemDelete(apiKey, resourceName, itemID);
    }
    
    /**
     * itemIdOrPath is forwarded as given; nothing here decides whether it is an ID or a path.
     */
    public String resourceItemGetByIdOrPath(String apiKey, String resourceName, String itemIdOrPath) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemGetByIdOrPath(apiKey, resourceName, itemIdOrPath);
    }
    
    /**
     * Same shape as resourceItemGetByIdOrPath, with a name instead.
     */
    public String resourceItemGetByName(String apiKey, String resourceName, String itemName) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemGetByName(apiKey, resourceName, itemName);
    }
    
    /**
     * Same shape, with a path instead.
     */
    public String resourceItemGetByPath(String apiKey, String resourceName, String itemPath) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemGetByPath(apiKey, resourceName, itemPath);
    }
    
    /**
     * Key, resource name, item ID.
     */
    public String resourceItemGetCacheInfo(String apiKey, String resourceName, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemGetCacheInfo(apiKey, resourceName, itemID);
    }
    
    /**
     * Same three-String shape.
     */
    public String resourceItemGetDefinitionXML(String apiKey, String resourceName, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemGetDefinitionXML(apiKey, resourceName, itemID);
    }
    
    /**
     * Same three-String shape.
     */
    public String resourceItemGetHistory(String apiKey, String resourceName, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemGetHistory(apiKey, resourceName, itemID);
    }
    
    /**
     * Same three-String shape.
     */
    public String resourceItemGetPrivateInfo(String apiKey, String resourceName, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemGetPrivateInfo(apiKey, resourceName, itemID);
    }
    
    /**
     * pageNum is an int forwarded with no range check.
     */
    public String resourceItemGetTransformedURL(String apiKey, String resourceName, String itemID, String type, String transformationID, int pageNum) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemGetTransformedURL(apiKey, resourceName, itemID, type, transformationID, pageNum);
    }
    
    /**
     * Same parameter list as resourceItemGetTransformedURL.
     */
    public String resourceItemGetTransformedURLWithDebugInfo(String apiKey, String resourceName, String itemID, String type, String transformationID, int pageNum) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemGetTransformedURLWithDebugInfo(apiKey, resourceName, itemID, type, transformationID, pageNum);
    }
    
    /**
     * type precedes the int page number.
     */
    public String resourceItemGetURL(String apiKey, String resourceName, String itemID, String type, int pageNum) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemGetURL(apiKey, resourceName, itemID, type, pageNum);
    }
    
    /**
     * Same parameter list as resourceItemGetURL.
     */
    public String resourceItemGetURLForAnonymousUser(String apiKey, String resourceName, String itemID, String type, int pageNum) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemGetURLForAnonymousUser(apiKey, resourceName, itemID, type, pageNum);
    }
    
    /**
     * Same parameter list as resourceItemGetURL.
     */
    public String resourceItemGetURLWithDebugInfo(String apiKey, String resourceName, String itemID, String type, int pageNum) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemGetURLWithDebugInfo(apiKey, resourceName, itemID, type, pageNum);
    }
    
    /**
     * Key, resource name, item ID.
     */
    public String resourceItemGetXML(String apiKey, String resourceName, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemGetXML(apiKey, resourceName, itemID);
    }
    
    /**
     * The new name precedes the new folder path.
     */
    public String resourceItemMove(String apiKey, String resourceName, String itemID, String newName, String newFolderPath) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemMove(apiKey, resourceName, itemID, newName, newFolderPath);
    }
    
    /**
     * Key, resource name, item ID.
     */
    public String resourceItemRemovePreviewOverride(String apiKey, String resourceName, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemRemovePreviewOverride(apiKey, resourceName, itemID);
    }
    
    /**
     * fileData follows the item ID.
     */
    public String resourceItemReplaceFile(String apiKey, String resourceName, String itemID, String fileData) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemReplaceFile(apiKey, resourceName, itemID, fileData);
    }
    
    /**
     * Extends resourceItemReplaceFile with the preview arguments in the same order as the other
     * preview calls.
     */
    public String resourceItemReplaceFileWithPreviewOverride(String apiKey, String resourceName, String itemID, String fileData, String previewFileData, String previewExtension, boolean isPermanentPreview) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemReplaceFileWithPreviewOverride(apiKey, resourceName, itemID, fileData, previewFileData, previewExtension, isPermanentPreview);
    }
    
    /**
     * Key, resource name, item ID.
     */
    public String resourceItemResetPreviews(String apiKey, String resourceName, String itemID) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemResetPreviews(apiKey, resourceName, itemID);
    }
    
    /**
     * The folder path precedes the zip data.
     */
    public String resourceItemsAddFromZip(String apiKey, String resourceName, String folderPath, String fileData) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemsAddFromZip(apiKey, resourceName, folderPath, fileData);
    }
    
    /**
     * xml follows the item ID and is forwarded as a raw String.
     */
    public String resourceItemSave(String apiKey, String resourceName, String itemID, String xml) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceItemSave(apiKey, resourceName, itemID, xml);
    }
    
    /**
     * The library name follows the resource name.
     */
    public String resourceLibraryGetSettings(String apiKey, String resourceName, String libraryName) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceLibraryGetSettings(apiKey, resourceName, libraryName);
    }
    
    /**
     * Same as resourceLibraryGetSettings with xml added last.
     */
    public String resourceLibrarySaveSettings(String apiKey, String resourceName, String libraryName, String xml) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceLibrarySaveSettings(apiKey, resourceName, libraryName, xml);
    }
    
    /**
     * Takes only the key.
     */
    public String resourceList(String apiKey) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceList(apiKey);
    }
    
    /**
     * Key, resource name, search name.
     */
    public String resourceSearch(String apiKey, String resourceName, String name) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceSearch(apiKey, resourceName, name);
    }
    
    /**
     * IDs is one String forwarded as is; nothing here splits it.
     */
    public String resourceSearchByIDs(String apiKey, String resourceName, String IDs) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceSearchByIDs(apiKey, resourceName, IDs);
    }
    
    /**
     * The primitive flag sits between the folder path and the name, so the two Strings are not
     * adjacent.
     */
    public String resourceSearchInFolder(String apiKey, String resourceName, String parentFolderPath, boolean includeSubDirectories, String name) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceSearchInFolder(apiKey, resourceName, parentFolderPath, includeSubDirectories, name);
    }
    
    /**
     * pageSize precedes pageNum; both are ints, so a swap compiles and is forwarded unchanged.
     */
    public String resourceSearchPaged(String apiKey, String resourceName, String name, int pageSize, int pageNum) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.resourceSearchPaged(apiKey, resourceName, name, pageSize, pageNum);
    }
    
    /**
     * Takes only the key.
     */
    public String serverDeleteAllSaveSystemFileInfos(String apiKey) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.serverDeleteAllSaveSystemFileInfos(apiKey);
    }
    
    /**
     * Key plus the saved entry name.
     */
    public String serverDeleteSavedSystemInfoXML(String apiKey, String name) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.serverDeleteSavedSystemInfoXML(apiKey, name);
    }
    
    /**
     * Takes only the key.
     */
    public String serverGetLoggingSettings(String apiKey) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.serverGetLoggingSettings(apiKey);
    }
    
    /**
     * Takes only the key.
     */
    public String serverGetSavedSystemInfoList(String apiKey) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.serverGetSavedSystemInfoList(apiKey);
    }
    
    /**
     * Same shape as serverDeleteSavedSystemInfoXML.
     */
    public String serverGetSavedSystemInfoXML(String apiKey, String name) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.serverGetSavedSystemInfoXML(apiKey, name);
    }
    
    /**
     * Takes only the key.
     */
    public String serverGetSettings(String apiKey) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.serverGetSettings(apiKey);
    }
    
    /**
     * data precedes the primitive extended flag.
     */
    public String serverGetSystemInfo(String apiKey, String data, boolean extended) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.serverGetSystemInfo(apiKey, data, extended);
    }
    
    /**
     * Takes only the key.
     */
    public String serverLogClear(String apiKey) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.serverLogClear(apiKey);
    }
    
    /**
     * The xml is forwarded as a raw String after the key.
     */
    public String serverSaveLoggingSettings(String apiKey, String xml) throws java.rmi.RemoteException{
        if (mainSoap == null)
            _initMainSoapProxy();
        return mainSoap.serverSaveLoggingSettings(apiKey, xml);
    }
    
    
}
