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
     * Get a list of the switch server jobs on a particular Flow.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param switchServerID   the ID of the Switch Server.
     * @param flowID          the ID of the flow.
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "SwitchServerFlowGetJobs", action = "http://www.chili-publisher.com/SwitchServerFlowGetJobs")
    @WebResult(name = "SwitchServerFlowGetJobsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "SwitchServerFlowGetJobs", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerFlowGetJobs")
    @ResponseWrapper(localName = "SwitchServerFlowGetJobsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerFlowGetJobsResponse")
    public String switchServerFlowGetJobs(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "switchServerID", targetNamespace = "http://www.chili-publisher.com/")
        String switchServerID,
        @WebParam(name = "flowID", targetNamespace = "http://www.chili-publisher.com/")
        String flowID);

    /**
     * Deletes a sample file of a data source.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param dataSourceID    the ID of the data source
     * @param fileName        the name of the sample file to delete.
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DataSourceDeleteSampleFile", action = "http://www.chili-publisher.com/DataSourceDeleteSampleFile")
    @WebResult(name = "DataSourceDeleteSampleFileResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DataSourceDeleteSampleFile", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DataSourceDeleteSampleFile")
    @ResponseWrapper(localName = "DataSourceDeleteSampleFileResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DataSourceDeleteSampleFileResponse")
    public String dataSourceDeleteSampleFile(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "dataSourceID", targetNamespace = "http://www.chili-publisher.com/")
        String dataSourceID,
        @WebParam(name = "fileName", targetNamespace = "http://www.chili-publisher.com/")
        String fileName);

    /**
     * Set/Reset automatic preview generation.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param createPreviews  set to true to activate preview generation, false to deactivate preview generation.
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "SetAutomaticPreviewGeneration", action = "http://www.chili-publisher.com/SetAutomaticPreviewGeneration")
    @WebResult(name = "SetAutomaticPreviewGenerationResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "SetAutomaticPreviewGeneration", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SetAutomaticPreviewGeneration")
    @ResponseWrapper(localName = "SetAutomaticPreviewGenerationResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SetAutomaticPreviewGenerationResponse")
    public String setAutomaticPreviewGeneration(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "createPreviews", targetNamespace = "http://www.chili-publisher.com/")
        boolean createPreviews);

    /**
     * Returns the initial settings of the interface.
     * 
     * @param apiKey          the API key used
     * @param forEditor       true to get the settings for the editor
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "InterfaceGetInitialSettings", action = "http://www.chili-publisher.com/InterfaceGetInitialSettings")
    @WebResult(name = "InterfaceGetInitialSettingsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "InterfaceGetInitialSettings", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.InterfaceGetInitialSettings")
    @ResponseWrapper(localName = "InterfaceGetInitialSettingsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.InterfaceGetInitialSettingsResponse")
    public String interfaceGetInitialSettings(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "forEditor", targetNamespace = "http://www.chili-publisher.com/")
        boolean forEditor);

    /**
     * Gets the document event actions of a document.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param itemID          ID of the item
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DocumentGetDocumentEventActions", action = "http://www.chili-publisher.com/DocumentGetDocumentEventActions")
    @WebResult(name = "DocumentGetDocumentEventActionsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentGetDocumentEventActions", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetDocumentEventActions")
    @ResponseWrapper(localName = "DocumentGetDocumentEventActionsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetDocumentEventActionsResponse")
    public String documentGetDocumentEventActions(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID);

    /**
     * Downloads a file from an external location.
     * 
     * @param path            the path to the file to download
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DownloadExternal", action = "http://www.chili-publisher.com/DownloadExternal")
    @WebResult(name = "DownloadExternalResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DownloadExternal", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadExternal")
    @ResponseWrapper(localName = "DownloadExternalResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadExternalResponse")
    public String downloadExternal(
        @WebParam(name = "path", targetNamespace = "http://www.chili-publisher.com/")
        String path);

    /**
     * Adds Resource items from the zipped data provided.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param resourceName    the name of the resource to add the items to
     * @param folderPath      the path of the folder to add the items to.
     * @param fileData        the data of a .zip file
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ResourceItemsAddFromZip", action = "http://www.chili-publisher.com/ResourceItemsAddFromZip")
    @WebResult(name = "ResourceItemsAddFromZipResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceItemsAddFromZip", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemsAddFromZip")
    @ResponseWrapper(localName = "ResourceItemsAddFromZipResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemsAddFromZipResponse")
    public String resourceItemsAddFromZip(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "folderPath", targetNamespace = "http://www.chili-publisher.com/")
        String folderPath,
        @WebParam(name = "fileData", targetNamespace = "http://www.chili-publisher.com/")
        String fileData);

    /**
     * Gets the status of the task and removes it if it has completed.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param taskID          ID of the task
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "TaskGetStatusAndRemoveIfCompleted", action = "http://www.chili-publisher.com/TaskGetStatusAndRemoveIfCompleted")
    @WebResult(name = "TaskGetStatusAndRemoveIfCompletedResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "TaskGetStatusAndRemoveIfCompleted", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.TaskGetStatusAndRemoveIfCompleted")
    @ResponseWrapper(localName = "TaskGetStatusAndRemoveIfCompletedResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.TaskGetStatusAndRemoveIfCompletedResponse")
    public String taskGetStatusAndRemoveIfCompleted(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "taskID", targetNamespace = "http://www.chili-publisher.com/")
        String taskID);

    /**
     * Gets the transformed URL of a resource item, with debug information.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param resourceName    name of the resource
     * @param itemID          ID of the item
     * @param type            the URL type
     * @param transformationID ID of the transformation
     * @param pageNum         page number
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ResourceItemGetTransformedURLWithDebugInfo", action = "http://www.chili-publisher.com/ResourceItemGetTransformedURLWithDebugInfo")
    @WebResult(name = "ResourceItemGetTransformedURLWithDebugInfoResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceItemGetTransformedURLWithDebugInfo", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetTransformedURLWithDebugInfo")
    @ResponseWrapper(localName = "ResourceItemGetTransformedURLWithDebugInfoResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetTransformedURLWithDebugInfoResponse")
    public String resourceItemGetTransformedURLWithDebugInfo(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "type", targetNamespace = "http://www.chili-publisher.com/")
        String type,
        @WebParam(name = "transformationID", targetNamespace = "http://www.chili-publisher.com/")
        String transformationID,
        @WebParam(name = "pageNum", targetNamespace = "http://www.chili-publisher.com/")
        int pageNum);

    /**
     * Create a Document item from a PDF file.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param documentName    the name of the document item to be created
     * @param folderPath      the path to the folder where the document item is to be stored.
     * @param pdfPathOrData   the path to the PDF or the content of the PDF
     * @param backgroundAssetLocation the location where background assets of the PDF should be stored.
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DocumentCreateFromPDF", action = "http://www.chili-publisher.com/DocumentCreateFromPDF")
    @WebResult(name = "DocumentCreateFromPDFResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentCreateFromPDF", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateFromPDF")
    @ResponseWrapper(localName = "DocumentCreateFromPDFResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateFromPDFResponse")
    public String documentCreateFromPDF(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "documentName", targetNamespace = "http://www.chili-publisher.com/")
        String documentName,
        @WebParam(name = "folderPath", targetNamespace = "http://www.chili-publisher.com/")
        String folderPath,
        @WebParam(name = "pdfPathOrData", targetNamespace = "http://www.chili-publisher.com/")
        String pdfPathOrData,
        @WebParam(name = "backgroundAssetLocation", targetNamespace = "http://www.chili-publisher.com/")
        String backgroundAssetLocation);

    /**
     * Creates a temporary ODF document from a Document item.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param itemID          the ID of the document
     * @param docXML          the document XML
     * @param settingsXML     the XML containing settings and options
     * @param taskPriority    the priority of this task
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DocumentCreateTempODF", action = "http://www.chili-publisher.com/DocumentCreateTempODF")
    @WebResult(name = "DocumentCreateTempODFResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentCreateTempODF", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateTempODF")
    @ResponseWrapper(localName = "DocumentCreateTempODFResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateTempODFResponse")
    public String documentCreateTempODF(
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
     * Gets the editor CLI log of a task.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param taskID          ID of the task
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "TaskGetEditorCliLog", action = "http://www.chili-publisher.com/TaskGetEditorCliLog")
    @WebResult(name = "TaskGetEditorCliLogResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "TaskGetEditorCliLog", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.TaskGetEditorCliLog")
    @ResponseWrapper(localName = "TaskGetEditorCliLogResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.TaskGetEditorCliLogResponse")
    public String taskGetEditorCliLog(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "taskID", targetNamespace = "http://www.chili-publisher.com/")
        String taskID);

    /**
     * Set Annotations for a Document item.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param itemID          ID of the item
     * @param annotationXML   XML with annotation data
     * @param replaceExistingAnnotations set to true to replace existing annotations, false to append to the list of annotations.
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DocumentSetAnnotations", action = "http://www.chili-publisher.com/DocumentSetAnnotations")
    @WebResult(name = "DocumentSetAnnotationsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentSetAnnotations", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentSetAnnotations")
    @ResponseWrapper(localName = "DocumentSetAnnotationsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentSetAnnotationsResponse")
    public String documentSetAnnotations(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "annotationXML", targetNamespace = "http://www.chili-publisher.com/")
        String annotationXML,
        @WebParam(name = "replaceExistingAnnotations", targetNamespace = "http://www.chili-publisher.com/")
        boolean replaceExistingAnnotations);

    /**
     * Execute a HealthCheck.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param itemID          ID of the item
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "HealthCheckExecute", action = "http://www.chili-publisher.com/HealthCheckExecute")
    @WebResult(name = "HealthCheckExecuteResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "HealthCheckExecute", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.HealthCheckExecute")
    @ResponseWrapper(localName = "HealthCheckExecuteResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.HealthCheckExecuteResponse")
    public String healthCheckExecute(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID);

    /**
     * Create a Document item from a CHILI Publisher Package.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param documentName    the name of the document item to be created
     * @param folderPath      the path to the folder where the document item is to be stored.
     * @param packagePathOrData the path to the Package or the content of the Package
     * @param newAssetLocation the location for assets.
     * @param newFontLocation the location for fonts.
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DocumentCreateFromChiliPackage", action = "http://www.chili-publisher.com/DocumentCreateFromChiliPackage")
    @WebResult(name = "DocumentCreateFromChiliPackageResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentCreateFromChiliPackage", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateFromChiliPackage")
    @ResponseWrapper(localName = "DocumentCreateFromChiliPackageResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateFromChiliPackageResponse")
    public String documentCreateFromChiliPackage(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "documentName", targetNamespace = "http://www.chili-publisher.com/")
        String documentName,
        @WebParam(name = "folderPath", targetNamespace = "http://www.chili-publisher.com/")
        String folderPath,
        @WebParam(name = "packagePathOrData", targetNamespace = "http://www.chili-publisher.com/")
        String packagePathOrData,
        @WebParam(name = "newAssetLocation", targetNamespace = "http://www.chili-publisher.com/")
        String newAssetLocation,
        @WebParam(name = "newFontLocation", targetNamespace = "http://www.chili-publisher.com/")
        String newFontLocation);

    /**
     * Gets the history of a resource.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param resourceName    the name of the resource
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ResourceGetHistory", action = "http://www.chili-publisher.com/ResourceGetHistory")
    @WebResult(name = "ResourceGetHistoryResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceGetHistory", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceGetHistory")
    @ResponseWrapper(localName = "ResourceGetHistoryResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceGetHistoryResponse")
    public String resourceGetHistory(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName);

    /**
     * Get data source download URL.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param dataSourceID    ID of the data source
     * @param urlType         the URL type
     * @param query           the query
     * @param forDocumentID   ID of the document the URL is for
     * @param editorQueryString the editor query string
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DataSourceDownloadURL", action = "http://www.chili-publisher.com/DataSourceDownloadURL")
    @WebResult(name = "DataSourceDownloadURLResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DataSourceDownloadURL", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DataSourceDownloadURL")
    @ResponseWrapper(localName = "DataSourceDownloadURLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DataSourceDownloadURLResponse")
    public String dataSourceDownloadURL(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "dataSourceID", targetNamespace = "http://www.chili-publisher.com/")
        String dataSourceID,
        @WebParam(name = "urlType", targetNamespace = "http://www.chili-publisher.com/")
        String urlType,
        @WebParam(name = "query", targetNamespace = "http://www.chili-publisher.com/")
        String query,
        @WebParam(name = "forDocumentID", targetNamespace = "http://www.chili-publisher.com/")
        String forDocumentID,
        @WebParam(name = "editorQueryString", targetNamespace = "http://www.chili-publisher.com/")
        String editorQueryString);

    /**
     * Tests the connection to a Xinet server.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param url             the url to test
     * @param userName        the user name
     * @param userPW          the user password
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "XinetTestConnection", action = "http://www.chili-publisher.com/XinetTestConnection")
    @WebResult(name = "XinetTestConnectionResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "XinetTestConnection", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.XinetTestConnection")
    @ResponseWrapper(localName = "XinetTestConnectionResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.XinetTestConnectionResponse")
    public String xinetTestConnection(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "url", targetNamespace = "http://www.chili-publisher.com/")
        String url,
        @WebParam(name = "userName", targetNamespace = "http://www.chili-publisher.com/")
        String userName,
        @WebParam(name = "userPW", targetNamespace = "http://www.chili-publisher.com/")
        String userPW);

    /**
     * Deletes a Resource item.
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param resourceName    the name of the resource where the item to delete resides
     * @param itemID          the ID of the item to delete
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ResourceItemDelete", action = "http://www.chili-publisher.com/ResourceItemDelete")
    @WebResult(name = "ResourceItemDeleteResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceItemDelete", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemDelete")
    @ResponseWrapper(localName = "ResourceItemDeleteResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemDeleteResponse")
    public String resourceItemDelete(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID);

    /**
     * Get the job count of the elements on a particular Flow
     * 
     * @param apiKey          an API key that specifies access rights.
     * @param switchServerID   the ID of the Switch Server
     * @param flowID          ID of the Flow
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "SwitchServerFlowGetElementsJobCount", action = "http://www.chili-publisher.com/SwitchServerFlowGetElementsJobCount")
    @WebResult(name = "SwitchServerFlowGetElementsJobCountResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "SwitchServerFlowGetElementsJobCount", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerFlowGetElementsJobCount")
    @ResponseWrapper(localName = "SwitchServerFlowGetElementsJobCountResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerFlowGetElementsJobCountResponse")
    public String switchServerFlowGetElementsJobCount(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "switchServerID", targetNamespace = "http://www.chili-publisher.com/")
        String switchServerID,
        @WebParam(name = "flowID", targetNamespace = "http://www.chili-publisher.com/")
        String flowID);

}
