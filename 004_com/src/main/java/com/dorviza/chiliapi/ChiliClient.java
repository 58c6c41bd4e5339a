package com.dorviza.chiliapi;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

/**
 * JAX-WS service endpoint interface. The runtime builds a proxy from these annotations, so the
 * targetNamespace, operation names, actions and parameter element names must match the service's
 * contract exactly. The Java method and parameter names are local and can be renamed freely. Every
 * call is a blocking round trip, and every result is a single String that the caller must parse.
 */
@WebService(name = "mainSoap", targetNamespace = "http://www.chili-publisher.com/")
public interface ChiliClient {


    /**
     * operationName, action and the request wrapper localName must all name the same operation.
     * The response wrapper localName is that name plus "Response". Each className points at a JAXB
     * wrapper bean in com.chili_publisher, so moving or renaming those beans means updating every
     * className in this interface.
     */
    @WebMethod(operationName = "TasksGetQueueOverview", action = "http://www.chili-publisher.com/TasksGetQueueOverview")
    @WebResult(name = "TasksGetQueueOverviewResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "TasksGetQueueOverview", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.TasksGetQueueOverview")
    @ResponseWrapper(localName = "TasksGetQueueOverviewResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.TasksGetQueueOverviewResponse")
    public String tasksGetQueueOverview(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey);

    /**
     * resourceName and libraryName are both Strings. Their order here must follow the Java
     * signature, while the service itself matches them by element name.
     */
    @WebMethod(operationName = "ResourceLibraryGetSettings", action = "http://www.chili-publisher.com/ResourceLibraryGetSettings")
    @WebResult(name = "ResourceLibraryGetSettingsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceLibraryGetSettings", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceLibraryGetSettings")
    @ResponseWrapper(localName = "ResourceLibraryGetSettingsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceLibraryGetSettingsResponse")
    public String resourceLibraryGetSettings(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "libraryName", targetNamespace = "http://www.chili-publisher.com/")
        String libraryName);

