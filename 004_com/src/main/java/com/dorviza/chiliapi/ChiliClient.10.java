package com.dorviza.chiliapi;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

/*
 * Declares the SOAP web operations of the main service.
 */
@WebService(name = "mainSoap", targetNamespace = "http://www.chili-publisher.com/")
public interface ChiliClient {


    /**
     * 
     * @param barcodeText
     * @param apiKey
     * @param barcodeTypeID
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "BarcodeCreate", action = "http://www.chili-publisher.com/BarcodeCreate")
    @WebResult(name = "BarcodeCreateResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "BarcodeCreate", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.BarcodeCreate")
    @ResponseWrapper(localName = "BarcodeCreateResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.BarcodeCreateResponse")
    public String barcodeCreate(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "barcodeTypeID", targetNamespace = "http://www.chili-publisher.com/")
        String barcodeTypeID,
        @WebParam(name = "barcodeText", targetNamespace = "http://www.chili-publisher.com/")
        String barcodeText);

    /**
     * 
     * @param fileData
     * @param resourceName
     * @param apiKey
     * @param isPermanentPreview
     * @param itemID
     * @param previewExtension
     * @param previewFileData
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ResourceItemReplaceFileWithPreviewOverride", action = "http://www.chili-publisher.com/ResourceItemReplaceFileWithPreviewOverride")
    @WebResult(name = "ResourceItemReplaceFileWithPreviewOverrideResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceItemReplaceFileWithPreviewOverride", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemReplaceFileWithPreviewOverride")
    @ResponseWrapper(localName = "ResourceItemReplaceFileWithPreviewOverrideResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemReplaceFileWithPreviewOverrideResponse")
    public String resourceItemReplaceFileWithPreviewOverride(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "fileData", targetNamespace = "http://www.chili-publisher.com/")
        String fileData,
        @WebParam(name = "previewFileData", targetNamespace = "http://www.chili-publisher.com/")
        String previewFileData,
        @WebParam(name = "previewExtension", targetNamespace = "http://www.chili-publisher.com/")
        String previewExtension,
        @WebParam(name = "isPermanentPreview", targetNamespace = "http://www.chili-publisher.com/")
        boolean isPermanentPreview);

    /**
     * 
     * @param newName
     * @param apiKey
     * @param itemID
     * @param newFolderPath
     * @param resourceName
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ResourceItemMove", action = "http://www.chili-publisher.com/ResourceItemMove")
    @WebResult(name = "ResourceItemMoveResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceItemMove", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemMove")
    @ResponseWrapper(localName = "ResourceItemMoveResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemMoveResponse")
    public String resourceItemMove(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "newName", targetNamespace = "http://www.chili-publisher.com/")
        String newName,
        @WebParam(name = "newFolderPath", targetNamespace = "http://www.chili-publisher.com/")
        String newFolderPath);

    /**
     * 
     * @param languageID
     * @param apiKey
     * @param filePathOrData
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "LanguageImportCsv", action = "http://www.chili-publisher.com/LanguageImportCsv")
    @WebResult(name = "LanguageImportCsvResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "LanguageImportCsv", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.LanguageImportCsv")
    @ResponseWrapper(localName = "LanguageImportCsvResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.LanguageImportCsvResponse")
    public String languageImportCsv(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "languageID", targetNamespace = "http://www.chili-publisher.com/")
        String languageID,
        @WebParam(name = "filePathOrData", targetNamespace = "http://www.chili-publisher.com/")
        String filePathOrData);

    /**
     * Sets a custom header field for server downloads. 
     * 
     * @param apiKey 
     * @param headerFieldKey 
     * @param headerFieldValue 
     * @return 
     *     returns java.lang.String 
     */
    @WebMethod(operationName = "ApiKeySetHeaderFieldForServerDownloads", action = "http://www.chili-publisher.com/ApiKeySetHeaderFieldForServerDownloads")
    @WebResult(name = "ApiKeySetHeaderFieldForServerDownloadsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ApiKeySetHeaderFieldForServerDownloads", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ApiKeySetHeaderFieldForServerDownloads")
    @ResponseWrapper(localName = "ApiKeySetHeaderFieldForServerDownloadsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ApiKeySetHeaderFieldForServerDownloadsResponse")
    public String apiKeySetHeaderFieldForServerDownloads(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "headerFieldKey", targetNamespace = "http://www.chili-publisher.com/")
        String headerFieldKey,
        @WebParam(name = "headerFieldValue", targetNamespace = "http://www.chili-publisher.com/")
        String headerFieldValue);

