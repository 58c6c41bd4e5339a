package com.dorviza.chiliapi;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

/**
 * This is the service endpoint interface for the "mainSoap" port type. Clients get a proxy for it
 * from the JAX-WS runtime rather than implementing it. The targetNamespace here and on every
 * element name must match the service's WSDL exactly, or requests will not bind to an operation.
 */
@WebService(targetNamespace = "http://www.chili-publisher.com/", name = "mainSoap")
public interface ChiliClient {

    /**
     * delete a resource folder
     */
    @WebResult(name = "ResourceFolderDeleteResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceFolderDelete", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceFolderDelete")
    @WebMethod(operationName = "ResourceFolderDelete", action = "http://www.chili-publisher.com/ResourceFolderDelete")
    @ResponseWrapper(localName = "ResourceFolderDeleteResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceFolderDeleteResponse")
    public String resourceFolderDelete(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "relativePath", targetNamespace = "http://www.chili-publisher.com/")
        String relativePath
    );

    /**
     * Create a temporary animation.
     */
    @WebResult(name = "DocumentCreateTempAnimationResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentCreateTempAnimation", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateTempAnimation")
    @WebMethod(operationName = "DocumentCreateTempAnimation", action = "http://www.chili-publisher.com/DocumentCreateTempAnimation")
    @ResponseWrapper(localName = "DocumentCreateTempAnimationResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateTempAnimationResponse")
    public String documentCreateTempAnimation(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "docXML", targetNamespace = "http://www.chili-publisher.com/")
        String docXML,
        @WebParam(name = "taskPriority", targetNamespace = "http://www.chili-publisher.com/")
        int taskPriority
    );

    /**
     * Copy resource folder
     */
    @WebResult(name = "ResourceFolderCopyResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceFolderCopy", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceFolderCopy")
    @WebMethod(operationName = "ResourceFolderCopy", action = "http://www.chili-publisher.com/ResourceFolderCopy")
    @ResponseWrapper(localName = "ResourceFolderCopyResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceFolderCopyResponse")
    public String resourceFolderCopy(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "folderPath", targetNamespace = "http://www.chili-publisher.com/")
        String folderPath,
        @WebParam(name = "newFolderPath", targetNamespace = "http://www.chili-publisher.com/")
        String newFolderPath,
        @WebParam(name = "includeSubFolders", targetNamespace = "http://www.chili-publisher.com/")
        boolean includeSubFolders
    );

    /**
     * apiKey is the only request element, and the result comes back as the text of
     * EnvironmentGetCurrentResult.
     */
    @WebResult(name = "EnvironmentGetCurrentResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "EnvironmentGetCurrent", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentGetCurrent")
    @WebMethod(operationName = "EnvironmentGetCurrent", action = "http://www.chili-publisher.com/EnvironmentGetCurrent")
    @ResponseWrapper(localName = "EnvironmentGetCurrentResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentGetCurrentResponse")
    public String environmentGetCurrent(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey
    );

    /**
     * The wire name here is "threeDModelId" with a lowercase "d", while the 3D viewer URL method
     * uses "threeDModelID". XML names are case-sensitive, so each spelling has to stay exactly as
     * its own operation declares it.
     */
    @WebResult(name = "ThreeDModelCreatePackageResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ThreeDModelCreatePackage", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ThreeDModelCreatePackage")
    @WebMethod(operationName = "ThreeDModelCreatePackage", action = "http://www.chili-publisher.com/ThreeDModelCreatePackage")
    @ResponseWrapper(localName = "ThreeDModelCreatePackageResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ThreeDModelCreatePackageResponse")
    public String threeDModelCreatePackage(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "threeDModelId", targetNamespace = "http://www.chili-publisher.com/")
        String threeDModelId
    );

    /**
     * taskPriority is a primitive int, so it is always sent. Passing 0 transmits an explicit zero;
     * it does not leave the element out.
     */
    @WebResult(name = "DocumentCreateTempImagesAndPDFResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentCreateTempImagesAndPDF", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateTempImagesAndPDF")
    @WebMethod(operationName = "DocumentCreateTempImagesAndPDF", action = "http://www.chili-publisher.com/DocumentCreateTempImagesAndPDF")
    @ResponseWrapper(localName = "DocumentCreateTempImagesAndPDFResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateTempImagesAndPDFResponse")
    public String documentCreateTempImagesAndPDF(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "docXML", targetNamespace = "http://www.chili-publisher.com/")
        String docXML,
        @WebParam(name = "settingsXML", targetNamespace = "http://www.chili-publisher.com/")
        String settingsXML,
        @WebParam(name = "imageConversionProfileID", targetNamespace = "http://www.chili-publisher.com/")
        String imageConversionProfileID,
        @WebParam(name = "taskPriority", targetNamespace = "http://www.chili-publisher.com/")
        int taskPriority
    );

