package com.dorviza.chiliapi;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

/*
 * ChiliClient is the web service contract for the Chili publisher API. Each operation
 * declares its SOAP method, request and response wrappers, and result mapping.
 */
@WebService(targetNamespace = "http://www.chili-publisher.com/", name = "mainSoap")
public interface ChiliClient {

    /**
     * assetID is the element name sent under the service namespace; the Java parameter name does
     * not affect the wire. Both parameters are Strings, so swapping apiKey and assetID at a call
     * site compiles but sends the key as the asset ID. The return value is the text of the
     * AssetGetImageInfoResult element, handed back unparsed.
     */
    @WebMethod(operationName = "AssetGetImageInfo", action = "http://www.chili-publisher.com/AssetGetImageInfo")
    @WebResult(name = "AssetGetImageInfoResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "AssetGetImageInfo", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.AssetGetImageInfo")
    @ResponseWrapper(localName = "AssetGetImageInfoResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.AssetGetImageInfoResponse")
    public String assetGetImageInfo(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "assetID", targetNamespace = "http://www.chili-publisher.com/")
        String assetID);

    /**
     * 
     * @param apiKey
     * @param allowWorkspaceAdministration
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "SetWorkspaceAdministration", action = "http://www.chili-publisher.com/SetWorkspaceAdministration")
    @WebResult(name = "SetWorkspaceAdministrationResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "SetWorkspaceAdministration", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SetWorkspaceAdministration")
    @ResponseWrapper(localName = "SetWorkspaceAdministrationResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SetWorkspaceAdministrationResponse")
    public String setWorkspaceAdministration(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "allowWorkspaceAdministration", targetNamespace = "http://www.chili-publisher.com/")
        boolean allowWorkspaceAdministration);

    /**
     * 
     * @param apiKey
     */
    @WebMethod(operationName = "ServerGetSettings", action = "http://www.chili-publisher.com/ServerGetSettings")
    @WebResult(name = "ServerGetSettingsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ServerGetSettings", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerGetSettings")
    @ResponseWrapper(localName = "ServerGetSettingsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerGetSettingsResponse")
    public String serverGetSettings(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey);

    /**
     * Unlike the other operations here, this one takes no apiKey; its first element is
     * environment. Do not add one by analogy, because the request wrapper and the service must
     * agree on the element set. preferSvg and isCursor are primitive booleans, so every call sends
     * an explicit true or false and neither can be left unset. The other four parameters are all
     * Strings, so passing environment, set, icon or tempPath in the wrong order still compiles and
     * fills the wrong elements. The action is the namespace followed by the operation name, as in
     * every method here. For SOAP 1.1 it is sent as the SOAPAction header, so it must keep
     * matching operationName exactly.
     */
    @WebMethod(operationName = "DownloadIcons", action = "http://www.chili-publisher.com/DownloadIcons")
    @WebResult(name = "DownloadIconsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DownloadIcons", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadIcons")
    @ResponseWrapper(localName = "DownloadIconsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadIconsResponse")
    public String downloadIcons(
        @WebParam(name = "environment", targetNamespace = "http://www.chili-publisher.com/")
        String environment,
        @WebParam(name = "set", targetNamespace = "http://www.chili-publisher.com/")
        String set,
        @WebParam(name = "icon", targetNamespace = "http://www.chili-publisher.com/")
        String icon,
        @WebParam(name = "preferSvg", targetNamespace = "http://www.chili-publisher.com/")
        boolean preferSvg,
        @WebParam(name = "isCursor", targetNamespace = "http://www.chili-publisher.com/")
        boolean isCursor,
        @WebParam(name = "tempPath", targetNamespace = "http://www.chili-publisher.com/")
        String tempPath);

    /**
     * 
     * @param apiKey
     * @param name
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ServerGetSavedSystemInfoXML", action = "http://www.chili-publisher.com/ServerGetSavedSystemInfoXML")
    @WebResult(name = "ServerGetSavedSystemInfoXMLResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ServerGetSavedSystemInfoXML", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerGetSavedSystemInfoXML")
    @ResponseWrapper(localName = "ServerGetSavedSystemInfoXMLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerGetSavedSystemInfoXMLResponse")
    public String serverGetSavedSystemInfoXML(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "name", targetNamespace = "http://www.chili-publisher.com/")
        String name);

    /**
     * The operation name, action and both wrapper names spell "SalesForce" with a capital F. SOAP
     * element and action matching is case-sensitive, so these strings must stay exactly as
     * written. The Java method name is free to change. Only the annotation values decide what is
     * sent. The className values name the JAXB wrapper beans used to marshal the request and
     * unmarshal the response. Renaming or moving those classes without updating these strings
     * breaks the binding at runtime rather than at compile time.
     */
    @WebMethod(operationName = "DataSourceSalesForceGetXML", action = "http://www.chili-publisher.com/DataSourceSalesForceGetXML")
    @WebResult(name = "DataSourceSalesForceGetXMLResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DataSourceSalesForceGetXML", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DataSourceSalesForceGetXML")
    @ResponseWrapper(localName = "DataSourceSalesForceGetXMLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DataSourceSalesForceGetXMLResponse")
    public String dataSourceSalesForceGetXML(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "dataSourceID", targetNamespace = "http://www.chili-publisher.com/")
        String dataSourceID);

    /**
     * 
     * @param taskPriority
     * @param docXML
     * @param itemID
     * @param settingsXML
     * @param apiKey
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DocumentCreateTempPDF", action = "http://www.chili-publisher.com/DocumentCreateTempPDF")
    @WebResult(name = "DocumentCreateTempPDFResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentCreateTempPDF", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateTempPDF")
    @ResponseWrapper(localName = "DocumentCreateTempPDFResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateTempPDFResponse")
    public String documentCreateTempPDF(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "docXML", targetNamespace = "http://www.chili-publisher.com/")
        String docXML,
        @WebParam(name = "settingsXML", targetNamespace = "http://www.chili-publisher.com/")
        String settingsXML,
        @WebParam(name = "taskPriority", targetNamespace = "http://www.chili-publisher.com/")
        int taskPriority);

    /**
     * 
     * @param apiKey
     */
    @WebMethod(operationName = "ServerLogClear", action = "http://www.chili-publisher.com/ServerLogClear")
    @WebResult(name = "ServerLogClearResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ServerLogClear", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerLogClear")
    @ResponseWrapper(localName = "ServerLogClearResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerLogClearResponse")
    public String serverLogClear(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey);

    /**
     * The request carries apiKey and itemID, in that order, as child elements of the
     * DocumentGetVariableDefinitions wrapper. The response is the
     * DocumentGetVariableDefinitionsResult text, returned as one String for the caller to
     * interpret. The same itemID element name is used by documentCreateTempPDF and
     * documentGetPreflightResults.
     */
    @WebMethod(operationName = "DocumentGetVariableDefinitions", action = "http://www.chili-publisher.com/DocumentGetVariableDefinitions")
    @WebResult(name = "DocumentGetVariableDefinitionsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentGetVariableDefinitions", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetVariableDefinitions")
    @ResponseWrapper(localName = "DocumentGetVariableDefinitionsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetVariableDefinitionsResponse")
    public String documentGetVariableDefinitions(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID);

    /**
     * 
     * @param apiKey
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ServerGetSavedSystemInfoList", action = "http://www.chili-publisher.com/ServerGetSavedSystemInfoList")
    @WebResult(name = "ServerGetSavedSystemInfoListResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ServerGetSavedSystemInfoList", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerGetSavedSystemInfoList")
    @ResponseWrapper(localName = "ServerGetSavedSystemInfoListResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerGetSavedSystemInfoListResponse")
    public String serverGetSavedSystemInfoList(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey);

    /**
     * 
     * @param apiKey
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ServerGetLoggingSettings", action = "http://www.chili-publisher.com/ServerGetLoggingSettings")
    @WebResult(name = "ServerGetLoggingSettingsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ServerGetLoggingSettings", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerGetLoggingSettings")
    @ResponseWrapper(localName = "ServerGetLoggingSettingsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerGetLoggingSettingsResponse")
    public String serverGetLoggingSettings(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey);

    /**
     * 
     * @param apiKey
     * @param resourceName
     * @param iDs
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ResourceSearchByIDs", action = "http://www.chili-publisher.com/ResourceSearchByIDs")
    @WebResult(name = "ResourceSearchByIDsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceSearchByIDs", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceSearchByIDs")
    @ResponseWrapper(localName = "ResourceSearchByIDsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceSearchByIDsResponse")
    public String resourceSearchByIDs(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "IDs", targetNamespace = "http://www.chili-publisher.com/")
        String iDs);

    /**
     * 
     * @param apiKey
     * @param itemID
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DocumentGetPreflightResults", action = "http://www.chili-publisher.com/DocumentGetPreflightResults")
    @WebResult(name = "DocumentGetPreflightResultsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentGetPreflightResults", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetPreflightResults")
    @ResponseWrapper(localName = "DocumentGetPreflightResultsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetPreflightResultsResponse")
    public String documentGetPreflightResults(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID);

    /**
     * 
     * @param apiKey
     * @param xml
     */
    @WebMethod(operationName = "ServerSaveSettings", action = "http://www.chili-publisher.com/ServerSaveSettings")
    @WebResult(name = "ServerSaveSettingsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ServerSaveSettings", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerSaveSettings")
    @ResponseWrapper(localName = "ServerSaveSettingsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerSaveSettingsResponse")
    public String serverSaveSettings(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "xml", targetNamespace = "http://www.chili-publisher.com/")
        String xml);

    /**
     * allowContentAdministration is a primitive boolean, so each call sends an explicit true or
     * false, and false is never an "unchanged" marker. This mirrors setWorkspaceAdministration.
     * The two differ only in the operation name, action, wrapper classes and parameter element
     * name. When copying one to make the other, all four must be changed together, or requests
     * reach the wrong operation or fail to unmarshal. The result is returned as the raw String of
     * the SetContentAdministrationResult element.
     */
    @WebMethod(operationName = "SetContentAdministration", action = "http://www.chili-publisher.com/SetContentAdministration")
    @WebResult(name = "SetContentAdministrationResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "SetContentAdministration", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SetContentAdministration")
    @ResponseWrapper(localName = "SetContentAdministrationResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SetContentAdministrationResponse")
    public String setContentAdministration(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "allowContentAdministration", targetNamespace = "http://www.chili-publisher.com/")
        boolean allowContentAdministration);

    /**
     * 
     * @param apiKey
     */
    @WebMethod(operationName = "ApiKeyGetCurrentSettings", action = "http://www.chili-publisher.com/ApiKeyGetCurrentSettings")
    @WebResult(name = "ApiKeyGetCurrentSettingsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ApiKeyGetCurrentSettings", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ApiKeyGetCurrentSettings")
    @ResponseWrapper(localName = "ApiKeyGetCurrentSettingsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ApiKeyGetCurrentSettingsResponse")
    public String apiKeyGetCurrentSettings(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey);

    /**
     * 
     * @param env
     * @param type
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DownloadLoginBackground", action = "http://www.chili-publisher.com/DownloadLoginBackground")
    @WebResult(name = "DownloadLoginBackgroundResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DownloadLoginBackground", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadLoginBackground")
    @ResponseWrapper(localName = "DownloadLoginBackgroundResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadLoginBackgroundResponse")
    public String downloadLoginBackground(
        @WebParam(name = "env", targetNamespace = "http://www.chili-publisher.com/")
        String env,
        @WebParam(name = "type", targetNamespace = "http://www.chili-publisher.com/")
        String type);

    /**
     * 
     * @param apiKey
     * @param fileData
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ODTGetStyles", action = "http://www.chili-publisher.com/ODTGetStyles")
    @WebResult(name = "ODTGetStylesResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ODTGetStyles", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ODTGetStyles")
    @ResponseWrapper(localName = "ODTGetStylesResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ODTGetStylesResponse")
    public String odtGetStyles(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "fileData", targetNamespace = "http://www.chili-publisher.com/")
        String fileData);

    /**
     * deviceInfoXML is typed as a String, so the marshaller sends it as escaped text inside the
     * deviceInfoXML element, not as nested XML elements. For example, "<a/>" travels as
     * "&lt;a/&gt;". Callers pass the whole document as one string. As with the other all-String
     * signatures, feedID and deviceInfoXML bind by position, so swapping them is not caught at
     * compile time.
     */
    @WebMethod(operationName = "MobileFeedGetDocumentList", action = "http://www.chili-publisher.com/MobileFeedGetDocumentList")
    @WebResult(name = "MobileFeedGetDocumentListResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "MobileFeedGetDocumentList", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.MobileFeedGetDocumentList")
    @ResponseWrapper(localName = "MobileFeedGetDocumentListResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.MobileFeedGetDocumentListResponse")
    public String mobileFeedGetDocumentList(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "feedID", targetNamespace = "http://www.chili-publisher.com/")
        String feedID,
        @WebParam(name = "deviceInfoXML", targetNamespace = "http://www.chili-publisher.com/")
        String deviceInfoXML);

    /**
     * 
     * @param setName
     * @param resourceName
     * @param apiKey
     * @param id
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ResourceItemGetCustomMetaData", action = "http://www.chili-publisher.com/ResourceItemGetCustomMetaData")
    @WebResult(name = "ResourceItemGetCustomMetaDataResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceItemGetCustomMetaData", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetCustomMetaData")
    @ResponseWrapper(localName = "ResourceItemGetCustomMetaDataResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetCustomMetaDataResponse")
    public String resourceItemGetCustomMetaData(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "id", targetNamespace = "http://www.chili-publisher.com/")
        String id,
        @WebParam(name = "setName", targetNamespace = "http://www.chili-publisher.com/")
        String setName);

    /**
     * All three parameters are Strings. A caller who swaps dataSourceID and spreadsheetID still
     * compiles and sends each value under the other's element name. Java parameter names may be
     * renamed freely, because only the WebParam names reach the wire. Those names are
     * case-sensitive and must keep the capital "ID". The result is the text of the
     * DataSourceSpreadsheetGetXMLResult element, returned as a String. The caller parses any XML
     * it holds; nothing here turns it into objects.
     */
    @WebMethod(operationName = "DataSourceSpreadsheetGetXML", action = "http://www.chili-publisher.com/DataSourceSpreadsheetGetXML")
    @WebResult(name = "DataSourceSpreadsheetGetXMLResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DataSourceSpreadsheetGetXML", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DataSourceSpreadsheetGetXML")
    @ResponseWrapper(localName = "DataSourceSpreadsheetGetXMLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DataSourceSpreadsheetGetXMLResponse")
    public String dataSourceSpreadsheetGetXML(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "dataSourceID", targetNamespace = "http://www.chili-publisher.com/")
        String dataSourceID,
        @WebParam(name = "spreadsheetID", targetNamespace = "http://www.chili-publisher.com/")
        String spreadsheetID);

    /**
     * 
     * @param fileName
     * @param filePathOrData
     * @param flowID
     * @param elementID
     * @param apiKey
     * @param switchServerID
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "SwitchServerFlowSubmitFileToFolder", action = "http://www.chili-publisher.com/SwitchServerFlowSubmitFileToFolder")
    @WebResult(name = "SwitchServerFlowSubmitFileToFolderResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "SwitchServerFlowSubmitFileToFolder", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerFlowSubmitFileToFolder")
    @ResponseWrapper(localName = "SwitchServerFlowSubmitFileToFolderResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerFlowSubmitFileToFolderResponse")
    public String switchServerFlowSubmitFileToFolder(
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
        String fileName);

    /**
     * 
     * @param resourceName
     * @param itemID
     * @param apiKey
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ResourceItemGetXML", action = "http://www.chili-publisher.com/ResourceItemGetXML")
    @WebResult(name = "ResourceItemGetXMLResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceItemGetXML", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetXML")
    @ResponseWrapper(localName = "ResourceItemGetXMLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetXMLResponse")
    public String resourceItemGetXML(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID);

}
