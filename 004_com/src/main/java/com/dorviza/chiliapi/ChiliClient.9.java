package com.dorviza.chiliapi;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

/**
 * Each method below is a SOAP operation, sent as a document/literal wrapped call by the JAX-WS
 * runtime that builds a proxy for this interface. The namespace and the port type name "mainSoap"
 * must match the service description exactly, or the proxy cannot bind to the port. Java method
 * and parameter names can be renamed freely, because every method, argument and result carries its
 * wire name in an annotation. Changing any annotation string changes what goes on the wire.
 */
@WebService(targetNamespace = "http://www.chili-publisher.com/", name = "mainSoap")
public interface ChiliClient {

    /**
     * This method has exactly the same Java signature as documentGetHTMLFoldingViewerURL. Calling
     * one where the other was meant compiles without complaint and simply hits a different
     * operation. The result is the text of the DocumentGetFoldingViewerURLResult element, handed
     * back as a plain String.
     */
    @WebMethod(operationName = "DocumentGetFoldingViewerURL", action = "http://www.chili-publisher.com/DocumentGetFoldingViewerURL")
    @RequestWrapper(localName = "DocumentGetFoldingViewerURL", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetFoldingViewerURL")
    @ResponseWrapper(localName = "DocumentGetFoldingViewerURLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetFoldingViewerURLResponse")
    @WebResult(name = "DocumentGetFoldingViewerURLResult", targetNamespace = "http://www.chili-publisher.com/")
    public String documentGetFoldingViewerURL(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
            String apiKey,
            @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
            String itemID,
            @WebParam(name = "foldingSettingsID", targetNamespace = "http://www.chili-publisher.com/")
            String foldingSettingsID,
            @WebParam(name = "modXML", targetNamespace = "http://www.chili-publisher.com/")
            String modXML);

    /**
     * Unlike most operations here, this one sends no apiKey parameter. Only name and id go into
     * the request wrapper.
     */
    @WebMethod(operationName = "DownloadDatasourceSample", action = "http://www.chili-publisher.com/DownloadDatasourceSample")
    @RequestWrapper(localName = "DownloadDatasourceSample", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadDatasourceSample")
    @ResponseWrapper(localName = "DownloadDatasourceSampleResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadDatasourceSampleResponse")
    @WebResult(name = "DownloadDatasourceSampleResult", targetNamespace = "http://www.chili-publisher.com/")
    public String downloadDatasourceSample(
            @WebParam(name = "name", targetNamespace = "http://www.chili-publisher.com/")
            String name,
            @WebParam(name = "id", targetNamespace = "http://www.chili-publisher.com/")
            String id);

    /**
     * resourceName and itemID are adjacent Strings; swapping them still compiles. The history
     * comes back as the text of the ResourceItemGetHistoryResult element.
     */
    @WebMethod(operationName = "ResourceItemGetHistory", action = "http://www.chili-publisher.com/ResourceItemGetHistory")
    @RequestWrapper(localName = "ResourceItemGetHistory", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetHistory")
    @ResponseWrapper(localName = "ResourceItemGetHistoryResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetHistoryResponse")
    @WebResult(name = "ResourceItemGetHistoryResult", targetNamespace = "http://www.chili-publisher.com/")
    public String resourceItemGetHistory(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
            String apiKey,
            @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
            String resourceName,
            @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
            String itemID);

    /**
     * url is sent as a plain String element alongside the apiKey.
     */
    @WebMethod(operationName = "DownloadURL", action = "http://www.chili-publisher.com/DownloadURL")
    @RequestWrapper(localName = "DownloadURL", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadURL")
    @ResponseWrapper(localName = "DownloadURLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadURLResponse")
    @WebResult(name = "DownloadURLResult", targetNamespace = "http://www.chili-publisher.com/")
    public String downloadURL(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
            String apiKey,
            @WebParam(name = "url", targetNamespace = "http://www.chili-publisher.com/")
            String url);

    /**
     * varXML is a Java String, so JAXB writes it as escaped character data inside the varXML
     * element, not as nested XML elements. Callers should pass the raw XML text; escaping it
     * beforehand escapes it twice. The same holds for every parameter here whose name ends in XML.
     */
    @WebMethod(operationName = "DocumentSetVariableValues", action = "http://www.chili-publisher.com/DocumentSetVariableValues")
    @RequestWrapper(localName = "DocumentSetVariableValues", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentSetVariableValues")
    @ResponseWrapper(localName = "DocumentSetVariableValuesResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentSetVariableValuesResponse")
    @WebResult(name = "DocumentSetVariableValuesResult", targetNamespace = "http://www.chili-publisher.com/")
    public String documentSetVariableValues( 
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
            String apiKey,
            @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
            String itemID, 
            @WebParam(name = "varXML", targetNamespace = "http://www.chili-publisher.com/")
            String varXML);

    /**
     * taskPriority is a primitive int, so a value is always sent; there is no way to omit it. The
     * request wrapper class named here must declare its fields in the order the service expects,
     * because that class, not this method, fixes the element order.
     */
    @WebMethod(operationName = "DocumentCreateImagesAndPDF", action = "http://www.chili-publisher.com/DocumentCreateImagesAndPDF")
    @RequestWrapper(localName = "DocumentCreateImagesAndPDF", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateImagesAndPDF")
    @ResponseWrapper(localName = "DocumentCreateImagesAndPDFResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateImagesAndPDFResponse")
    @WebResult(name = "DocumentCreateImagesAndPDFResult", targetNamespace = "http://www.chili-publisher.com/")
    public String documentCreateImagesAndPDF( 
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
            @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID, 
            @WebParam(name = "settingsXML", targetNamespace = "http://www.chili-publisher.com/")
        String settingsXML, 
            @WebParam(name = "imageConversionProfileID", targetNamespace = "http://www.chili-publisher.com/")
        String imageConversionProfileID,
            @WebParam(name = "taskPriority", targetNamespace = "http://www.chili-publisher.com/")
        int taskPriority);

    /**
     * This looks the item up by itemName, not by ID, yet its signature matches
     * resourceItemGetHistory. Only the method name tells the two calls apart.
     */
    @WebMethod(operationName = "ResourceItemGetByName", action = "http://www.chili-publisher.com/ResourceItemGetByName")
    @RequestWrapper(localName = "ResourceItemGetByName", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetByName")
    @ResponseWrapper(localName = "ResourceItemGetByNameResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetByNameResponse")
    @WebResult(name = "ResourceItemGetByNameResult", targetNamespace = "http://www.chili-publisher.com/")
    public String resourceItemGetByName(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
            String apiKey,
            @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
            String resourceName,
            @WebParam(name = "itemName", targetNamespace = "http://www.chili-publisher.com/")
            String itemName);

    /**
     * url, fileName and fileData are adjacent Strings sent by position under their WebParam names.
     * fileData is sent as String text exactly as passed; nothing in this interface encodes it.
     */
    @WebMethod(operationName = "UploadExternalAsset", action = "http://www.chili-publisher.com/UploadExternalAsset")
    @RequestWrapper(localName = "UploadExternalAsset", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.UploadExternalAsset")
    @ResponseWrapper(localName = "UploadExternalAssetResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.UploadExternalAssetResponse")
    @WebResult(name = "UploadExternalAssetResult", targetNamespace = "http://www.chili-publisher.com/")
    public String uploadExternalAsset( 
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
            @WebParam(name = "url", targetNamespace = "http://www.chili-publisher.com/")
        String url, 
            @WebParam(name = "fileName", targetNamespace = "http://www.chili-publisher.com/")
        String fileName, 
            @WebParam(name = "fileData", targetNamespace = "http://www.chili-publisher.com/")
        String fileData);

    /**
     * docXML travels as escaped text, like the other XML-named String parameters. taskPriority is
     * always present because it is a primitive int.
     */
    @WebMethod(operationName = "DocumentCreateTempFolding", action = "http://www.chili-publisher.com/DocumentCreateTempFolding")
    @RequestWrapper(localName = "DocumentCreateTempFolding", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateTempFolding")
    @ResponseWrapper(localName = "DocumentCreateTempFoldingResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateTempFoldingResponse")
    @WebResult(name = "DocumentCreateTempFoldingResult", targetNamespace = "http://www.chili-publisher.com/")
    public String documentCreateTempFolding( 
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
            @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID, 
            @WebParam(name = "docXML", targetNamespace = "http://www.chili-publisher.com/")
        String docXML, 
            @WebParam(name = "taskPriority", targetNamespace = "http://www.chili-publisher.com/")
        int taskPriority);

    /**
     * This call takes eleven positional arguments, seven of them Strings and two booleans in
     * non-adjacent slots. A swapped pair, for example newName and folderPath or login and pw,
     * compiles and sends each value under the wrong element. Callers should be checked against the
     * WebParam names rather than the argument order they remember. The two booleans are
     * primitives, so they are always sent and can never be left out.
     */
    @WebMethod(operationName = "ResourceItemAddFromURL", action = "http://www.chili-publisher.com/ResourceItemAddFromURL")
    @RequestWrapper(localName = "ResourceItemAddFromURL", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemAddFromURL")
    @ResponseWrapper(localName = "ResourceItemAddFromURLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemAddFromURLResponse")
    @WebResult(name = "ResourceItemAddFromURLResult", targetNamespace = "http://www.chili-publisher.com/")
    public String resourceItemAddFromURL( 
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
            @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
            @WebParam(name = "newName", targetNamespace = "http://www.chili-publisher.com/")
        String newName, 
            @WebParam(name = "folderPath", targetNamespace = "http://www.chili-publisher.com/")
        String folderPath, 
            @WebParam(name = "url", targetNamespace = "http://www.chili-publisher.com/")
        String url, 
            @WebParam(name = "login", targetNamespace = "http://www.chili-publisher.com/")
        String login, 
            @WebParam(name = "pw", targetNamespace = "http://www.chili-publisher.com/")
        String pw, 
            @WebParam(name = "reuseExisting", targetNamespace = "http://www.chili-publisher.com/")
        boolean reuseExisting,
            @WebParam(name = "previewFileURL", targetNamespace = "http://www.chili-publisher.com/")
        String previewFileURL,
            @WebParam(name = "previewExtension", targetNamespace = "http://www.chili-publisher.com/")
        String previewExtension,
            @WebParam(name = "isPermanentPreview", targetNamespace = "http://www.chili-publisher.com/")
        boolean isPermanentPreview);

    /**
     * deviceInfoXML travels as escaped text. feedID, deviceInfoXML and documentID are adjacent
     * Strings, so their order must be kept.
     */
    @WebMethod(operationName = "MobileFeedGetDocumentXML", action = "http://www.chili-publisher.com/MobileFeedGetDocumentXML")
    @RequestWrapper(localName = "MobileFeedGetDocumentXML", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.MobileFeedGetDocumentXML")
    @ResponseWrapper(localName = "MobileFeedGetDocumentXMLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.MobileFeedGetDocumentXMLResponse")
    @WebResult(name = "MobileFeedGetDocumentXMLResult", targetNamespace = "http://www.chili-publisher.com/")
    public String mobileFeedGetDocumentXML( 
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
            @WebParam(name = "feedID", targetNamespace = "http://www.chili-publisher.com/")
        String feedID, 
            @WebParam(name = "deviceInfoXML", targetNamespace = "http://www.chili-publisher.com/")
        String deviceInfoXML,
            @WebParam(name = "documentID", targetNamespace = "http://www.chili-publisher.com/")
        String documentID);

    /**
     * settingsXML travels as escaped text. taskPriority is always sent because it is a primitive.
     */
    @WebMethod(operationName = "DocumentCreateODF", action = "http://www.chili-publisher.com/DocumentCreateODF")
    @RequestWrapper(localName = "DocumentCreateODF", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateODF")
    @ResponseWrapper(localName = "DocumentCreateODFResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateODFResponse")
    @WebResult(name = "DocumentCreateODFResult", targetNamespace = "http://www.chili-publisher.com/")
    public String documentCreateODF( 
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
            @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID, 
            @WebParam(name = "settingsXML", targetNamespace = "http://www.chili-publisher.com/")
        String settingsXML, 
            @WebParam(name = "taskPriority", targetNamespace = "http://www.chili-publisher.com/")
        int taskPriority);

    /**
     * apiKey is the only argument, and the result is the String content of
     * ServerGetLicenseInfoResult.
     */
    @WebMethod(operationName = "ServerGetLicenseInfo", action = "http://www.chili-publisher.com/ServerGetLicenseInfo")
    @RequestWrapper(localName = "ServerGetLicenseInfo", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerGetLicenseInfo")
    @ResponseWrapper(localName = "ServerGetLicenseInfoResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerGetLicenseInfoResponse")
    @WebResult(name = "ServerGetLicenseInfoResult", targetNamespace = "http://www.chili-publisher.com/")
    public String serverGetLicenseInfo(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
            String apiKey);

    /**
     * This operation also sends no apiKey. All seven arguments are Strings that differ only by
     * position, so the three colour arguments (backCol, barCol, textCol) are easy to swap without
     * any compile error.
     */
    @WebMethod(operationName = "DownloadBarcode", action = "http://www.chili-publisher.com/DownloadBarcode")
    @RequestWrapper(localName = "DownloadBarcode", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadBarcode")
    @ResponseWrapper(localName = "DownloadBarcodeResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadBarcodeResponse")
    @WebResult(name = "DownloadBarcodeResult", targetNamespace = "http://www.chili-publisher.com/")
    public String downloadBarcode( 
            @WebParam(name = "type", targetNamespace = "http://www.chili-publisher.com/")
        String type,
            @WebParam(name = "id", targetNamespace = "http://www.chili-publisher.com/")
        String id,
            @WebParam(name = "name", targetNamespace = "http://www.chili-publisher.com/")
        String name, 
            @WebParam(name = "text", targetNamespace = "http://www.chili-publisher.com/")
        String text, 
            @WebParam(name = "backCol", targetNamespace = "http://www.chili-publisher.com/")
        String backCol, 
            @WebParam(name = "barCol", targetNamespace = "http://www.chili-publisher.com/")
        String barCol, 
            @WebParam(name = "textCol", targetNamespace = "http://www.chili-publisher.com/")
        String textCol);

    /**
     * requestedResourceXML travels as escaped text inside its element.
     */
    @WebMethod(operationName = "EnvironmentGetDiskUsage", action = "http://www.chili-publisher.com/EnvironmentGetDiskUsage")
    @RequestWrapper(localName = "EnvironmentGetDiskUsage", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentGetDiskUsage")
    @ResponseWrapper(localName = "EnvironmentGetDiskUsageResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentGetDiskUsageResponse")
    @WebResult(name = "EnvironmentGetDiskUsageResult", targetNamespace = "http://www.chili-publisher.com/")
    public String environmentGetDiskUsage( 
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
            @WebParam(name = "requestedResourceXML", targetNamespace = "http://www.chili-publisher.com/")
        String requestedResourceXML);

    /**
     * pageNum is a primitive int, so it is always sent and cannot be left out. resourceName,
     * itemID and type are adjacent Strings, so their order matters and the compiler will not catch
     * a swap.
     */
    @WebMethod(operationName = "ResourceItemGetURLWithDebugInfo", action = "http://www.chili-publisher.com/ResourceItemGetURLWithDebugInfo")
    @RequestWrapper(localName = "ResourceItemGetURLWithDebugInfo", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetURLWithDebugInfo")
    @ResponseWrapper(localName = "ResourceItemGetURLWithDebugInfoResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetURLWithDebugInfoResponse")
    @WebResult(name = "ResourceItemGetURLWithDebugInfoResult", targetNamespace = "http://www.chili-publisher.com/")
    public String resourceItemGetURLWithDebugInfo( 
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
            @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName, 
            @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
            @WebParam(name = "type", targetNamespace = "http://www.chili-publisher.com/")
        String type,
            @WebParam(name = "pageNum", targetNamespace = "http://www.chili-publisher.com/")
        int pageNum);

    /**
     * This is a separate operation from documentGetFoldingViewerURL, not an overload of it. The
     * parameter list is the same, so only the operation name distinguishes them.
     */
    @WebMethod(operationName = "DocumentGetHTMLFoldingViewerURL", action = "http://www.chili-publisher.com/DocumentGetHTMLFoldingViewerURL")
    @RequestWrapper(localName = "DocumentGetHTMLFoldingViewerURL", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetHTMLFoldingViewerURL")
    @ResponseWrapper(localName = "DocumentGetHTMLFoldingViewerURLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetHTMLFoldingViewerURLResponse")
    @WebResult(name = "DocumentGetHTMLFoldingViewerURLResult", targetNamespace = "http://www.chili-publisher.com/")
    public String documentGetHTMLFoldingViewerURL( 
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
            @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
            @WebParam(name = "foldingSettingsID", targetNamespace = "http://www.chili-publisher.com/")
        String foldingSettingsID,
            @WebParam(name = "modXML", targetNamespace = "http://www.chili-publisher.com/")
        String modXML);

    /**
     * docXML and settingsXML are adjacent String parameters, so passing them in the wrong order
     * compiles and sends each under the other's name.
     */
    @WebMethod(operationName = "DocumentCreateTempIDML", action = "http://www.chili-publisher.com/DocumentCreateTempIDML")
    @RequestWrapper(localName = "DocumentCreateTempIDML", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateTempIDML")
    @ResponseWrapper(localName = "DocumentCreateTempIDMLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateTempIDMLResponse")
    @WebResult(name = "DocumentCreateTempIDMLResult", targetNamespace = "http://www.chili-publisher.com/")
    public String documentCreateTempIDML( 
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
     * The operation name, SOAP action and wrapper names must keep this exact spelling. They are
     * matched character for character against the service, so respelling them breaks the call even
     * though it still compiles.
     */
    @WebMethod(operationName = "TasksGetStatusses", action = "http://www.chili-publisher.com/TasksGetStatusses")
    @RequestWrapper(localName = "TasksGetStatusses", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.TasksGetStatusses")
    @ResponseWrapper(localName = "TasksGetStatussesResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.TasksGetStatussesResponse")
    @WebResult(name = "TasksGetStatussesResult", targetNamespace = "http://www.chili-publisher.com/")
    public String tasksGetStatusses( 
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
            @WebParam(name = "taskXML", targetNamespace = "http://www.chili-publisher.com/")
        String taskXML);

    /**
     * A single String carries either a path or the data itself. This interface does nothing to
     * tell the two apart; the value is sent as is.
     */
    @WebMethod(operationName = "LanguageImportUnicodeText", action = "http://www.chili-publisher.com/LanguageImportUnicodeText")
    @RequestWrapper(localName = "LanguageImportUnicodeText", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.LanguageImportUnicodeText")
    @ResponseWrapper(localName = "LanguageImportUnicodeTextResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.LanguageImportUnicodeTextResponse")
    @WebResult(name = "LanguageImportUnicodeTextResult", targetNamespace = "http://www.chili-publisher.com/")
    public String languageImportUnicodeText( 
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
            @WebParam(name = "languageID", targetNamespace = "http://www.chili-publisher.com/")
        String languageID,
            @WebParam(name = "filePathOrData", targetNamespace = "http://www.chili-publisher.com/")
        String filePathOrData);
}