    /**
     * This has the same parameter list as switchServerFlowGetFullConfig. Calling the wrong one
     * compiles and sends the same arguments to a different operation.
     */
    @WebMethod(operationName = "SwitchServerFlowGetSubmitPoints", action = "http://www.chili-publisher.com/SwitchServerFlowGetSubmitPoints")
    @WebResult(name = "SwitchServerFlowGetSubmitPointsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "SwitchServerFlowGetSubmitPoints", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerFlowGetSubmitPoints")
    @ResponseWrapper(localName = "SwitchServerFlowGetSubmitPointsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerFlowGetSubmitPointsResponse")
    public String switchServerFlowGetSubmitPoints(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "switchServerID", targetNamespace = "http://www.chili-publisher.com/")
        String switchServerID,
        @WebParam(name = "flowID", targetNamespace = "http://www.chili-publisher.com/")
        String flowID);

    /**
     * The item is addressed by resourceName together with itemID, in that order. Both are Strings,
     * so swapping them still compiles.
     */
    @WebMethod(operationName = "ResourceItemResetPreviews", action = "http://www.chili-publisher.com/ResourceItemResetPreviews")
    @WebResult(name = "ResourceItemResetPreviewsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceItemResetPreviews", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemResetPreviews")
    @ResponseWrapper(localName = "ResourceItemResetPreviewsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemResetPreviewsResponse")
    public String resourceItemResetPreviews(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID);

    /**
     * headerFieldKey and headerFieldValue are adjacent Strings. A swapped pair compiles and is
     * sent exactly as passed.
     */
    @WebMethod(operationName = "ApiKeySetRequestHeaderForDomain", action = "http://www.chili-publisher.com/ApiKeySetRequestHeaderForDomain")
    @WebResult(name = "ApiKeySetRequestHeaderForDomainResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ApiKeySetRequestHeaderForDomain", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ApiKeySetRequestHeaderForDomain")
    @ResponseWrapper(localName = "ApiKeySetRequestHeaderForDomainResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ApiKeySetRequestHeaderForDomainResponse")
    public String apiKeySetRequestHeaderForDomain(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "domain", targetNamespace = "http://www.chili-publisher.com/")
        String domain,
        @WebParam(name = "headerFieldKey", targetNamespace = "http://www.chili-publisher.com/")
        String headerFieldKey,
        @WebParam(name = "headerFieldValue", targetNamespace = "http://www.chili-publisher.com/")
        String headerFieldValue);

    /**
     * pageSize and pageNum are primitive ints, so they are always present in the request and
     * cannot be left out to get a server default. A caller cannot pass null for either.
     */
    @WebMethod(operationName = "ResourceSearchPaged", action = "http://www.chili-publisher.com/ResourceSearchPaged")
    @WebResult(name = "ResourceSearchPagedResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceSearchPaged", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceSearchPaged")
    @ResponseWrapper(localName = "ResourceSearchPagedResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceSearchPagedResponse")
    public String resourceSearchPaged(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "name", targetNamespace = "http://www.chili-publisher.com/")
        String name,
        @WebParam(name = "pageSize", targetNamespace = "http://www.chili-publisher.com/")
        int pageSize,
        @WebParam(name = "pageNum", targetNamespace = "http://www.chili-publisher.com/")
        int pageNum);

    /**
     * apiKey is the only argument.
     */
    @WebMethod(operationName = "ResourceList", action = "http://www.chili-publisher.com/ResourceList")
    @WebResult(name = "ResourceListResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceList", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceList")
    @ResponseWrapper(localName = "ResourceListResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceListResponse")
    public String resourceList(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey);

    /**
     * This accepts only a path. resourceItemGetByIdOrPath accepts either an ID or a path in one
     * element.
     */
    @WebMethod(operationName = "ResourceItemGetByPath", action = "http://www.chili-publisher.com/ResourceItemGetByPath")
    @WebResult(name = "ResourceItemGetByPathResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceItemGetByPath", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetByPath")
    @ResponseWrapper(localName = "ResourceItemGetByPathResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetByPathResponse")
    public String resourceItemGetByPath(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "itemPath", targetNamespace = "http://www.chili-publisher.com/")
        String itemPath);

    /**
     * All five arguments are Strings in a fixed order, so swapping url, userName, userPW or oemKey
     * at a call site compiles without complaint. The binding places each value under the element
     * name given in its WebParam, not by meaning.
     */
    @WebMethod(operationName = "SwitchServerTestConnection", action = "http://www.chili-publisher.com/SwitchServerTestConnection")
    @WebResult(name = "SwitchServerTestConnectionResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "SwitchServerTestConnection", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerTestConnection")
    @ResponseWrapper(localName = "SwitchServerTestConnectionResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerTestConnectionResponse")
    public String switchServerTestConnection(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "url", targetNamespace = "http://www.chili-publisher.com/")
        String url,
        @WebParam(name = "userName", targetNamespace = "http://www.chili-publisher.com/")
        String userName,
        @WebParam(name = "userPW", targetNamespace = "http://www.chili-publisher.com/")
        String userPW,
        @WebParam(name = "oemKey", targetNamespace = "http://www.chili-publisher.com/")
        String oemKey);

    /**
     * dataSourceID is the only argument besides apiKey.
     */
    @WebMethod(operationName = "DataSourceListSampleFiles", action = "http://www.chili-publisher.com/DataSourceListSampleFiles")
    @WebResult(name = "DataSourceListSampleFilesResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DataSourceListSampleFiles", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DataSourceListSampleFiles")
    @ResponseWrapper(localName = "DataSourceListSampleFilesResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DataSourceListSampleFilesResponse")
    public String dataSourceListSampleFiles(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "dataSourceID", targetNamespace = "http://www.chili-publisher.com/")
        String dataSourceID);

    /**
     * itemIdOrPath carries either form in a single element. Use resourceItemGetByPath when only a
     * path is meant.
     */
    @WebMethod(operationName = "ResourceItemGetByIdOrPath", action = "http://www.chili-publisher.com/ResourceItemGetByIdOrPath")
    @WebResult(name = "ResourceItemGetByIdOrPathResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceItemGetByIdOrPath", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetByIdOrPath")
    @ResponseWrapper(localName = "ResourceItemGetByIdOrPathResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetByIdOrPathResponse")
    public String resourceItemGetByIdOrPath(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "itemIdOrPath", targetNamespace = "http://www.chili-publisher.com/")
        String itemIdOrPath);

    /**
     * fileData is a String, so binary file content must already be encoded as text by the caller.
     * The whole payload is held in memory and sent inside one SOAP message.
     */
    @WebMethod(operationName = "ResourceItemReplaceFile", action = "http://www.chili-publisher.com/ResourceItemReplaceFile")
    @WebResult(name = "ResourceItemReplaceFileResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceItemReplaceFile", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemReplaceFile")
    @ResponseWrapper(localName = "ResourceItemReplaceFileResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemReplaceFileResponse")
    public String resourceItemReplaceFile(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
        String resourceName,
        @WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
        String itemID,
        @WebParam(name = "fileData", targetNamespace = "http://www.chili-publisher.com/")
        String fileData);

    /**
     * fileData follows the same text-only rule as in resourceItemReplaceFile. stylesMapping is a
     * separate string element sent alongside it.
     */
    @WebMethod(operationName = "ODTGetTextFlow", action = "http://www.chili-publisher.com/ODTGetTextFlow")
    @WebResult(name = "ODTGetTextFlowResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ODTGetTextFlow", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ODTGetTextFlow")
    @ResponseWrapper(localName = "ODTGetTextFlowResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ODTGetTextFlowResponse")
    public String odtGetTextFlow(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "fileData", targetNamespace = "http://www.chili-publisher.com/")
        String fileData,
        @WebParam(name = "stylesMapping", targetNamespace = "http://www.chili-publisher.com/")
        String stylesMapping);

    /**
     * This is one of three operations here with no apiKey parameter; it takes userName and
     * password instead. settingsXML is sent as string content, so JAXB escapes any markup in it as
     * text rather than embedding it as child elements.
     */
    @WebMethod(operationName = "GenerateApiKeyWithSettings", action = "http://www.chili-publisher.com/GenerateApiKeyWithSettings")
    @WebResult(name = "GenerateApiKeyWithSettingsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "GenerateApiKeyWithSettings", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.GenerateApiKeyWithSettings")
    @ResponseWrapper(localName = "GenerateApiKeyWithSettingsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.GenerateApiKeyWithSettingsResponse")
    public String generateApiKeyWithSettings(
        @WebParam(name = "environmentNameOrURL", targetNamespace = "http://www.chili-publisher.com/")
        String environmentNameOrURL,
        @WebParam(name = "userName", targetNamespace = "http://www.chili-publisher.com/")
        String userName,
        @WebParam(name = "password", targetNamespace = "http://www.chili-publisher.com/")
        String password,
        @WebParam(name = "settingsXML", targetNamespace = "http://www.chili-publisher.com/")
        String settingsXML);

    /**
     * newName is the only argument besides apiKey.
     */
    @WebMethod(operationName = "EnvironmentAdd", action = "http://www.chili-publisher.com/EnvironmentAdd")
    @WebResult(name = "EnvironmentAddResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "EnvironmentAdd", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentAdd")
    @ResponseWrapper(localName = "EnvironmentAddResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentAddResponse")
    public String environmentAdd(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "newName", targetNamespace = "http://www.chili-publisher.com/")
        String newName);

    /**
     * switchServerID is the only argument besides apiKey. The flow operations above take the same
     * ID plus a flowID.
     */
    @WebMethod(operationName = "SwitchServerGetFlowList", action = "http://www.chili-publisher.com/SwitchServerGetFlowList")
    @WebResult(name = "SwitchServerGetFlowListResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "SwitchServerGetFlowList", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerGetFlowList")
    @ResponseWrapper(localName = "SwitchServerGetFlowListResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerGetFlowListResponse")
    public String switchServerGetFlowList(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "switchServerID", targetNamespace = "http://www.chili-publisher.com/")
        String switchServerID);

    /**
     * includeSystemLanguages is a primitive boolean, so it is always sent. There is no way to omit
     * it.
     */
    @WebMethod(operationName = "LanguagesGetList", action = "http://www.chili-publisher.com/LanguagesGetList")
    @WebResult(name = "LanguagesGetListResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "LanguagesGetList", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.LanguagesGetList")
    @ResponseWrapper(localName = "LanguagesGetListResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.LanguagesGetListResponse")
    public String languagesGetList(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "includeSystemLanguages", targetNamespace = "http://www.chili-publisher.com/")
        boolean includeSystemLanguages);

    /**
     * This has the same parameters as switchServerFlowGetSubmitPoints. Only the operation name and
     * action tell the two apart on the wire.
     */
    @WebMethod(operationName = "SwitchServerFlowGetFullConfig", action = "http://www.chili-publisher.com/SwitchServerFlowGetFullConfig")
    @WebResult(name = "SwitchServerFlowGetFullConfigResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "SwitchServerFlowGetFullConfig", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerFlowGetFullConfig")
    @ResponseWrapper(localName = "SwitchServerFlowGetFullConfigResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SwitchServerFlowGetFullConfigResponse")
    public String switchServerFlowGetFullConfig(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "switchServerID", targetNamespace = "http://www.chili-publisher.com/")
        String switchServerID,
        @WebParam(name = "flowID", targetNamespace = "http://www.chili-publisher.com/")
        String flowID);

    /**
     * fileDataOrPath uses one element for either inline file content or a path. fileExtension is
     * passed as its own element next to it.
     */
    @WebMethod(operationName = "DataSourceFileGetXML", action = "http://www.chili-publisher.com/DataSourceFileGetXML")
    @WebResult(name = "DataSourceFileGetXMLResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DataSourceFileGetXML", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DataSourceFileGetXML")
    @ResponseWrapper(localName = "DataSourceFileGetXMLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DataSourceFileGetXMLResponse")
    public String dataSourceFileGetXML(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "dataSourceID", targetNamespace = "http://www.chili-publisher.com/")
        String dataSourceID,
        @WebParam(name = "fileDataOrPath", targetNamespace = "http://www.chili-publisher.com/")
        String fileDataOrPath,
        @WebParam(name = "fileExtension", targetNamespace = "http://www.chili-publisher.com/")
        String fileExtension);

    /**
     * There is no apiKey, and all three arguments are Strings. Passing type, id and foldingId in
     * the wrong order still compiles and is sent exactly as given.
     */
    @WebMethod(operationName = "DownloadFolding", action = "http://www.chili-publisher.com/DownloadFolding")
    @WebResult(name = "DownloadFoldingResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "DownloadFolding", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadFolding")
    @ResponseWrapper(localName = "DownloadFoldingResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadFoldingResponse")
    public String downloadFolding(
        @WebParam(name = "type", targetNamespace = "http://www.chili-publisher.com/")
        String type,
        @WebParam(name = "id", targetNamespace = "http://www.chili-publisher.com/")
        String id,
        @WebParam(name = "foldingId", targetNamespace = "http://www.chili-publisher.com/")
        String foldingId);

    /**
     * There is no apiKey parameter, so this can be called before any key is held. One element
     * carries the environment as either a name or a URL.
     */
    @WebMethod(operationName = "EnvironmentGetLoginSettings", action = "http://www.chili-publisher.com/EnvironmentGetLoginSettings")
    @WebResult(name = "EnvironmentGetLoginSettingsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "EnvironmentGetLoginSettings", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentGetLoginSettings")
    @ResponseWrapper(localName = "EnvironmentGetLoginSettingsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentGetLoginSettingsResponse")
    public String environmentGetLoginSettings(
        @WebParam(name = "environmentNameOrURL", targetNamespace = "http://www.chili-publisher.com/")
        String environmentNameOrURL);

    /**
     * languageID is the only argument besides apiKey.
     */
    @WebMethod(operationName = "LanguageGetUnicodeTextURL", action = "http://www.chili-publisher.com/LanguageGetUnicodeTextURL")
    @WebResult(name = "LanguageGetUnicodeTextURLResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "LanguageGetUnicodeTextURL", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.LanguageGetUnicodeTextURL")
    @ResponseWrapper(localName = "LanguageGetUnicodeTextURLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.LanguageGetUnicodeTextURLResponse")
    public String languageGetUnicodeTextURL(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey,
        @WebParam(name = "languageID", targetNamespace = "http://www.chili-publisher.com/")
        String languageID);

}