    /**
     * Get the url to preview a 3D model in HTML.
     */
    @WebResult(name = "DocumentGetHTMLThreeDModelViewerURLResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DocumentGetHTMLThreeDModelViewerURL", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetHTMLThreeDModelViewerURL")
    @WebMethod(operationName = "DocumentGetHTMLThreeDModelViewerURL", action = "http://www.chili-publisher.com/DocumentGetHTMLThreeDModelViewerURL")
    @ResponseWrapper(localName = "DocumentGetHTMLThreeDModelViewerURLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetHTMLThreeDModelViewerURLResponse")
    public String documentGetHTMLThreeDModelViewerURL(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "threeDModelID", targetNamespace = "http://www.chili-publisher.com/")
        String threeDModelID,
        @WebParam(name = "modXML", targetNamespace = "http://www.chili-publisher.com/")
        String modXML
    );

    /**
     * apiKey and environmentName are adjacent Strings, so an argument swap here is not caught at
     * compile time.
     */
    @WebResult(name = "SetWorkingEnvironmentResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "SetWorkingEnvironment", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SetWorkingEnvironment")
    @WebMethod(operationName = "SetWorkingEnvironment", action = "http://www.chili-publisher.com/SetWorkingEnvironment")
    @ResponseWrapper(localName = "SetWorkingEnvironmentResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SetWorkingEnvironmentResponse")
    public String setWorkingEnvironment(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "environmentName", targetNamespace = "http://www.chili-publisher.com/")
        String environmentName
    );

    /**
     * languageID is passed as a String, so no numeric or format conversion is applied.
     */
    @WebResult(name = "LanguageGetCsvURLResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "LanguageGetCsvURL", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.LanguageGetCsvURL")
    @WebMethod(operationName = "LanguageGetCsvURL", action = "http://www.chili-publisher.com/LanguageGetCsvURL")
    @ResponseWrapper(localName = "LanguageGetCsvURLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.LanguageGetCsvURLResponse")
    public String languageGetCsvURL(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "languageID", targetNamespace = "http://www.chili-publisher.com/")
        String languageID
    );

    /**
     * The xml argument is sent as the text content of a single element, so XML markup inside it is
     * escaped during marshalling.
     */
    @WebResult(name = "ServerSaveLoggingSettingsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ServerSaveLoggingSettings", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerSaveLoggingSettings")
    @WebMethod(operationName = "ServerSaveLoggingSettings", action = "http://www.chili-publisher.com/ServerSaveLoggingSettings")
    @ResponseWrapper(localName = "ServerSaveLoggingSettingsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerSaveLoggingSettingsResponse")
    public String serverSaveLoggingSettings(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "xml", targetNamespace = "http://www.chili-publisher.com/")
        String xml
    );

    /**
     * apiKey is the only request element, and the result is the text of EnvironmentListResult
     * returned as a String.
     */
    @WebResult(name = "EnvironmentListResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "EnvironmentList", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentList")
    @WebMethod(operationName = "EnvironmentList", action = "http://www.chili-publisher.com/EnvironmentList")
    @ResponseWrapper(localName = "EnvironmentListResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentListResponse")
    public String environmentList(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey
    );

    /**
     * allIcons is a primitive boolean and is always present in the request, alongside itemID.
     */
    @WebResult(name = "IconSetGetIconsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "IconSetGetIcons", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.IconSetGetIcons")
    @WebMethod(operationName = "IconSetGetIcons", action = "http://www.chili-publisher.com/IconSetGetIcons")
    @ResponseWrapper(localName = "IconSetGetIconsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.IconSetGetIconsResponse")
    public String iconSetGetIcons(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "allIcons", targetNamespace = "http://www.chili-publisher.com/")
        boolean allIcons
    );

    /**
     * This method takes twelve positional arguments, and most of them are consecutive Strings:
     * resourceName, newName, folderPath, url, login, pw, then previewFileURL and previewExtension.
     * Swapping two of them still compiles but sends values under the wrong element names.
     */
    @WebResult(name = "ResourceItemAddFromURLWithModificationDateResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceItemAddFromURLWithModificationDate", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemAddFromURLWithModificationDate")
    @WebMethod(operationName = "ResourceItemAddFromURLWithModificationDate", action = "http://www.chili-publisher.com/ResourceItemAddFromURLWithModificationDate")
    @ResponseWrapper(localName = "ResourceItemAddFromURLWithModificationDateResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemAddFromURLWithModificationDateResponse")
    public String resourceItemAddFromURLWithModificationDate(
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
        boolean isPermanentPreview,
        @WebParam(name = "modificationDate", targetNamespace = "http://www.chili-publisher.com/")
        String modificationDate
    );

    /**
     * requestWithCredentials is typed as String rather than boolean. Whatever text the caller
     * passes is sent unchanged, and nothing here converts or checks it.
     */
    @WebResult(name = "ApiKeySetRequestWithCredentialsForDomainResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ApiKeySetRequestWithCredentialsForDomain", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ApiKeySetRequestWithCredentialsForDomain")
    @WebMethod(operationName = "ApiKeySetRequestWithCredentialsForDomain", action = "http://www.chili-publisher.com/ApiKeySetRequestWithCredentialsForDomain")
    @ResponseWrapper(localName = "ApiKeySetRequestWithCredentialsForDomainResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ApiKeySetRequestWithCredentialsForDomainResponse")
    public String apiKeySetRequestWithCredentialsForDomain(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "domain", targetNamespace = "http://www.chili-publisher.com/")
        String domain,
        @WebParam(name = "requestWithCredentials", targetNamespace = "http://www.chili-publisher.com/")
        String requestWithCredentials
    );

    /**
     * The clear flag is always transmitted. Passing false sends an explicit false element.
     */
    @WebResult(name = "ProfilingSaveSnapshotResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ProfilingSaveSnapshot", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ProfilingSaveSnapshot")
    @WebMethod(operationName = "ProfilingSaveSnapshot", action = "http://www.chili-publisher.com/ProfilingSaveSnapshot")
    @ResponseWrapper(localName = "ProfilingSaveSnapshotResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ProfilingSaveSnapshotResponse")
    public String profilingSaveSnapshot(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "fileName", targetNamespace = "http://www.chili-publisher.com/")
        String fileName,
        @WebParam(name = "clear", targetNamespace = "http://www.chili-publisher.com/")
        boolean clear
    );

    /**
     * This operation sends five String elements in the order apiKey, resourceName, id, setName,
     * xml. The xml value goes out as escaped text inside the xml element.
     */
    @WebResult(name = "ResourceItemSaveCustomMetaDataResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceItemSaveCustomMetaData", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemSaveCustomMetaData")
    @WebMethod(operationName = "ResourceItemSaveCustomMetaData", action = "http://www.chili-publisher.com/ResourceItemSaveCustomMetaData")
    @ResponseWrapper(localName = "ResourceItemSaveCustomMetaDataResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemSaveCustomMetaDataResponse")
    public String resourceItemSaveCustomMetaData(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "id", targetNamespace = "http://www.chili-publisher.com/")
        String id,
        @WebParam(name = "setName", targetNamespace = "http://www.chili-publisher.com/")
        String setName,
        @WebParam(name = "xml", targetNamespace = "http://www.chili-publisher.com/")
        String xml
    );

    /**
     * Here name and xml are both Strings. Passing them in the wrong order still compiles and sends
     * each value under the other's element.
     */
    @WebResult(name = "ServerSaveSystemInfoXMLResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ServerSaveSystemInfoXML", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerSaveSystemInfoXML")
    @WebMethod(operationName = "ServerSaveSystemInfoXML", action = "http://www.chili-publisher.com/ServerSaveSystemInfoXML")
    @ResponseWrapper(localName = "ServerSaveSystemInfoXMLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerSaveSystemInfoXMLResponse")
    public String serverSaveSystemInfoXML(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "name", targetNamespace = "http://www.chili-publisher.com/")
        String name,
        @WebParam(name = "xml", targetNamespace = "http://www.chili-publisher.com/")
        String xml
    );

    /**
     * extended is a primitive boolean, so false is sent explicitly and cannot be left unset.
     */
    @WebResult(name = "ServerGetSystemInfoResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ServerGetSystemInfo", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerGetSystemInfo")
    @WebMethod(operationName = "ServerGetSystemInfo", action = "http://www.chili-publisher.com/ServerGetSystemInfo")
    @ResponseWrapper(localName = "ServerGetSystemInfoResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerGetSystemInfoResponse")
    public String serverGetSystemInfo(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "data", targetNamespace = "http://www.chili-publisher.com/")
        String data,
        @WebParam(name = "extended", targetNamespace = "http://www.chili-publisher.com/")
        boolean extended
    );

    /**
     * includeSubDirectories and includeFiles are adjacent booleans. A call that swaps them
     * compiles and runs, so keep the argument order in step with these names.
     */
    @WebResult(name = "ResourceGetTreeResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceGetTree", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceGetTree")
    @WebMethod(operationName = "ResourceGetTree", action = "http://www.chili-publisher.com/ResourceGetTree")
    @ResponseWrapper(localName = "ResourceGetTreeResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceGetTreeResponse")
    public String resourceGetTree(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "parentFolder", targetNamespace = "http://www.chili-publisher.com/")
        String parentFolder,
        @WebParam(name = "includeSubDirectories", targetNamespace = "http://www.chili-publisher.com/")
        boolean includeSubDirectories,
        @WebParam(name = "includeFiles", targetNamespace = "http://www.chili-publisher.com/")
        boolean includeFiles
    );

    /**
     * environmentName selects the environment by name and xml carries the settings as text. Both
     * are plain Strings, so a swapped call compiles.
     */
    @WebResult(name = "EnvironmentSaveSettingsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "EnvironmentSaveSettings", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentSaveSettings")
    @WebMethod(operationName = "EnvironmentSaveSettings", action = "http://www.chili-publisher.com/EnvironmentSaveSettings")
    @ResponseWrapper(localName = "EnvironmentSaveSettingsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentSaveSettingsResponse")
    public String environmentSaveSettings(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "environmentName", targetNamespace = "http://www.chili-publisher.com/")
        String environmentName,
        @WebParam(name = "xml", targetNamespace = "http://www.chili-publisher.com/")
        String xml
    );

}