    /**
     * 
     * @param fromItemID
     * @param toItemID
     * @param apiKey
     * @param replaceExistingActions
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DocumentCopyDocumentEventActions", action = "http://www.chili-publisher.com/DocumentCopyDocumentEventActions")
    @WebResult(name = "DocumentCopyDocumentEventActionsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentCopyDocumentEventActions", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCopyDocumentEventActions")
    @ResponseWrapper(localName = "DocumentCopyDocumentEventActionsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCopyDocumentEventActionsResponse")
    public String documentCopyDocumentEventActions(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "fromItemID", targetNamespace = "http://www.chili-publisher.com/")
        String fromItemID,
        @WebParam(name = "toItemID", targetNamespace = "http://www.chili-publisher.com/")
        String toItemID,
        @WebParam(name = "replaceExistingActions", targetNamespace = "http://www.chili-publisher.com/")
        boolean replaceExistingActions);

    /**
     * Gets the variable values of a document. 
     * 
     * @param itemID The document ID.
     * @param apiKey Your API key.
     * @return returns java.lang.String
     */
    @WebMethod(operationName = "DocumentGetVariableValues", action = "http://www.chili-publisher.com/DocumentGetVariableValues")
    @WebResult(name = "DocumentGetVariableValuesResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentGetVariableValues", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetVariableValues")
    @ResponseWrapper(localName = "DocumentGetVariableValuesResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetVariableValuesResponse")
    public String documentGetVariableValues(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID);

    /**
     * 
     * @param fromItemID
     * @param toItemID
     * @param apiKey
     * @param replaceExistingAnnotations
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DocumentCopyAnnotations", action = "http://www.chili-publisher.com/DocumentCopyAnnotations")
    @WebResult(name = "DocumentCopyAnnotationsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentCopyAnnotations", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCopyAnnotations")
    @ResponseWrapper(localName = "DocumentCopyAnnotationsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCopyAnnotationsResponse")
    public String documentCopyAnnotations(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "fromItemID", targetNamespace = "http://www.chili-publisher.com/")
        String fromItemID,
        @WebParam(name = "toItemID", targetNamespace = "http://www.chili-publisher.com/")
        String toItemID,
        @WebParam(name = "replaceExistingAnnotations", targetNamespace = "http://www.chili-publisher.com/")
        boolean replaceExistingAnnotations);

    /**
     * Delete an icon from the icon set 
     * 
     * @param itemID The item id of the Icon set. 
     * @param iconName The name of the icon to delete. 
     * @param apiKey The api key 
     * @return returns java.lang.String
     */
    @WebMethod(operationName = "IconSetDeleteIcon", action = "http://www.chili-publisher.com/IconSetDeleteIcon")
    @WebResult(name = "IconSetDeleteIconResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "IconSetDeleteIcon", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.IconSetDeleteIcon")
    @ResponseWrapper(localName = "IconSetDeleteIconResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.IconSetDeleteIconResponse")
    public String iconSetDeleteIcon(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "iconName", targetNamespace = "http://www.chili-publisher.com/")
        String iconName);

    /**
     * Creates HTML from a document. 
     * 
     * @param itemID The item ID of the document. 
     * @param apiKey The api key 
     * @param taskPriority The priority of the task. 
     * @param settingsXML Settings for the HTML conversion. 
     * @return returns java.lang.String
     */
    @WebMethod(operationName = "DocumentCreateHTML", action = "http://www.chili-publisher.com/DocumentCreateHTML")
    @WebResult(name = "DocumentCreateHTMLResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentCreateHTML", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateHTML")
    @ResponseWrapper(localName = "DocumentCreateHTMLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateHTMLResponse")
    public String documentCreateHTML(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "settingsXML", targetNamespace = "http://www.chili-publisher.com/")
        String settingsXML,
        @WebParam(name = "taskPriority", targetNamespace = "http://www.chili-publisher.com/")
        int taskPriority);

