package com.dorviza.chiliapi;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

@WebService(name = "mainSoap", targetNamespace = "http://www.chili-publisher.com/")
public interface ChiliClient {

    /**
     * Save an item of the resource 
     * 
     * @param apiKey
     * @param resourceName
     * @param itemID
     * @param xml
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ResourceItemSave", action = "http://www.chili-publisher.com/ResourceItemSave")
    @WebResult(name = "ResourceItemSaveResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceItemSave", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemSave")
    @ResponseWrapper(localName = "ResourceItemSaveResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemSaveResponse")
    public String resourceItemSave(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "xml", targetNamespace = "http://www.chili-publisher.com/")
        String xml);

    /**
     * Submit a file to a submit point of a Switch server flow 
     * 
     * @param apiKey
     * @param switchServerID
     * @param flowID
     * @param elementID
     * @param filePathOrData
     * @param fileName
     * @param metaXML
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "SwitchServerFlowSubmitFileToSubmitPoint", action = "http://www.chili-publisher.com/SwitchServerFlowSubmitFileToSubmitPoint")
    @WebResult(name = "SwitchServerFlowSubmitFileToSubmitPointResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "SwitchServerFlowSubmitFileToSubmitPoint", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerFlowSubmitFileToSubmitPoint")
    @ResponseWrapper(localName = "SwitchServerFlowSubmitFileToSubmitPointResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerFlowSubmitFileToSubmitPointResponse")
    public String switchServerFlowSubmitFileToSubmitPoint(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "switchServerID", targetNamespace = "http://www.chili-publisher.com/")
        String switchServerID,
        @WebParam(name = "flowID", targetNamespace = "http://www.chili-publisher.com/")
        String flowID,
        @WebParam(name = "elementID", targetNamespace = "http://www.chili-publisher.com/")
        String elementID,
        @WebParam(name = "filePathOrData", targetNamespace = "http://www.chili-publisher.com/")
        String filePathOrData,
        @WebParam(name = "fileName", targetNamespace = "http://www.chili-publisher.com/")
        String fileName,
        @WebParam(name = "metaXML", targetNamespace = "http://www.chili-publisher.com/")
        String metaXML);

    /**
     * Make an xinet server DI(data integration) call with the given arguments 
     * 
     * @param apiKey
     * @param xinetServerID
     * @param callID
     * @param arguments
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "XinetExecutePortalDICall", action = "http://www.chili-publisher.com/XinetExecutePortalDICall")
    @WebResult(name = "XinetExecutePortalDICallResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "XinetExecutePortalDICall", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.XinetExecutePortalDICall")
    @ResponseWrapper(localName = "XinetExecutePortalDICallResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.XinetExecutePortalDICallResponse")
    public String xinetExecutePortalDICall(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "xinetServerID", targetNamespace = "http://www.chili-publisher.com/")
        String xinetServerID,
        @WebParam(name = "callID", targetNamespace = "http://www.chili-publisher.com/")
        String callID,
        @WebParam(name = "arguments", targetNamespace = "http://www.chili-publisher.com/")
        String arguments);

    /**
     * Create PDF from a document. 
     * 
     * @param apiKey
     * @param itemID
     * @param settingsXML
     * @param taskPriority
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DocumentCreatePDF", action = "http://www.chili-publisher.com/DocumentCreatePDF")
    @WebResult(name = "DocumentCreatePDFResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentCreatePDF", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreatePDF")
    @ResponseWrapper(localName = "DocumentCreatePDFResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreatePDFResponse")
    public String documentCreatePDF(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "settingsXML", targetNamespace = "http://www.chili-publisher.com/")
        String settingsXML,
        @WebParam(name = "taskPriority", targetNamespace = "http://www.chili-publisher.com/")
        int taskPriority);

    /**
     * Create a package from a document. 
     * 
     * @param apiKey
     * @param itemID
     * @param taskPriority
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DocumentCreatePackage", action = "http://www.chili-publisher.com/DocumentCreatePackage")
    @WebResult(name = "DocumentCreatePackageResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentCreatePackage", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreatePackage")
    @ResponseWrapper(localName = "DocumentCreatePackageResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreatePackageResponse")
    public String documentCreatePackage(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "taskPriority", targetNamespace = "http://www.chili-publisher.com/")
        int taskPriority);

    /**
     * Copy an environment 
     * 
     * @param apiKey
     * @param environmentName
     * @param newName
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "EnvironmentCopy", action = "http://www.chili-publisher.com/EnvironmentCopy")
    @WebResult(name = "EnvironmentCopyResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "EnvironmentCopy", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentCopy")
    @ResponseWrapper(localName = "EnvironmentCopyResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentCopyResponse")
    public String environmentCopy(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "environmentName", targetNamespace = "http://www.chili-publisher.com/")
        String environmentName,
        @WebParam(name = "newName", targetNamespace = "http://www.chili-publisher.com/")
        String newName);

    /**
     * Save the strings of the language collection 
     * 
     * @param apiKey
     * @param languageID
     * @param stringXML
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "LanguageSaveStrings", action = "http://www.chili-publisher.com/LanguageSaveStrings")
    @WebResult(name = "LanguageSaveStringsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "LanguageSaveStrings", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.LanguageSaveStrings")
    @ResponseWrapper(localName = "LanguageSaveStringsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.LanguageSaveStringsResponse")
    public String languageSaveStrings(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "languageID", targetNamespace = "http://www.chili-publisher.com/")
        String languageID,
        @WebParam(name = "stringXML", targetNamespace = "http://www.chili-publisher.com/")
        String stringXML);

    /**
     * Delete a saved system info XML 
     * 
     * @param apiKey
     * @param name
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ServerDeleteSavedSystemInfoXML", action = "http://www.chili-publisher.com/ServerDeleteSavedSystemInfoXML")
    @WebResult(name = "ServerDeleteSavedSystemInfoXMLResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ServerDeleteSavedSystemInfoXML", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerDeleteSavedSystemInfoXML")
    @ResponseWrapper(localName = "ServerDeleteSavedSystemInfoXMLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerDeleteSavedSystemInfoXMLResponse")
    public String serverDeleteSavedSystemInfoXML(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "name", targetNamespace = "http://www.chili-publisher.com/")
        String name);

    /**
     * Generates the URL for the HTML preloader for a document. 
     * 
     * @param apiKey
     * @param itemID
     * @param workSpaceID
     * @param viewPrefsID
     * @param constraintsID
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DocumentGetHTMLPreloadURL", action = "http://www.chili-publisher.com/DocumentGetHTMLPreloadURL")
    @WebResult(name = "DocumentGetHTMLPreloadURLResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentGetHTMLPreloadURL", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetHTMLPreloadURL")
    @ResponseWrapper(localName = "DocumentGetHTMLPreloadURLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetHTMLPreloadURLResponse")
    public String documentGetHTMLPreloadURL(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "workSpaceID", targetNamespace = "http://www.chili-publisher.com/")
        String workSpaceID,
        @WebParam(name = "viewPrefsID", targetNamespace = "http://www.chili-publisher.com/")
        String viewPrefsID,
        @WebParam(name = "constraintsID", targetNamespace = "http://www.chili-publisher.com/")
        String constraintsID);

    /**
     * Generates the URL for the HTML editor for a document. 
     * 
     * @param apiKey
     * @param itemID
     * @param workSpaceID
     * @param viewPrefsID
     * @param constraintsID
     * @param viewerOnly
     * @param forAnonymousUser
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DocumentGetHTMLEditorURL", action = "http://www.chili-publisher.com/DocumentGetHTMLEditorURL")
    @WebResult(name = "DocumentGetHTMLEditorURLResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentGetHTMLEditorURL", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetHTMLEditorURL")
    @ResponseWrapper(localName = "DocumentGetHTMLEditorURLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetHTMLEditorURLResponse")
    public String documentGetHTMLEditorURL(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "workSpaceID", targetNamespace = "http://www.chili-publisher.com/")
        String workSpaceID,
        @WebParam(name = "viewPrefsID", targetNamespace = "http://www.chili-publisher.com/")
        String viewPrefsID,
        @WebParam(name = "constraintsID", targetNamespace = "http://www.chili-publisher.com/")
        String constraintsID,
        @WebParam(name = "viewerOnly", targetNamespace = "http://www.chili-publisher.com/")
        boolean viewerOnly,
        @WebParam(name = "forAnonymousUser", targetNamespace = "http://www.chili-publisher.com/")
        boolean forAnonymousUser);

    /**
     * Set the directories where the assets should be stored 
     * 
     * @param apiKey
     * @param userAssetDirectory
     * @param userGroupAssetDirectory
     * @param documentAssetDirectory
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "SetAssetDirectories", action = "http://www.chili-publisher.com/SetAssetDirectories")
    @WebResult(name = "SetAssetDirectoriesResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "SetAssetDirectories", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SetAssetDirectories")
    @ResponseWrapper(localName = "SetAssetDirectoriesResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SetAssetDirectoriesResponse")
    public String setAssetDirectories(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "userAssetDirectory", targetNamespace = "http://www.chili-publisher.com/")
        String userAssetDirectory,
        @WebParam(name = "userGroupAssetDirectory", targetNamespace = "http://www.chili-publisher.com/")
        String userGroupAssetDirectory,
        @WebParam(name = "documentAssetDirectory", targetNamespace = "http://www.chili-publisher.com/")
        String documentAssetDirectory);

    /**
     * Generates the HTML preloader for a document. 
     * 
     * @param apiKey
     * @param itemID
     * @param workSpaceID
     * @param viewPrefsID
     * @param constraintsID
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DocumentGetHTMLPreload", action = "http://www.chili-publisher.com/DocumentGetHTMLPreload")
    @WebResult(name = "DocumentGetHTMLPreloadResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentGetHTMLPreload", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetHTMLPreload")
    @ResponseWrapper(localName = "DocumentGetHTMLPreloadResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetHTMLPreloadResponse")
    public String documentGetHTMLPreload(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "workSpaceID", targetNamespace = "http://www.chili-publisher.com/")
        String workSpaceID,
        @WebParam(name = "viewPrefsID", targetNamespace = "http://www.chili-publisher.com/")
        String viewPrefsID,
        @WebParam(name = "constraintsID", targetNamespace = "http://www.chili-publisher.com/")
        String constraintsID);

    /**
     * Clear the current profiling snapshot 
     * 
     * @param apiKey
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ProfilingClearSnapshot", action = "http://www.chili-publisher.com/ProfilingClearSnapshot")
    @WebResult(name = "ProfilingClearSnapshotResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ProfilingClearSnapshot", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ProfilingClearSnapshot")
    @ResponseWrapper(localName = "ProfilingClearSnapshotResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ProfilingClearSnapshotResponse")
    public String profilingClearSnapshot(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey);

    /**
     * Get the settings of an environment 
     * 
     * @param apiKey
     * @param environmentName
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "EnvironmentGetSettings", action = "http://www.chili-publisher.com/EnvironmentGetSettings")
    @WebResult(name = "EnvironmentGetSettingsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "EnvironmentGetSettings", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentGetSettings")
    @ResponseWrapper(localName = "EnvironmentGetSettingsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentGetSettingsResponse")
    public String environmentGetSettings(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "environmentName", targetNamespace = "http://www.chili-publisher.com/")
        String environmentName);

    /**
     * Move a resource folder and its content to a new folder path. 
     * 
     * @param apiKey
     * @param resourceName
     * @param folderPath
     * @param newFolderPath
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ResourceFolderMove", action = "http://www.chili-publisher.com/ResourceFolderMove")
    @WebResult(name = "ResourceFolderMoveResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceFolderMove", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceFolderMove")
    @ResponseWrapper(localName = "ResourceFolderMoveResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceFolderMoveResponse")
    public String resourceFolderMove(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "folderPath", targetNamespace = "http://www.chili-publisher.com/")
        String folderPath,
        @WebParam(name = "newFolderPath", targetNamespace = "http://www.chili-publisher.com/")
        String newFolderPath);

    /**
     * Get the list of tasks in the task system. 
     * 
     * @param apiKey
     * @param includeRunningTasks
     * @param includeWaitingTasks
     * @param includeFinishedTasks
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "TasksGetList", action = "http://www.chili-publisher.com/TasksGetList")
    @WebResult(name = "TasksGetListResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "TasksGetList", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.TasksGetList")
    @ResponseWrapper(localName = "TasksGetListResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.TasksGetListResponse")
    public String tasksGetList(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "includeRunningTasks", targetNamespace = "http://www.chili-publisher.com/")
        boolean includeRunningTasks,
        @WebParam(name = "includeWaitingTasks", targetNamespace = "http://www.chili-publisher.com/")
        boolean includeWaitingTasks,
        @WebParam(name = "includeFinishedTasks", targetNamespace = "http://www.chili-publisher.com/")
        boolean includeFinishedTasks);

    /**
     * Creates a new document in a folder from a blank document template. 
     * 
     * @param apiKey
     * @param documentName
     * @param folderPath
     * @param blankDocTemplateID
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DocumentCreateFromBlankDocTemplate", action = "http://www.chili-publisher.com/DocumentCreateFromBlankDocTemplate")
    @WebResult(name = "DocumentCreateFromBlankDocTemplateResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentCreateFromBlankDocTemplate", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateFromBlankDocTemplate")
    @ResponseWrapper(localName = "DocumentCreateFromBlankDocTemplateResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateFromBlankDocTemplateResponse")
    public String documentCreateFromBlankDocTemplate(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "documentName", targetNamespace = "http://www.chili-publisher.com/")
        String documentName,
        @WebParam(name = "folderPath", targetNamespace = "http://www.chili-publisher.com/")
        String folderPath,
        @WebParam(name = "blankDocTemplateID", targetNamespace = "http://www.chili-publisher.com/")
        String blankDocTemplateID);

    /**
     * Get information about a cache of the resource 
     * 
     * @param apiKey
     * @param resourceName
     * @param itemID
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ResourceItemGetCacheInfo", action = "http://www.chili-publisher.com/ResourceItemGetCacheInfo")
    @WebResult(name = "ResourceItemGetCacheInfoResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceItemGetCacheInfo", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetCacheInfo")
    @ResponseWrapper(localName = "ResourceItemGetCacheInfoResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetCacheInfoResponse")
    public String resourceItemGetCacheInfo(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID);

    /**
     * Create a colored barcode. 
     * 
     * @param apiKey
     * @param barcodeTypeID
     * @param barcodeText
     * @param backColor
     * @param barColor
     * @param textColor
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "BarcodeCreateColored", action = "http://www.chili-publisher.com/BarcodeCreateColored")
    @WebResult(name = "BarcodeCreateColoredResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "BarcodeCreateColored", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.BarcodeCreateColored")
    @ResponseWrapper(localName = "BarcodeCreateColoredResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.BarcodeCreateColoredResponse")
    public String barcodeCreateColored(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "barcodeTypeID", targetNamespace = "http://www.chili-publisher.com/")
        String barcodeTypeID,
        @WebParam(name = "barcodeText", targetNamespace = "http://www.chili-publisher.com/")
        String barcodeText,
        @WebParam(name = "backColor", targetNamespace = "http://www.chili-publisher.com/")
        String backColor,
        @WebParam(name = "barColor", targetNamespace = "http://www.chili-publisher.com/")
        String barColor,
        @WebParam(name = "textColor", targetNamespace = "http://www.chili-publisher.com/")
        String textColor);

}
