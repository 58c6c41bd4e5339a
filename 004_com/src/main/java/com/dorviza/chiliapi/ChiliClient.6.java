package com.dorviza.chiliapi;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://www.chili-publisher.com/", name = "mainSoap")
public interface ChiliClient {

    /**
     * Adds a new resource folder.
     *
     * @param resourceName repository name
     * @param newName      the new name for this folder
     * @param parentPath   the path of the folder that will contain this new folder
     */

    @RequestWrapper(localName = "ResourceFolderAdd", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceFolderAdd")
    @WebMethod(operationName = "ResourceFolderAdd", action = "http://www.chili-publisher.com/ResourceFolderAdd")
    @ResponseWrapper(localName = "ResourceFolderAddResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceFolderAddResponse")
    @WebResult(name = "ResourceFolderAddResult", targetNamespace = "http://www.chili-publisher.com/")
    public String resourceFolderAdd(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey,
            @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/") java.lang.String resourceName,
            @WebParam(name = "newName", targetNamespace = "http://www.chili-publisher.com/") java.lang.String newName,
            @WebParam(name = "parentPath", targetNamespace = "http://www.chili-publisher.com/") java.lang.String parentPath
    );
    /**
     * Obtains the URL of a resource item for an anonymous user.
     *
     * @param resourceName repository name
     * @param itemID       the resource itemID to obtain the URL for
     * @param type         the type of file to get the URL for
     * @param pageNum      page number
     */
    @RequestWrapper(localName = "ResourceItemGetURLForAnonymousUser", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetURLForAnonymousUser")
    @WebMethod(operationName = "ResourceItemGetURLForAnonymousUser", action = "http://www.chili-publisher.com/ResourceItemGetURLForAnonymousUser")
    @ResponseWrapper(localName = "ResourceItemGetURLForAnonymousUserResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetURLForAnonymousUserResponse")
    @WebResult(name = "ResourceItemGetURLForAnonymousUserResult", targetNamespace = "http://www.chili-publisher.com/")
    public String resourceItemGetURLForAnonymousUser(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey,
            @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/") java.lang.String resourceName,
            @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/") java.lang.String itemID,
            @WebParam(name = "type", targetNamespace = "http://www.chili-publisher.com/") java.lang.String type,
            @WebParam(name = "pageNum", targetNamespace = "http://www.chili-publisher.com/") int pageNum
    );
    /**
     * Gets the resource folder structure starting from the supplied parent folder, up to the given level.
     *
     * @param resourceName repository name
     * @param parentFolder the root folder where to start
     * @param numLevels    number of levels to return
     */
    @RequestWrapper(localName = "ResourceGetTreeLevel", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceGetTreeLevel")
    @WebMethod(operationName = "ResourceGetTreeLevel", action = "http://www.chili-publisher.com/ResourceGetTreeLevel")
    @ResponseWrapper(localName = "ResourceGetTreeLevelResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceGetTreeLevelResponse")
    @WebResult(name = "ResourceGetTreeLevelResult", targetNamespace = "http://www.chili-publisher.com/")
    public String resourceGetTreeLevel(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey,
            @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/") java.lang.String resourceName,
            @WebParam(name = "parentFolder", targetNamespace = "http://www.chili-publisher.com/") java.lang.String parentFolder,
            @WebParam(name = "numLevels", targetNamespace = "http://www.chili-publisher.com/") int numLevels
    );
    /**
     * Makes a license request to a remote function of the server.
     *
     * @param remoteFunction name of the remote function
     * @param argumentsXML   XML based on the function called
     */
    @RequestWrapper(localName = "ServerLicenseRequest", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerLicenseRequest")
    @WebMethod(operationName = "ServerLicenseRequest", action = "http://www.chili-publisher.com/ServerLicenseRequest")
    @ResponseWrapper(localName = "ServerLicenseRequestResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerLicenseRequestResponse")
    @WebResult(name = "ServerLicenseRequestResult", targetNamespace = "http://www.chili-publisher.com/")
    public String serverLicenseRequest(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey,
            @WebParam(name = "remoteFunction", targetNamespace = "http://www.chili-publisher.com/") java.lang.String remoteFunction,
            @WebParam(name = "argumentsXML", targetNamespace = "http://www.chili-publisher.com/") java.lang.String argumentsXML
    );
    /**
     * Obtains the URL of a resource item.
     *
     * @param resourceName resource name
     * @param itemID       itemID to obtain the URL for
     * @param type         the type of file to get the URL for
     * @param pageNum      page number
     */
    @RequestWrapper(localName = "ResourceItemGetURL", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetURL")
    @WebMethod(operationName = "ResourceItemGetURL", action = "http://www.chili-publisher.com/ResourceItemGetURL")
    @ResponseWrapper(localName = "ResourceItemGetURLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetURLResponse")
    @WebResult(name = "ResourceItemGetURLResult", targetNamespace = "http://www.chili-publisher.com/")
    public String resourceItemGetURL(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey,
            @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/") java.lang.String resourceName,
            @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/") java.lang.String itemID,
            @WebParam(name = "type", targetNamespace = "http://www.chili-publisher.com/") java.lang.String type,
            @WebParam(name = "pageNum", targetNamespace = "http://www.chili-publisher.com/") int pageNum
    );
    /**
     * Gets the combined language strings.
     *
     * @param languageID       language ID
     * @param overrideBasedOn  what the override is based on
     * @param apiKey           api key
     */
    @RequestWrapper(localName = "LanguageGetCombinedStrings", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.LanguageGetCombinedStrings")
    @WebMethod(operationName = "LanguageGetCombinedStrings", action = "http://www.chili-publisher.com/LanguageGetCombinedStrings")
    @ResponseWrapper(localName = "LanguageGetCombinedStringsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.LanguageGetCombinedStringsResponse")
    @WebResult(name = "LanguageGetCombinedStringsResult", targetNamespace = "http://www.chili-publisher.com/")
    public String languageGetCombinedStrings(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey,
            @WebParam(name = "languageID", targetNamespace = "http://www.chili-publisher.com/") java.lang.String languageID,
            @WebParam(name = "overrideBasedOn", targetNamespace = "http://www.chili-publisher.com/") java.lang.String overrideBasedOn
    );
    /**
     * Sets up a document's variables based on a list of variables defined in XML format.
     *
     * @param itemID                     itemID of the document
     * @param replaceExistingVariables   whether to replace the existing variables
     * @param apiKey                     api key
     * @param definitionXML              XML defining the variables to set on the document
     */
    @RequestWrapper(localName = "DocumentSetVariableDefinitions", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentSetVariableDefinitions")
    @WebMethod(operationName = "DocumentSetVariableDefinitions", action = "http://www.chili-publisher.com/DocumentSetVariableDefinitions")
    @ResponseWrapper(localName = "DocumentSetVariableDefinitionsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentSetVariableDefinitionsResponse")
    @WebResult(name = "DocumentSetVariableDefinitionsResult", targetNamespace = "http://www.chili-publisher.com/")
    public String documentSetVariableDefinitions(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey,
            @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/") java.lang.String itemID,
            @WebParam(name = "definitionXML", targetNamespace = "http://www.chili-publisher.com/") java.lang.String definitionXML,
            @WebParam(name = "replaceExistingVariables", targetNamespace = "http://www.chili-publisher.com/") boolean replaceExistingVariables
    );
    /**
     * Deletes an environment.
     *
     * @param environmentName name of the environment to delete
     */
    @RequestWrapper(localName = "EnvironmentDelete", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentDelete")
    @WebMethod(operationName = "EnvironmentDelete", action = "http://www.chili-publisher.com/EnvironmentDelete")
    @ResponseWrapper(localName = "EnvironmentDeleteResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentDeleteResponse")
    @WebResult(name = "EnvironmentDeleteResult", targetNamespace = "http://www.chili-publisher.com/")
    public String environmentDelete(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey,
            @WebParam(name = "environmentName", targetNamespace = "http://www.chili-publisher.com/") java.lang.String environmentName
    );
    /**
     * Clears the header fields set for server downloads made with this API key.
     *
     * @param apiKey api key
     */
    @RequestWrapper(localName = "ApiKeyClearHeaderFieldsForServerDownloads", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ApiKeyClearHeaderFieldsForServerDownloads")
    @WebMethod(operationName = "ApiKeyClearHeaderFieldsForServerDownloads", action = "http://www.chili-publisher.com/ApiKeyClearHeaderFieldsForServerDownloads")
    @ResponseWrapper(localName = "ApiKeyClearHeaderFieldsForServerDownloadsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ApiKeyClearHeaderFieldsForServerDownloadsResponse")
    @WebResult(name = "ApiKeyClearHeaderFieldsForServerDownloadsResult", targetNamespace = "http://www.chili-publisher.com/")
    public String apiKeyClearHeaderFieldsForServerDownloads(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey
    );
    /**
     * Locks an API key.
     *
     * @param apiKeyToLock api key to lock
     */
    @RequestWrapper(localName = "LockApiKey", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.LockApiKey")
    @WebMethod(operationName = "LockApiKey", action = "http://www.chili-publisher.com/LockApiKey")
    @ResponseWrapper(localName = "LockApiKeyResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.LockApiKeyResponse")
    @WebResult(name = "LockApiKeyResult", targetNamespace = "http://www.chili-publisher.com/")
    public String lockApiKey(
            @WebParam(name = "apiKeyToLock", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKeyToLock
    );
    /**
     * Adds a file as a preview override to a resource item.
     *
     * @param itemID             the itemID to add the preview override to
     * @param previewFileData    data of the file to be used as the preview
     * @param previewExtension   the extension to save the preview as
     * @param isPermanentPreview whether the preview is permanent
     * @param apiKey             api key
     * @param resourceName       repository name
     */
    @RequestWrapper(localName = "ResourceItemAddPreviewOverride", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemAddPreviewOverride")
    @WebMethod(operationName = "ResourceItemAddPreviewOverride", action = "http://www.chili-publisher.com/ResourceItemAddPreviewOverride")
    @ResponseWrapper(localName = "ResourceItemAddPreviewOverrideResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemAddPreviewOverrideResponse")
    @WebResult(name = "ResourceItemAddPreviewOverrideResult", targetNamespace = "http://www.chili-publisher.com/")
    public String resourceItemAddPreviewOverride(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey,
            @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/") java.lang.String resourceName,
            @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/") java.lang.String itemID,
            @WebParam(name = "previewFileData", targetNamespace = "http://www.chili-publisher.com/") java.lang.String previewFileData,
            @WebParam(name = "previewExtension", targetNamespace = "http://www.chili-publisher.com/") java.lang.String previewExtension,
            @WebParam(name = "isPermanentPreview", targetNamespace = "http://www.chili-publisher.com/") boolean isPermanentPreview
    );
    /**
     * Gets the reflection maps of the environment.
     *
     * @param apiKey api key
     */
    @RequestWrapper(localName = "EnvironmentGetReflectionMaps", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentGetReflectionMaps")
    @WebMethod(operationName = "EnvironmentGetReflectionMaps", action = "http://www.chili-publisher.com/EnvironmentGetReflectionMaps")
    @ResponseWrapper(localName = "EnvironmentGetReflectionMapsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentGetReflectionMapsResponse")
    @WebResult(name = "EnvironmentGetReflectionMapsResult", targetNamespace = "http://www.chili-publisher.com/")
    public String environmentGetReflectionMaps(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey
    );
    /**
     * Sets a datasource for the document.
     *
     * @param itemID         the itemID of the document
     * @param apiKey         api key
     * @param datasourceXML  datasource XML definition
     */
    @RequestWrapper(localName = "DocumentSetDataSource", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentSetDataSource")
    @WebMethod(operationName = "DocumentSetDataSource", action = "http://www.chili-publisher.com/DocumentSetDataSource")
    @ResponseWrapper(localName = "DocumentSetDataSourceResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentSetDataSourceResponse")
    @WebResult(name = "DocumentSetDataSourceResult", targetNamespace = "http://www.chili-publisher.com/")
    public String documentSetDataSource(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey,
            @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/") java.lang.String itemID,
            @WebParam(name = "datasourceXML", targetNamespace = "http://www.chili-publisher.com/") java.lang.String datasourceXML
    );
    /**
     * Adds a new resource item.
     *
     * @param resourceName                  repository name
     * @param newName                       the name of the item to add
     * @param folderPath                    the path of the folder where the new item is added
     * @param xml                           item XML representing the item to add
     * @param fileData                      data of the file to attach
     * @param apiKey                        api key
     */
    @RequestWrapper(localName = "ResourceItemAdd", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemAdd")
    @WebMethod(operationName = "ResourceItemAdd", action = "http://www.chili-publisher.com/ResourceItemAdd")
    @ResponseWrapper(localName = "ResourceItemAddResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemAddResponse")
    @WebResult(name = "ResourceItemAddResult", targetNamespace = "http://www.chili-publisher.com/")
    public String resourceItemAdd(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey,
            @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/") java.lang.String resourceName,
            @WebParam(name = "newName", targetNamespace = "http://www.chili-publisher.com/") java.lang.String newName,
            @WebParam(name = "folderPath", targetNamespace = "http://www.chili-publisher.com/") java.lang.String folderPath,
            @WebParam(name = "xml", targetNamespace = "http://www.chili-publisher.com/") java.lang.String xml,
            @WebParam(name = "fileData", targetNamespace = "http://www.chili-publisher.com/") java.lang.String fileData
    );
    /**
     * Saves the library settings of a resource.
     *
     * @param apiKey             api key
     * @param resourceName       repository name
     * @param libraryName        the library whose settings are saved
     * @param xml                XML representing the library settings
     */
    @RequestWrapper(localName = "ResourceLibrarySaveSettings", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceLibrarySaveSettings")
    @WebMethod(operationName = "ResourceLibrarySaveSettings", action = "http://www.chili-publisher.com/ResourceLibrarySaveSettings")
    @ResponseWrapper(localName = "ResourceLibrarySaveSettingsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceLibrarySaveSettingsResponse")
    @WebResult(name = "ResourceLibrarySaveSettingsResult", targetNamespace = "http://www.chili-publisher.com/")
    public String resourceLibrarySaveSettings(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey,
            @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/") java.lang.String resourceName,
            @WebParam(name = "libraryName", targetNamespace = "http://www.chili-publisher.com/") java.lang.String libraryName,
            @WebParam(name = "xml", targetNamespace = "http://www.chili-publisher.com/") java.lang.String xml
    );
    /**
     * Creates an IDML file from a document.
     *
     * @param itemID         the itemID of the document
     * @param apiKey         api key
     * @param settingsXML    settings XML
     * @param taskPriority   the priority of the task
     */
    @RequestWrapper(localName = "DocumentCreateIDML", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateIDML")
    @WebMethod(operationName = "DocumentCreateIDML", action = "http://www.chili-publisher.com/DocumentCreateIDML")
    @ResponseWrapper(localName = "DocumentCreateIDMLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateIDMLResponse")
    @WebResult(name = "DocumentCreateIDMLResult", targetNamespace = "http://www.chili-publisher.com/")
    public String documentCreateIDML(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey,
            @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/") java.lang.String itemID,
            @WebParam(name = "settingsXML", targetNamespace = "http://www.chili-publisher.com/") java.lang.String settingsXML,
            @WebParam(name = "taskPriority", targetNamespace = "http://www.chili-publisher.com/") int taskPriority
    );
    /**
     * Downloads a reflection map.
     *
     * @param name             name of the reflection map
     * @param side             side of the reflection map
     */
    @RequestWrapper(localName = "DownloadReflectionMap", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadReflectionMap")
    @WebMethod(operationName = "DownloadReflectionMap", action = "http://www.chili-publisher.com/DownloadReflectionMap")
    @ResponseWrapper(localName = "DownloadReflectionMapResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadReflectionMapResponse")
    @WebResult(name = "DownloadReflectionMapResult", targetNamespace = "http://www.chili-publisher.com/")
    public String downloadReflectionMap(
            @WebParam(name = "name", targetNamespace = "http://www.chili-publisher.com/") java.lang.String name,
            @WebParam(name = "side", targetNamespace = "http://www.chili-publisher.com/") java.lang.String side
    );
    /**
     * Creates a document from an ODT file.
     *
     * @param documentName     name of the document to be created
     * @param folderPath       folder path in the repository
     * @param apiKey           api key
     * @param odtPathOrData    path or data of the ODT file
     * @param settingsXML      settings XML
     */
    @RequestWrapper(localName = "DocumentCreateFromODT", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateFromODT")
    @WebMethod(operationName = "DocumentCreateFromODT", action = "http://www.chili-publisher.com/DocumentCreateFromODT")
    @ResponseWrapper(localName = "DocumentCreateFromODTResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateFromODTResponse")
    @WebResult(name = "DocumentCreateFromODTResult", targetNamespace = "http://www.chili-publisher.com/")
    public String documentCreateFromODT(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey,
            @WebParam(name = "documentName", targetNamespace = "http://www.chili-publisher.com/") java.lang.String documentName,
            @WebParam(name = "folderPath", targetNamespace = "http://www.chili-publisher.com/") java.lang.String folderPath,
            @WebParam(name = "odtPathOrData", targetNamespace = "http://www.chili-publisher.com/") java.lang.String odtPathOrData,
            @WebParam(name = "settingsXML", targetNamespace = "http://www.chili-publisher.com/") java.lang.String settingsXML
    );
    /**
     * Removes the preview override from a resource item.
     *
     * @param itemID                the itemID to remove the preview override from
     * @param apiKey                api key
     * @param resourceName          repository name
     */
    @RequestWrapper(localName = "ResourceItemRemovePreviewOverride", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemRemovePreviewOverride")
    @WebMethod(operationName = "ResourceItemRemovePreviewOverride", action = "http://www.chili-publisher.com/ResourceItemRemovePreviewOverride")
    @ResponseWrapper(localName = "ResourceItemRemovePreviewOverrideResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemRemovePreviewOverrideResponse")
    @WebResult(name = "ResourceItemRemovePreviewOverrideResult", targetNamespace = "http://www.chili-publisher.com/")
    public String resourceItemRemovePreviewOverride(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey,
            @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/") java.lang.String resourceName,
            @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/") java.lang.String itemID
    );
    /**
     * Sets the language of the user.
     *
     * @param languageIdOrName          the ID or name of the language
     * @param ignoreWorkSpaceLanguage   whether to ignore the workspace language
     * @param apiKey                    api key
     */
    @RequestWrapper(localName = "SetUserLanguage", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SetUserLanguage")
    @WebMethod(operationName = "SetUserLanguage", action = "http://www.chili-publisher.com/SetUserLanguage")
    @ResponseWrapper(localName = "SetUserLanguageResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SetUserLanguageResponse")
    @WebResult(name = "SetUserLanguageResult", targetNamespace = "http://www.chili-publisher.com/")
    public String setUserLanguage(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/") java.lang.String apiKey,
            @WebParam(name = "languageIdOrName", targetNamespace = "http://www.chili-publisher.com/") java.lang.String languageIdOrName,
            @WebParam(name = "ignoreWorkSpaceLanguage", targetNamespace = "http://www.chili-publisher.com/") boolean ignoreWorkSpaceLanguage);
}