    /**
     * Sends a keep-alive for an API key. 
     * 
     * @param apiKey The API key to keep alive. 
     * @return returns java.lang.String
     */
    @WebMethod(operationName = "ApiKeyKeepAlive", action = "http://www.chili-publisher.com/ApiKeyKeepAlive")
    @WebResult(name = "ApiKeyKeepAliveResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ApiKeyKeepAlive", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ApiKeyKeepAlive")
    @ResponseWrapper(localName = "ApiKeyKeepAliveResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ApiKeyKeepAliveResponse")
    public String apiKeyKeepAlive(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey);

    /**
     * Downloads a data source as spreadsheets. 
     * 
     * @param apiKey The API key. 
     * @param dataSourceID The item ID of the data source to download. 
     * @return returns java.lang.String
     */
    @WebMethod(operationName = "DataSourceDownloadSpreadsheets", action = "http://www.chili-publisher.com/DataSourceDownloadSpreadsheets")
    @WebResult(name = "DataSourceDownloadSpreadsheetsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DataSourceDownloadSpreadsheets", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DataSourceDownloadSpreadsheets")
    @ResponseWrapper(localName = "DataSourceDownloadSpreadsheetsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DataSourceDownloadSpreadsheetsResponse")
    public String dataSourceDownloadSpreadsheets(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "dataSourceID", targetNamespace = "http://www.chili-publisher.com/")
        String dataSourceID);

    /**
     * Gets the check points of a switch server flow. 
     * 
     * @param switchServerID 
     * @param apiKey 
     * @param flowID 
     * @return returns java.lang.String
     */
    @WebMethod(operationName = "SwitchServerFlowGetCheckPoints", action = "http://www.chili-publisher.com/SwitchServerFlowGetCheckPoints")
    @WebResult(name = "SwitchServerFlowGetCheckPointsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "SwitchServerFlowGetCheckPoints", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerFlowGetCheckPoints")
    @ResponseWrapper(localName = "SwitchServerFlowGetCheckPointsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerFlowGetCheckPointsResponse")
    public String switchServerFlowGetCheckPoints(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "switchServerID", targetNamespace = "http://www.chili-publisher.com/")
        String switchServerID,
        @WebParam(name = "flowID", targetNamespace = "http://www.chili-publisher.com/")
        String flowID);

    /**
     * Get the status of a task. 
     * 
     * @param apiKey The API key of the user checking the task status. 
     * @param taskID The ID of the task. 
     * @return returns java.lang.String
     */
    @WebMethod(operationName = "TaskGetStatus", action = "http://www.chili-publisher.com/TaskGetStatus")
    @WebResult(name = "TaskGetStatusResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "TaskGetStatus", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.TaskGetStatus")
    @ResponseWrapper(localName = "TaskGetStatusResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.TaskGetStatusResponse")
    public String taskGetStatus(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "taskID", targetNamespace = "http://www.chili-publisher.com/")
        String taskID);

    /**
     * 
     * @param assetType
     * @param path
     * @param data
     * @param noContentHeader
     * @param dynamicAssetProviderID
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DownloadTempFile", action = "http://www.chili-publisher.com/DownloadTempFile")
    @WebResult(name = "DownloadTempFileResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DownloadTempFile", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadTempFile")
    @ResponseWrapper(localName = "DownloadTempFileResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadTempFileResponse")
    public String downloadTempFile(
        @WebParam(name = "assetType", targetNamespace = "http://www.chili-publisher.com/")
        String assetType,
        @WebParam(name = "path", targetNamespace = "http://www.chili-publisher.com/")
        String path,
        @WebParam(name = "data", targetNamespace = "http://www.chili-publisher.com/")
        String data,
        @WebParam(name = "dynamicAssetProviderID", targetNamespace = "http://www.chili-publisher.com/")
        String dynamicAssetProviderID,
        @WebParam(name = "noContentHeader", targetNamespace = "http://www.chili-publisher.com/")
        boolean noContentHeader);

    /**
     * Deletes all saved system file infos. 
     * 
     * @param apiKey The api key 
     * @return returns java.lang.String
     */
    @WebMethod(operationName = "ServerDeleteAllSaveSystemFileInfos", action = "http://www.chili-publisher.com/ServerDeleteAllSaveSystemFileInfos")
    @WebResult(name = "ServerDeleteAllSaveSystemFileInfosResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ServerDeleteAllSaveSystemFileInfos", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerDeleteAllSaveSystemFileInfos")
    @ResponseWrapper(localName = "ServerDeleteAllSaveSystemFileInfosResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerDeleteAllSaveSystemFileInfosResponse")
    public String serverDeleteAllSaveSystemFileInfos(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey);

    /**
     * Removes a task from the log 
     * 
     * @param apiKey The api key 
     * @param taskID The ID of the task which will be removed from the log. 
     * @return returns java.lang.String
     */
    @WebMethod(operationName = "TaskRemoveFromLog", action = "http://www.chili-publisher.com/TaskRemoveFromLog")
    @WebResult(name = "TaskRemoveFromLogResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "TaskRemoveFromLog", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.TaskRemoveFromLog")
    @ResponseWrapper(localName = "TaskRemoveFromLogResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.TaskRemoveFromLogResponse")
    public String taskRemoveFromLog(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "taskID", targetNamespace = "http://www.chili-publisher.com/")
        String taskID);

    /**
     * 
     * @param itemID
     * @param constraintsID
     * @param apiKey
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DocumentSetConstraints", action = "http://www.chili-publisher.com/DocumentSetConstraints")
    @WebResult(name = "DocumentSetConstraintsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentSetConstraints", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentSetConstraints")
    @ResponseWrapper(localName = "DocumentSetConstraintsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentSetConstraintsResponse")
    public String documentSetConstraints(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "constraintsID", targetNamespace = "http://www.chili-publisher.com/")
        String constraintsID);

    /**
     * Gets the editor URL of a document. 
     * 
     * @param workSpaceID The workspace ID. 
     * @param itemID The document ID. 
     * @param apiKey The API key of the user. 
     * @param viewPrefsID The view preferences ID. 
     * @param constraintsID The constraints ID. 
     * @param viewerOnly Whether the document opens in viewer mode. 
     * @param forAnonymousUser Whether the URL is for an anonymous user. 
     * @return returns java.lang.String
     */
    @WebMethod(operationName = "DocumentGetEditorURL", action = "http://www.chili-publisher.com/DocumentGetEditorURL")
    @WebResult(name = "DocumentGetEditorURLResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentGetEditorURL", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetEditorURL")
    @ResponseWrapper(localName = "DocumentGetEditorURLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetEditorURLResponse")
    public String documentGetEditorURL(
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
     * Sets the asset directories of a document. 
     * 
     * @param apiKey The API key. 
     * @param userAssetDirectory Path to the user asset directory for this document. 
     * @param userGroupAssetDirectory Path to the user group asset directory for this document. 
     * @param documentAssetDirectory Path to the document asset directory for this document. 
     * @param documentID The ID of the document. 
     * @return returns java.lang.String
     */
    @WebMethod(operationName = "DocumentSetAssetDirectories", action = "http://www.chili-publisher.com/DocumentSetAssetDirectories")
    @WebResult(name = "DocumentSetAssetDirectoriesResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentSetAssetDirectories", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentSetAssetDirectories")
    @ResponseWrapper(localName = "DocumentSetAssetDirectoriesResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentSetAssetDirectoriesResponse")
    public String documentSetAssetDirectories(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "documentID", targetNamespace = "http://www.chili-publisher.com/")
        String documentID,
        @WebParam(name = "userAssetDirectory", targetNamespace = "http://www.chili-publisher.com/")
        String userAssetDirectory,
        @WebParam(name = "userGroupAssetDirectory", targetNamespace = "http://www.chili-publisher.com/")
        String userGroupAssetDirectory,
        @WebParam(name = "documentAssetDirectory", targetNamespace = "http://www.chili-publisher.com/")
        String documentAssetDirectory);

}
