/*
 * Declares, only through annotations, the SOAP operations that a JAX-WS proxy can call on the
 * remote service; there is no executable code, and each Java method stands for exactly one
 * operation. No SOAPBinding annotation is present, so the defaults apply: document style, literal
 * use and wrapped parameters. The runtime fills the request bean named in each RequestWrapper from
 * the arguments by their WebParam names, then reads the single WebResult element back out of the
 * ResponseWrapper bean. Every method returns String and declares no checked exception, so service
 * faults reach callers as unchecked WebServiceException subtypes. Arguments are only String, int
 * and boolean, and the primitives cannot be omitted.
 */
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
 * <p>
 * ChiliClient is the web service contract for the Chili publisher API. Each operation
 * declares its SOAP method, request and response wrappers, and result mapping.
 * <p>
 * SOAP endpoint interface of the CHILI publisher web service. Each operation
 * carries its JAX-WS annotations, request and response wrappers and parameter
 * bindings.
 * <p>
 * This is the service endpoint interface for the "mainSoap" port type. Clients get a proxy for it
 * from the JAX-WS runtime rather than implementing it. The targetNamespace here and on every
 * element name must match the service's WSDL exactly, or requests will not bind to an operation.
 * <p>
 * ChiliClient is a web service contract. These operations cover data sources,
 * document processing, resources, fonts and API key generation. Each operation
 * maps to a web method with its request, response and result annotations.
 * <p>
 * Each method below is a SOAP operation, sent as a document/literal wrapped call by the JAX-WS
 * runtime that builds a proxy for this interface. The namespace and the port type name "mainSoap"
 * must match the service description exactly, or the proxy cannot bind to the port. Java method
 * and parameter names can be renamed freely, because every method, argument and result carries its
 * wire name in an annotation. Changing any annotation string changes what goes on the wire.
 * <p>
 * Declares the SOAP web operations of the main service.
 */
@WebService(name = "mainSoap", targetNamespace = "http://www.chili-publisher.com/")
public interface ChiliClient {

    /**
     * Takes the apiKey alone, so the request body is a TasksGetQueueOverview element holding one
     * apiKey child in the shared namespace. Calling it with "abc" sends the apiKey text abc. The
     * text of the TasksGetQueueOverviewResult element inside TasksGetQueueOverviewResponse then
     * comes back unchanged as the returned String. The runtime does not parse that text, so any
     * structure inside it is for the caller to read. The other task calls here (tasksGetList,
     * taskGetStatus, taskGetStatusAndRemoveIfCompleted and tasksGetStatusses) keep the same
     * leading apiKey and add their own selector arguments after it.
     */
    @WebMethod(operationName = "TasksGetQueueOverview", action = "http://www.chili-publisher.com/TasksGetQueueOverview")
    @WebResult(name = "TasksGetQueueOverviewResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "TasksGetQueueOverview", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.TasksGetQueueOverview")
    @ResponseWrapper(localName = "TasksGetQueueOverviewResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.TasksGetQueueOverviewResponse")
    public String tasksGetQueueOverview(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey);

    /**
     * Three String arguments go out as the apiKey, resourceName and libraryName children of the
     * ResourceLibraryGetSettings wrapper. resourceName and libraryName share a type, so passing
     * them in the wrong order still compiles and sends each value under the other's element name,
     * and nothing in the interface can catch that. resourceLibrarySaveSettings takes the same
     * three values followed by an xml String. Both directions therefore handle library settings as
     * plain strings, with no schema check on the client side. The result element is read as text
     * and returned without change.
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
     * The Java signature (apiKey, then switchServerID, then flowID) is shared by
     * switchServerFlowGetFullConfig, switchServerFlowGetJobs, switchServerFlowGetElementsJobCount
     * and switchServerFlowGetCheckPoints, and only the annotation strings tell these operations
     * apart. If you add a sibling by copying this block, change operationName, action, both
     * wrapper localNames, both wrapper classNames and the WebResult name together. Leaving one of
     * them behind sends a request whose action names one operation while its body element names
     * another. switchServerGetFlowList takes the first two of these arguments and no flowID.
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
     * Takes apiKey, resourceName and itemID. resourceItemGetXML, resourceItemGetDefinitionXML,
     * resourceItemGetPrivateInfo, resourceItemDelete, resourceItemGetCacheInfo,
     * resourceItemGetHistory, resourceItemRemovePreviewOverride and setNextResourceItemID have the
     * same three-String shape. With that many identical signatures, a call site that picks the
     * wrong method still compiles and reaches a different operation with valid-looking arguments,
     * so the method name at the call site is the only guard. The ResourceItemResetPreviewsResult
     * text is returned as is. Whether it reports an outcome or carries data is set by the service,
     * not modelled here.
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
     * Sends four Strings under the element names apiKey, domain, headerFieldKey and
     * headerFieldValue. apiKeySetHeaderFieldForServerDownloads takes the same key and value pair
     * without a domain, and apiKeyClearHeaderFieldsForServerDownloads takes only the apiKey, so
     * these are separate operations rather than overloads. Key and value are adjacent Strings, so
     * reversing them compiles. For example, a call meant to send key "X-Trace" with value "1"
     * would, if reversed, send headerFieldKey "1" and headerFieldValue "X-Trace", and the service
     * receives exactly that.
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
     * pageSize and pageNum are Java int, so they cannot be left out or set to null. A caller with
     * no preference still has to pick a number, and 0 goes out if 0 is passed. With pageSize 25
     * and pageNum 3, the wrapper carries the text 25 and 3 as xs:int values. Whether page numbers
     * start at 0 or 1 is up to the service, not this interface. resourceSearchPagedWithSorting
     * adds folder, sorting and itemID arguments, and it places these two ints in the middle of its
     * list rather than at the end.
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
     * Unlike the other resource operations in this interface, this one takes no resourceName, only
     * the apiKey, so its request wrapper holds a single child element. The whole
     * ResourceListResult text comes back as one String, however many resources it describes. The
     * runtime neither splits nor parses it, so the caller has to read its structure before it can
     * supply a resourceName value to any of the other resource operations.
     */
    @WebMethod(operationName = "ResourceList", action = "http://www.chili-publisher.com/ResourceList")
    @WebResult(name = "ResourceListResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "ResourceList", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceList")
    @ResponseWrapper(localName = "ResourceListResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceListResponse")
    public String resourceList(
        @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
        String apiKey);

    /**
     * Looks an item up through the itemPath element. resourceItemGetByIdOrPath sends itemIdOrPath
     * instead, and resourceItemGetByName sends itemName; all three have the Java shape of apiKey,
     * resourceName and one lookup String. The operation used decides which element carries the
     * value, so an ID string passed here still goes out under itemPath. Nothing on the client
     * checks that the value looks like a path. Separators and leading slashes pass through exactly
     * as given, and XML-special characters such as & are escaped by the marshaller and arrive as
     * the original characters.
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
     * Five Strings go out: apiKey, url, userName, userPW and oemKey. Another connection test in
     * this interface, with one argument fewer, takes the same first four and no oemKey, so code
     * shared between the two must drop the last value for that one. userPW is ordinary element
     * text in the request body, like every other argument here, and it is present in any captured
     * copy of that message. userName and userPW are adjacent Strings, so swapping them compiles
     * and sends each under the other's name.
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
     * Takes apiKey and dataSourceID and returns the result text. The neighbouring sample-file
     * operations name the file differently. dataSourceAddSampleFile and dataSourceDeleteSampleFile
     * send fileName, and downloadDatasourceSample sends name and id with no apiKey at all. When
     * you carry values from one of these calls into another, match each value by meaning rather
     * than by position. The positions differ: downloadDatasourceSample puts name before id, while
     * the others lead with apiKey and dataSourceID.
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
     * One String, itemIdOrPath, carries either form of reference. There is no separate field for
     * each, so the service has to work out which one it received, and the call itself does not
     * show which reading was applied. The element is spelled itemIdOrPath, with a lower-case d,
     * unlike the itemID spelling of most item operations here. XML element names are
     * case-sensitive, so the annotation string has to stay exactly as written even if the Java
     * parameter is renamed.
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
     * fileData is a String, so file bytes have to be turned into text before the call. This
     * interface does not fix which text encoding the service expects, and nothing here encodes or
     * checks it. The whole payload sits in memory as one String and is written into a single
     * request body. A file of several megabytes therefore produces a request at least that large,
     * plus whatever growth its text encoding adds. resourceItemReplaceFileWithPreviewOverride
     * takes the same four values and adds previewFileData, previewExtension and the boolean
     * isPermanentPreview.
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
     * Sends file content and a stylesMapping String along with the apiKey; odtGetStyles takes only
     * the apiKey and fileData. Both are plain Strings, so any XML or other structured mapping
     * placed in stylesMapping is marshalled as escaped text rather than as nested elements. The
     * service gets the original characters once the message is read back. fileData and
     * stylesMapping are adjacent Strings, so passing them in reverse order compiles and sends each
     * under the other's element name.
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
     * Takes no apiKey; its four Strings are environmentNameOrURL, userName, password and
     * settingsXML. generateApiKey takes the same first three and stops, so the two calls share the
     * credential part and differ only by the extra settings text. password crosses the wire as
     * element text in the request body like every other argument, and it appears in any logged or
     * captured copy of that message. settingsXML is marshalled as escaped text, so a value such as
     * <s/> reaches the service as those characters, not as a child element.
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
     * Sends the new environment's name under the element newName, with no second name, so there is
     * no source-environment argument. The other environment operations use different element
     * names. environmentCopy sends environmentName and newName. environmentDelete,
     * setWorkingEnvironment, environmentGetSettings and environmentSaveSettings send
     * environmentName. environmentGetLoginSettings sends environmentNameOrURL and no apiKey. The
     * EnvironmentAddResult text is returned unparsed, so any report of success or failure inside
     * it has to be read by the caller.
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
     * Takes apiKey and switchServerID, one argument fewer than the flow-level operations, which
     * add a flowID. Any flowID those calls need has to come from somewhere; nothing in this
     * interface parses this result to supply one, so callers read it out of the returned text
     * themselves. Like the other switch-server calls, the result is a single String, held in
     * memory in full however many flows it describes.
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
     * includeSystemLanguages is a primitive boolean. The value is therefore always present in the
     * request as the text true or false, and callers cannot leave it unset to get a server-side
     * default: passing false sends false. The apiKey precedes it as the usual String. The
     * LanguagesGetListResult text returns unchanged. Other language operations here
     * (languageGetUnicodeTextURL, languageGetCsvURL, languageGetCombinedStrings,
     * languageSaveStrings and the two imports) take a languageID String, which the caller has to
     * pick out of this list text.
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
     * Has the same apiKey, switchServerID and flowID signature as switchServerFlowGetSubmitPoints
     * and the other flow queries, so only the annotation strings route it to the FullConfig
     * operation. The result can be as large as the service makes it. It is read into memory as a
     * single String, and no streaming or paging is available through this method. Callers that
     * need only part of a flow's data can use one of the narrower flow queries with the same three
     * arguments.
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
     * One String, fileDataOrPath, carries either file content or a path, with nothing to mark
     * which. The interface sends the same element in both cases, so the service has to tell them
     * apart. fileExtension is a separate String sent alongside it; nothing here checks it against
     * the content, or decides whether it should carry a leading dot. The same combined style
     * appears elsewhere as filePathOrData, pdfPathOrData, packagePathOrData, odtPathOrData,
     * pathOrData and fileOrData, each with its own exact element name.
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
     * Takes no apiKey; its three Strings are type, id and foldingId. The element names for a
     * folding reference vary across this interface: foldingId here, foldingSettingId in
     * foldingSettingCreatePackage, and foldingSettingsID in the two folding viewer URL operations.
     * Element names are matched exactly and case-sensitively, so when adding or changing a folding
     * call, copy the name from that specific operation. type and id are plain Strings, so their
     * accepted values are not listed or checked here.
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
     * Takes a single String, environmentNameOrURL, and no apiKey, so it is one of the few
     * operations callable with nothing but an environment reference. The value can be a name or a
     * URL under one element, and the service decides how to read it. generateApiKey and
     * generateApiKeyWithSettings use the same element name for their first argument, so the same
     * value can be passed to all three without changes.
     */
    @WebMethod(operationName = "EnvironmentGetLoginSettings", action = "http://www.chili-publisher.com/EnvironmentGetLoginSettings")
    @WebResult(name = "EnvironmentGetLoginSettingsResult", targetNamespace = "http://www.chili-publisher.com/")
    @RequestWrapper(localName = "EnvironmentGetLoginSettings", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentGetLoginSettings")
    @ResponseWrapper(localName = "EnvironmentGetLoginSettingsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentGetLoginSettingsResponse")
    public String environmentGetLoginSettings(
        @WebParam(name = "environmentNameOrURL", targetNamespace = "http://www.chili-publisher.com/")
        String environmentNameOrURL);

    /**
     * Takes apiKey and languageID, the same shape as languageGetCsvURL, so the two differ only in
     * their annotation strings and which operation they reach. The result is the URL as text; it
     * is not turned into a URL or URI object, so callers must parse or validate it themselves. The
     * matching import operations, languageImportUnicodeText and languageImportCsv, take the same
     * two values plus a filePathOrData String.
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

    /**
     * Takes apiKey and assetID. assetID is the only element of that name in this interface; other
     * operations refer to items by itemID, id, documentID or the like. The value therefore cannot
     * be assumed to be the same kind of identifier as those elsewhere. The AssetGetImageInfoResult
     * text is returned as is, and any image properties in it have to be parsed by the caller.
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
     * Takes no apiKey; its six arguments are environment, set, icon, two booleans and tempPath.
     * preferSvg and isCursor are adjacent primitive booleans, so swapping them compiles. For
     * example, a call meant as preferSvg true and isCursor false would, if swapped, send preferSvg
     * false and isCursor true. Both are always sent as true or false and cannot be left unset.
     * environment names the environment as a String here, unlike the environmentName or env
     * elements used elsewhere.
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
     * Has the same apiKey and dataSourceID shape as dataSourceListSampleFiles and
     * dataSourceDownloadSpreadsheets, so these calls differ only in their annotation strings.
     * dataSourceSpreadsheetGetXML adds a spreadsheetID after the same two values. The returned
     * String is the text of the DataSourceSalesForceGetXMLResult element. Any XML it holds arrives
     * as a string that the caller must parse; nothing here builds a DOM or checks it.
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
     * Reads with apiKey and itemID. Writing and copying the same definitions uses different
     * shapes: documentSetVariableDefinitions sends definitionXML plus a replaceExistingVariables
     * boolean, and documentCopyVariableDefinitions sends fromItemID, toItemID and the same
     * boolean. Variable values, as opposed to definitions, go through documentGetVariableValues
     * and documentSetVariableValues; the latter uses a varXML element. So text read here is not
     * necessarily the input format of documentSetVariableValues.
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
     * Same shape as setWorkspaceAdministration: apiKey followed by one primitive boolean. The flag
     * is always sent, so a call with false explicitly sends allowContentAdministration false
     * rather than leaving it unchanged. The element names differ (allowContentAdministration here,
     * allowWorkspaceAdministration there), so the two cannot share one wrapper class even though
     * their Java signatures match. The result text is returned without interpretation.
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
     * Adds a spreadsheetID after the apiKey and dataSourceID used by the other data-source reads.
     * All three are Strings, so passing dataSourceID and spreadsheetID in reverse order compiles
     * and sends each under the other's element name. dataSourceDownloadSpreadsheets takes only the
     * first two. Spreadsheet identifiers are not modelled as a type, so callers supply them as
     * plain text.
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

	/**
	 * 
	 * @param url
	 * @param apiKey
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "EditsGetFromURL", action = "http://www.chili-publisher.com/EditsGetFromURL")
	@WebResult(name = "EditsGetFromURLResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "EditsGetFromURL", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EditsGetFromURL")
	@ResponseWrapper(localName = "EditsGetFromURLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EditsGetFromURLResponse")
	public String editsGetFromURL(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey,
			@WebParam(name = "url", targetNamespace = "http://www.chili-publisher.com/")
			String url);

	/**
	 * 
	 * @param fontID
	 * @param apiKey
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "FontGetIncludedGlyphs", action = "http://www.chili-publisher.com/FontGetIncludedGlyphs")
	@WebResult(name = "FontGetIncludedGlyphsResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "FontGetIncludedGlyphs", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.FontGetIncludedGlyphs")
	@ResponseWrapper(localName = "FontGetIncludedGlyphsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.FontGetIncludedGlyphsResponse")
	public String fontGetIncludedGlyphs(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey,
			@WebParam(name = "fontID", targetNamespace = "http://www.chili-publisher.com/")
			String fontID);

	/**
	 * 
	 * @param apiKey
	 * @param resourceName
	 * @param itemID
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "SetNextResourceItemID", action = "http://www.chili-publisher.com/SetNextResourceItemID")
	@WebResult(name = "SetNextResourceItemIDResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "SetNextResourceItemID", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SetNextResourceItemID")
	@ResponseWrapper(localName = "SetNextResourceItemIDResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.SetNextResourceItemIDResponse")
	public String setNextResourceItemID(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey,
			@WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
			String resourceName,
			@WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
			String itemID);

	/**
	 * 
	 * @param sortOrder
	 * @param name
	 * @param itemID
	 * @param resourceName
	 * @param parentFolderPath
	 * @param pageSize
	 * @param pageNum
	 * @param sortOn
	 * @param apiKey
	 * @param includeSubDirectories
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "ResourceSearchPagedWithSorting", action = "http://www.chili-publisher.com/ResourceSearchPagedWithSorting")
	@WebResult(name = "ResourceSearchPagedWithSortingResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "ResourceSearchPagedWithSorting", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceSearchPagedWithSorting")
	@ResponseWrapper(localName = "ResourceSearchPagedWithSortingResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceSearchPagedWithSortingResponse")
	public String resourceSearchPagedWithSorting(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey,
			@WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
			String resourceName,
			@WebParam(name = "parentFolderPath", targetNamespace = "http://www.chili-publisher.com/")
			String parentFolderPath,
			@WebParam(name = "includeSubDirectories", targetNamespace = "http://www.chili-publisher.com/")
			boolean includeSubDirectories,
			@WebParam(name = "name", targetNamespace = "http://www.chili-publisher.com/")
			String name,
			@WebParam(name = "pageSize", targetNamespace = "http://www.chili-publisher.com/")
			int pageSize,
			@WebParam(name = "pageNum", targetNamespace = "http://www.chili-publisher.com/")
			int pageNum,
			@WebParam(name = "sortOn", targetNamespace = "http://www.chili-publisher.com/")
			String sortOn,
			@WebParam(name = "sortOrder", targetNamespace = "http://www.chili-publisher.com/")
			String sortOrder,
			@WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
			String itemID);

	/**
	 * 
	 * @param itemID
	 * @param docXML
	 * @param taskPriority
	 * @param apiKey
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "DocumentCreateTempPackage", action = "http://www.chili-publisher.com/DocumentCreateTempPackage")
	@WebResult(name = "DocumentCreateTempPackageResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "DocumentCreateTempPackage", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateTempPackage")
	@ResponseWrapper(localName = "DocumentCreateTempPackageResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateTempPackageResponse")
	public String documentCreateTempPackage(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey,
			@WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
			String itemID,
			@WebParam(name = "docXML", targetNamespace = "http://www.chili-publisher.com/")
			String docXML,
			@WebParam(name = "taskPriority", targetNamespace = "http://www.chili-publisher.com/")
			int taskPriority);

	/**
	 * 
	 * @param apiKey
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "ApiKeyVerify", action = "http://www.chili-publisher.com/ApiKeyVerify")
	@WebResult(name = "ApiKeyVerifyResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "ApiKeyVerify", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ApiKeyVerify")
	@ResponseWrapper(localName = "ApiKeyVerifyResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ApiKeyVerifyResponse")
	public String apiKeyVerify(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey);

	/**
	 * 
	 * @param apiKey
	 * @param resourceName
	 * @param itemID
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "ResourceItemGetDefinitionXML", action = "http://www.chili-publisher.com/ResourceItemGetDefinitionXML")
	@WebResult(name = "ResourceItemGetDefinitionXMLResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "ResourceItemGetDefinitionXML", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetDefinitionXML")
	@ResponseWrapper(localName = "ResourceItemGetDefinitionXMLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetDefinitionXMLResponse")
	public String resourceItemGetDefinitionXML(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey,
			@WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
			String resourceName,
			@WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
			String itemID);

	/**
	 * 
	 * @param apiKey
	 * @param xmlData
	 * @param fileName
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "CsvFileCreate", action = "http://www.chili-publisher.com/CsvFileCreate")
	@WebResult(name = "CsvFileCreateResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "CsvFileCreate", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.CsvFileCreate")
	@ResponseWrapper(localName = "CsvFileCreateResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.CsvFileCreateResponse")
	public String csvFileCreate(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey,
			@WebParam(name = "xmlData", targetNamespace = "http://www.chili-publisher.com/")
			String xmlData,
			@WebParam(name = "fileName", targetNamespace = "http://www.chili-publisher.com/")
			String fileName);

	/**
	 * 
	 * @param toItemID
	 * @param fromItemID
	 * @param apiKey
	 * @param replaceExistingVariables
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "DocumentCopyVariableDefinitions", action = "http://www.chili-publisher.com/DocumentCopyVariableDefinitions")
	@WebResult(name = "DocumentCopyVariableDefinitionsResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "DocumentCopyVariableDefinitions", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCopyVariableDefinitions")
	@ResponseWrapper(localName = "DocumentCopyVariableDefinitionsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCopyVariableDefinitionsResponse")
	public String documentCopyVariableDefinitions(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey,
			@WebParam(name = "fromItemID", targetNamespace = "http://www.chili-publisher.com/")
			String fromItemID,
			@WebParam(name = "toItemID", targetNamespace = "http://www.chili-publisher.com/")
			String toItemID,
			@WebParam(name = "replaceExistingVariables", targetNamespace = "http://www.chili-publisher.com/")
			boolean replaceExistingVariables);

	/**
	 * 
	 * @param itemID
	 * @param viewPrefsID
	 * @param apiKey
	 * @param constraintID
	 * @param viewType
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "DocumentGetDefaultSettings", action = "http://www.chili-publisher.com/DocumentGetDefaultSettings")
	@WebResult(name = "DocumentGetDefaultSettingsResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "DocumentGetDefaultSettings", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetDefaultSettings")
	@ResponseWrapper(localName = "DocumentGetDefaultSettingsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetDefaultSettingsResponse")
	public String documentGetDefaultSettings(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey,
			@WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
			String itemID,
			@WebParam(name = "viewType", targetNamespace = "http://www.chili-publisher.com/")
			String viewType,
			@WebParam(name = "viewPrefsID", targetNamespace = "http://www.chili-publisher.com/")
			String viewPrefsID,
			@WebParam(name = "constraintID", targetNamespace = "http://www.chili-publisher.com/")
			String constraintID);

	/**
	 * 
	 * @param userName
	 * @param userPW
	 * @param apiKey
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "XinetSetCurrentCredentials", action = "http://www.chili-publisher.com/XinetSetCurrentCredentials")
	@WebResult(name = "XinetSetCurrentCredentialsResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "XinetSetCurrentCredentials", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.XinetSetCurrentCredentials")
	@ResponseWrapper(localName = "XinetSetCurrentCredentialsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.XinetSetCurrentCredentialsResponse")
	public String xinetSetCurrentCredentials(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey,
			@WebParam(name = "userName", targetNamespace = "http://www.chili-publisher.com/")
			String userName,
			@WebParam(name = "userPW", targetNamespace = "http://www.chili-publisher.com/")
			String userPW);

	/**
	 * 
	 * @param apiKey
	 * @param resourceName
	 * @param itemID
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "ResourceItemGetPrivateInfo", action = "http://www.chili-publisher.com/ResourceItemGetPrivateInfo")
	@WebResult(name = "ResourceItemGetPrivateInfoResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "ResourceItemGetPrivateInfo", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetPrivateInfo")
	@ResponseWrapper(localName = "ResourceItemGetPrivateInfoResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ResourceItemGetPrivateInfoResponse")
	public String resourceItemGetPrivateInfo(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey,
			@WebParam(name = "resourceName", targetNamespace = "http://www.chili-publisher.com/")
			String resourceName,
			@WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
			String itemID);

	/**
	 * 
	 * @param dynamicAssetProviderID
	 * @param data
	 * @param apiKey
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "DynamicAssetProviderGetTempAsset", action = "http://www.chili-publisher.com/DynamicAssetProviderGetTempAsset")
	@WebResult(name = "DynamicAssetProviderGetTempAssetResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "DynamicAssetProviderGetTempAsset", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DynamicAssetProviderGetTempAsset")
	@ResponseWrapper(localName = "DynamicAssetProviderGetTempAssetResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DynamicAssetProviderGetTempAssetResponse")
	public String dynamicAssetProviderGetTempAsset(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey,
			@WebParam(name = "dynamicAssetProviderID", targetNamespace = "http://www.chili-publisher.com/")
			String dynamicAssetProviderID,
			@WebParam(name = "data", targetNamespace = "http://www.chili-publisher.com/")
			String data);

	/**
	 * 
	 * @param settingsXML
	 * @param itemID
	 * @param docXML
	 * @param taskPriority
	 * @param apiKey
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "DocumentCreateTempHTML", action = "http://www.chili-publisher.com/DocumentCreateTempHTML")
	@WebResult(name = "DocumentCreateTempHTMLResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "DocumentCreateTempHTML", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateTempHTML")
	@ResponseWrapper(localName = "DocumentCreateTempHTMLResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentCreateTempHTMLResponse")
	public String documentCreateTempHTML(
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
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "EnvironmentGetColorProfiles", action = "http://www.chili-publisher.com/EnvironmentGetColorProfiles")
	@WebResult(name = "EnvironmentGetColorProfilesResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "EnvironmentGetColorProfiles", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentGetColorProfiles")
	@ResponseWrapper(localName = "EnvironmentGetColorProfilesResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.EnvironmentGetColorProfilesResponse")
	public String environmentGetColorProfiles(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey);

	/**
	 * 
	 * @param docId
	 * @param path
	 * @param transformationName
	 * @param client_app
	 * @param page
	 * @param id
	 * @param scale
	 * @param ipadItemPath
	 * @param resourceType
	 * @param async
	 * @param noContentHeader
	 * @param transformationID
	 * @param colorType
	 * @param type
	 * @param name
	 * @param taskId
	 * @param taskPriority
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "DownloadAssets", action = "http://www.chili-publisher.com/DownloadAssets")
	@WebResult(name = "DownloadAssetsResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "DownloadAssets", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadAssets")
	@ResponseWrapper(localName = "DownloadAssetsResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DownloadAssetsResponse")
	public String downloadAssets(
			@WebParam(name = "resourceType", targetNamespace = "http://www.chili-publisher.com/")
			String resourceType,
			@WebParam(name = "id", targetNamespace = "http://www.chili-publisher.com/")
			String id,
			@WebParam(name = "path", targetNamespace = "http://www.chili-publisher.com/")
			String path,
			@WebParam(name = "name", targetNamespace = "http://www.chili-publisher.com/")
			String name,
			@WebParam(name = "type", targetNamespace = "http://www.chili-publisher.com/")
			String type,
			@WebParam(name = "page", targetNamespace = "http://www.chili-publisher.com/")
			int page,
			@WebParam(name = "client_app", targetNamespace = "http://www.chili-publisher.com/")
			String client_app,
			@WebParam(name = "colorType", targetNamespace = "http://www.chili-publisher.com/")
			String colorType,
			@WebParam(name = "noContentHeader", targetNamespace = "http://www.chili-publisher.com/")
			boolean noContentHeader,
			@WebParam(name = "taskId", targetNamespace = "http://www.chili-publisher.com/")
			String taskId,
			@WebParam(name = "docId", targetNamespace = "http://www.chili-publisher.com/")
			String docId,
			@WebParam(name = "scale", targetNamespace = "http://www.chili-publisher.com/")
			int scale,
			@WebParam(name = "ipadItemPath", targetNamespace = "http://www.chili-publisher.com/")
			String ipadItemPath,
			@WebParam(name = "transformationID", targetNamespace = "http://www.chili-publisher.com/")
			String transformationID,
			@WebParam(name = "transformationName", targetNamespace = "http://www.chili-publisher.com/")
			String transformationName,
			@WebParam(name = "async", targetNamespace = "http://www.chili-publisher.com/")
			boolean async,
			@WebParam(name = "taskPriority", targetNamespace = "http://www.chili-publisher.com/")
			int taskPriority);

	/**
	 * 
	 * @param apiKey
	 * @param iconName
	 * @param itemID
	 * @param pathOrData
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "IconSetAddIcon", action = "http://www.chili-publisher.com/IconSetAddIcon")
	@WebResult(name = "IconSetAddIconResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "IconSetAddIcon", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.IconSetAddIcon")
	@ResponseWrapper(localName = "IconSetAddIconResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.IconSetAddIconResponse")
	public String iconSetAddIcon(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey,
			@WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
			String itemID,
			@WebParam(name = "iconName", targetNamespace = "http://www.chili-publisher.com/")
			String iconName,
			@WebParam(name = "pathOrData", targetNamespace = "http://www.chili-publisher.com/")
			String pathOrData);

	/**
	 * 
	 * @param itemID
	 * @param apiKey
	 * @param extended
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "DocumentGetInfo", action = "http://www.chili-publisher.com/DocumentGetInfo")
	@WebResult(name = "DocumentGetInfoResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "DocumentGetInfo", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetInfo")
	@ResponseWrapper(localName = "DocumentGetInfoResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.DocumentGetInfoResponse")
	public String documentGetInfo(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey,
			@WebParam(name = "itemID", targetNamespace = "http://www.chili-publisher.com/")
			String itemID,
			@WebParam(name = "extended", targetNamespace = "http://www.chili-publisher.com/")
			boolean extended);

	/**
	 * 
	 * @param foldingSettingId
	 * @param apiKey
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "FoldingSettingCreatePackage", action = "http://www.chili-publisher.com/FoldingSettingCreatePackage")
	@WebResult(name = "FoldingSettingCreatePackageResult", targetNamespace = "http://www.chili-publisher.com/")
	@RequestWrapper(localName = "FoldingSettingCreatePackage", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.FoldingSettingCreatePackage")
	@ResponseWrapper(localName = "FoldingSettingCreatePackageResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.FoldingSettingCreatePackageResponse")
	public String foldingSettingCreatePackage(
			@WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
			String apiKey,
			@WebParam(name = "foldingSettingId", targetNamespace = "http://www.chili-publisher.com/")
			String foldingSettingId);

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
     * Takes only the apiKey. The WebResult annotation is listed before WebMethod here, which has
     * no effect: annotation order on a method does not change how the runtime binds it.
     * environmentList also takes just the apiKey but reaches a different operation, and
     * setWorkingEnvironment sends an environmentName with the apiKey. The
     * EnvironmentGetCurrentResult text is returned as a plain String.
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
     * Sends the model reference under the element threeDModelId, ending in lower-case d. The
     * viewer URL operations, documentGetThreeDModelViewerURL and
     * documentGetHTMLThreeDModelViewerURL, use threeDModelID with a capital D. XML element names
     * are case-sensitive, so each annotation string must keep its own spelling, while the Java
     * parameter names can be renamed freely. The result text is returned unparsed.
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
     * Takes six arguments: apiKey, itemID, docXML, settingsXML, imageConversionProfileID and the
     * int taskPriority. documentCreateImagesAndPDF has the same list without docXML, and
     * documentCreateTempImages has the same list under another operation name. taskPriority is a
     * primitive, so a number is always sent; passing 0 sends 0, and the meaning of each value is
     * set by the service. docXML and settingsXML are adjacent Strings, so swapping them compiles.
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
     * Takes apiKey and environmentName. The call is made with an apiKey, and the annotations carry
     * no mechanism for holding state on the client. Any effect of this call on later calls made
     * with the same key therefore lives on the service, not in this interface or its proxy. The
     * result text is returned as sent, so any confirmation in it must be read by the caller.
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
     * Same apiKey and languageID shape as languageGetUnicodeTextURL, so only the annotation
     * strings decide which operation is reached. The returned text is a URL in String form; the
     * proxy does not fetch it, so callers must retrieve or parse it themselves. languageImportCsv
     * is the import side for the same languageID, taking a filePathOrData String.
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
     * Sends apiKey and an xml String. serverSaveSettings has exactly the same Java signature and
     * element names, apiKey and xml, so calling the wrong one compiles and sends the same body
     * shape to a different operation. serverGetLoggingSettings takes only the apiKey and returns
     * text. The xml argument is marshalled as escaped text, so markup in it arrives as characters
     * rather than as child elements.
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
     * Takes only the apiKey, the same signature as environmentGetCurrent and
     * environmentGetReflectionMaps, so only the annotation strings tell them apart. The list
     * arrives as one String, however many environments it covers. Nothing here splits it, and
     * environment names for calls such as environmentGetSettings or environmentDelete have to be
     * taken out of it by the caller.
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
     * Takes apiKey, itemID and a primitive boolean allIcons. The flag is always sent as true or
     * false, so a caller cannot leave it unset. iconSetAddIcon and iconSetDeleteIcon take the same
     * itemID plus an iconName, so the itemID used here and there refers to the same kind of
     * element. The result is the icon list as text, unparsed.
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
     * Takes twelve arguments: resourceItemAddFromURL's eleven, in the same order, followed by
     * modificationDate. modificationDate is a plain String, not a date type, so no conversion or
     * format check happens on the client; whatever text is passed goes out. The two booleans,
     * reuseExisting and isPermanentPreview, are separated by Strings, so mixing them up needs more
     * than a swap. But url, login and pw are adjacent Strings, and reordering them compiles.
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
     * requestWithCredentials is declared as a String, not a boolean. Whatever text the caller
     * passes goes out unchanged, so "true", "True" and "1" reach the service as different values,
     * and no client-side check applies. This contrasts with the primitive booleans elsewhere in
     * this interface, which marshal only as true or false. domain precedes it and is also a
     * String, so swapping the two compiles.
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
     * Takes apiKey, fileName and a primitive boolean clear, which is always sent.
     * profilingClearSnapshot takes only the apiKey. The flag here therefore gives a way to ask for
     * the clear within the same call, avoiding a second round trip; the outcome of each is
     * reported only in the returned text. fileName is a plain String with no path handling on the
     * client.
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
     * Sends apiKey, resourceName, id, setName and xml. resourceItemGetCustomMetaData takes the
     * first four in the same order, so a read-then-save pair can reuse those values directly. The
     * item element is named id here, not itemID as in most item operations, so its wrapper class
     * name and element name have to stay as written. The xml text is escaped by the marshaller and
     * arrives as the original characters.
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
     * Takes apiKey, name and xml. The surrounding system-info operations share the name element:
     * serverGetSavedSystemInfoXML and serverDeleteSavedSystemInfoXML take apiKey and name, and
     * serverGetSavedSystemInfoList takes only the apiKey. A value saved here can be addressed in
     * those calls by passing the same name string. name and xml are adjacent Strings, so swapping
     * them compiles.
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
     * Takes apiKey, a data String and a primitive boolean extended. Because extended is a
     * primitive, it always goes out as true or false; there is no way to let the service pick a
     * default. documentGetInfo also has a boolean extended after an itemID, but the two elements
     * belong to different wrappers and do not affect each other. The returned text is not parsed.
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
     * Takes apiKey, resourceName, parentFolder and two adjacent primitive booleans,
     * includeSubDirectories and includeFiles. Swapping the flags compiles. For example, a call
     * meant to include subdirectories but not files would, if swapped, send includeSubDirectories
     * false and includeFiles true. resourceGetTreeLevel uses an int numLevels instead of these
     * flags, so the two calls bound depth in different ways.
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
     * Takes apiKey, environmentName and xml, the write counterpart of environmentGetSettings,
     * which takes the first two. Both sides move the settings as plain Strings, and nothing here
     * checks that text read from one is accepted by the other. environmentName and xml are
     * adjacent Strings, so swapping them compiles and sends each under the other's element name.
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

    /**
     * This block and the ones after it spread each annotation over several lines and leave out the
     * public modifier; neither changes the contract, since interface methods are implicitly
     * public. The operation takes apiKey, dataSourceID, fileName and fileOrData. fileOrData
     * carries content or a file reference in one String with nothing to mark which, so the service
     * must decide how to read it. dataSourceDeleteSampleFile takes the same first three values.
     */
    @WebMethod(
            operationName = "DataSourceAddSampleFile",
            action = "http://www.chili-publisher.com/DataSourceAddSampleFile"
    )
    @RequestWrapper(
            localName = "DataSourceAddSampleFile",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DataSourceAddSampleFile"
    )
    @ResponseWrapper(
            localName = "DataSourceAddSampleFileResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DataSourceAddSampleFileResponse"
    )
    @WebResult(
            name = "DataSourceAddSampleFileResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String dataSourceAddSampleFile(@WebParam(
            name = "apiKey",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String apiKey,
            @WebParam(
                    name = "dataSourceID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String dataSourceID,
            @WebParam(
                    name = "fileName",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String fileName,
            @WebParam(
                    name = "fileOrData",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String fileOrData);

    /**
     * Takes apiKey, itemID, definitionXML and a primitive boolean replaceExistingActions.
     * documentSetVariableDefinitions also sends an element called definitionXML, but it belongs to
     * a different wrapper and operation, so text meant for one is not routed to the other by name.
     * The boolean is always sent as true or false. documentCopyDocumentEventActions takes
     * fromItemID, toItemID and the same flag.
     */
    @WebMethod(
            operationName = "DocumentSetDocumentEventActions",
            action = "http://www.chili-publisher.com/DocumentSetDocumentEventActions"
    )
    @RequestWrapper(
            localName = "DocumentSetDocumentEventActions",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentSetDocumentEventActions"
    )
    @ResponseWrapper(
            localName = "DocumentSetDocumentEventActionsResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentSetDocumentEventActionsResponse"
    )
    @WebResult(
            name = "DocumentSetDocumentEventActionsResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String documentSetDocumentEventActions(@WebParam(
            name = "apiKey",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String apiKey,
            @WebParam(
                    name = "itemID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String itemID,
            @WebParam(
                    name = "definitionXML",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String definitionXML,
            @WebParam(
                    name = "replaceExistingActions",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) boolean replaceExistingActions);

    /**
     * Takes apiKey and itemID only, the same signature as documentGetAnnotations,
     * documentGetVariableDefinitions and several other document reads. Only the annotation strings
     * separate these operations. The result names whatever the service lists, as one String; the
     * caller must parse it, and nothing here resolves the entries into resource items.
     */
    @WebMethod(
            operationName = "DocumentGetUsedAssets",
            action = "http://www.chili-publisher.com/DocumentGetUsedAssets"
    )
    @RequestWrapper(
            localName = "DocumentGetUsedAssets",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentGetUsedAssets"
    )
    @ResponseWrapper(
            localName = "DocumentGetUsedAssetsResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentGetUsedAssetsResponse"
    )
    @WebResult(
            name = "DocumentGetUsedAssetsResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String documentGetUsedAssets(@WebParam(
            name = "apiKey",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String apiKey,
            @WebParam(
                    name = "itemID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String itemID);

    /**
     * Another apiKey and itemID document read, reaching the operation named in its annotations and
     * returning that operation's result element as a String. The result is not parsed or typed
     * here. Its markup, if any, arrives as the characters the service sent after the usual XML
     * unescaping of element text.
     */
    @WebMethod(
            operationName = "DocumentGetIpadXML",
            action = "http://www.chili-publisher.com/DocumentGetIpadXML"
    )
    @RequestWrapper(
            localName = "DocumentGetIpadXML",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentGetIpadXML"
    )
    @ResponseWrapper(
            localName = "DocumentGetIpadXMLResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentGetIpadXMLResponse"
    )
    @WebResult(
            name = "DocumentGetIpadXMLResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String documentGetIpadXML(@WebParam(
            name = "apiKey",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String apiKey,
            @WebParam(
                    name = "itemID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String itemID);

    /**
     * Takes apiKey, itemID, settingsXML and the int taskPriority. documentCreateTempAnimation uses
     * the same arity but sends docXML where this one sends settingsXML, so moving a call between
     * the two compiles and silently changes the meaning of the third argument. taskPriority is a
     * primitive and is always sent; 0 goes out if 0 is passed.
     */
    @WebMethod(
            operationName = "DocumentCreateAnimation",
            action = "http://www.chili-publisher.com/DocumentCreateAnimation"
    )
    @RequestWrapper(
            localName = "DocumentCreateAnimation",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentCreateAnimation"
    )
    @ResponseWrapper(
            localName = "DocumentCreateAnimationResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentCreateAnimationResponse"
    )
    @WebResult(
            name = "DocumentCreateAnimationResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String documentCreateAnimation(@WebParam(
            name = "apiKey",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String apiKey,
            @WebParam(
                    name = "itemID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String itemID,
            @WebParam(
                    name = "settingsXML",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String settingsXML,
            @WebParam(
                    name = "taskPriority",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) int taskPriority);

    /**
     * Takes apiKey, itemID, settingsXML, imageConversionProfileID and the int taskPriority, the
     * same list as documentCreateImagesAndPDF. documentCreateTempImages inserts docXML between
     * itemID and settingsXML. A call moved from this method to the temp one must therefore add an
     * argument in the third place, not at the end, or every later String shifts under the wrong
     * element.
     */
    @WebMethod(
            operationName = "DocumentCreateImages",
            action = "http://www.chili-publisher.com/DocumentCreateImages"
    )
    @RequestWrapper(
            localName = "DocumentCreateImages",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentCreateImages"
    )
    @ResponseWrapper(
            localName = "DocumentCreateImagesResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentCreateImagesResponse"
    )
    @WebResult(
            name = "DocumentCreateImagesResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String documentCreateImages(@WebParam(
            name = "apiKey",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String apiKey,
            @WebParam(
                    name = "itemID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String itemID,
            @WebParam(
                    name = "settingsXML",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String settingsXML,
            @WebParam(
                    name = "imageConversionProfileID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String imageConversionProfileID,
            @WebParam(
                    name = "taskPriority",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) int taskPriority);

    /**
     * The simplest search: apiKey, resourceName and name, with no paging or folder scope.
     * resourceSearchInFolder adds parentFolderPath and includeSubDirectories, resourceSearchPaged
     * adds pageSize and pageNum, and resourceSearchPagedWithSorting combines both with sorting.
     * How many matches come back is not bounded by anything in this call, and the whole result is
     * held in memory as one String.
     */
    @WebMethod(
            operationName = "ResourceSearch",
            action = "http://www.chili-publisher.com/ResourceSearch"
    )
    @RequestWrapper(
            localName = "ResourceSearch",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.ResourceSearch"
    )
    @ResponseWrapper(
            localName = "ResourceSearchResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.ResourceSearchResponse"
    )
    @WebResult(
            name = "ResourceSearchResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String resourceSearch(@WebParam(
            name = "apiKey",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String apiKey,
            @WebParam(
                    name = "resourceName",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String resourceName,
            @WebParam(
                    name = "name",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String name);

    /**
     * Takes apiKey, resourceName, parentFolderPath, the primitive boolean includeSubDirectories
     * and name. The boolean sits between two Strings, so name does not directly follow
     * resourceName as it does in resourceSearch; a call adapted from that method must put the
     * folder arguments in the middle. includeSubDirectories is always sent; false limits nothing
     * on the client, it is just the text false.
     */
    @WebMethod(
            operationName = "ResourceSearchInFolder",
            action = "http://www.chili-publisher.com/ResourceSearchInFolder"
    )
    @RequestWrapper(
            localName = "ResourceSearchInFolder",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.ResourceSearchInFolder"
    )
    @ResponseWrapper(
            localName = "ResourceSearchInFolderResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.ResourceSearchInFolderResponse"
    )
    @WebResult(
            name = "ResourceSearchInFolderResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String resourceSearchInFolder(@WebParam(
            name = "apiKey",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String apiKey,
            @WebParam(
                    name = "resourceName",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String resourceName,
            @WebParam(
                    name = "parentFolderPath",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String parentFolderPath,
            @WebParam(
                    name = "includeSubDirectories",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) boolean includeSubDirectories,
            @WebParam(
                    name = "name",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String name);

    /**
     * Takes nine arguments: resourceItemAdd's six (apiKey, resourceName, newName, folderPath, xml,
     * fileData) in the same order, then previewFileData, previewExtension and the boolean
     * isPermanentPreview. fileData and previewFileData are both content Strings, so any encoding a
     * caller applies has to be applied to each. resourceItemAddPreviewOverride sends the same
     * three preview values for an existing itemID.
     */
    @WebMethod(
            operationName = "ResourceItemAddWithPreview",
            action = "http://www.chili-publisher.com/ResourceItemAddWithPreview"
    )
    @RequestWrapper(
            localName = "ResourceItemAddWithPreview",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.ResourceItemAddWithPreview"
    )
    @ResponseWrapper(
            localName = "ResourceItemAddWithPreviewResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.ResourceItemAddWithPreviewResponse"
    )
    @WebResult(
            name = "ResourceItemAddWithPreviewResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String resourceItemAddWithPreview(@WebParam(
            name = "apiKey",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String apiKey,
            @WebParam(
                    name = "resourceName",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String resourceName,
            @WebParam(
                    name = "newName",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String newName,
            @WebParam(
                    name = "folderPath",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String folderPath,
            @WebParam(
                    name = "xml",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String xml,
            @WebParam(
                    name = "fileData",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String fileData,
            @WebParam(
                    name = "previewFileData",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String previewFileData,
            @WebParam(
                    name = "previewExtension",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String previewExtension,
            @WebParam(
                    name = "isPermanentPreview",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) boolean isPermanentPreview);

    /**
     * Has the same four Strings as documentGetHTMLThreeDModelViewerURL: apiKey, itemID,
     * threeDModelID and modXML. Only the annotation strings choose between the two operations.
     * modXML is sent as escaped text. threeDModelID here uses a capital D, unlike
     * threeDModelCreatePackage's threeDModelId, so the two element names must not be unified.
     */
    @WebMethod(
            operationName = "DocumentGetThreeDModelViewerURL",
            action = "http://www.chili-publisher.com/DocumentGetThreeDModelViewerURL"
    )
    @RequestWrapper(
            localName = "DocumentGetThreeDModelViewerURL",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentGetThreeDModelViewerURL"
    )
    @ResponseWrapper(
            localName = "DocumentGetThreeDModelViewerURLResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentGetThreeDModelViewerURLResponse"
    )
    @WebResult(
            name = "DocumentGetThreeDModelViewerURLResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String documentGetThreeDModelViewerURL(@WebParam(
            name = "apiKey",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String apiKey,
            @WebParam(
                    name = "itemID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String itemID,
            @WebParam(
                    name = "threeDModelID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String threeDModelID,
            @WebParam(
                    name = "modXML",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String modXML);

    /**
     * The only operation here with no parameters, so its request wrapper is an empty GetServerDate
     * element and no apiKey is sent. The result is returned as a String, not a date type, and no
     * parsing or time-zone conversion happens on the client. A caller comparing it with a local
     * clock has to parse the text in whatever format the service uses.
     */
    @WebMethod(
            operationName = "GetServerDate",
            action = "http://www.chili-publisher.com/GetServerDate"
    )
    @RequestWrapper(
            localName = "GetServerDate",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.GetServerDate"
    )
    @ResponseWrapper(
            localName = "GetServerDateResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.GetServerDateResponse"
    )
    @WebResult(
            name = "GetServerDateResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String getServerDate();

    /**
     * Takes apiKey, itemID, docXML, settingsXML, imageConversionProfileID and the int
     * taskPriority, the same list as documentCreateTempImagesAndPDF. The two differ only in their
     * annotation strings. documentCreateImages has this list without docXML. Four adjacent Strings
     * after the apiKey can be reordered without a compile error, so each position has to be
     * checked against the WebParam names.
     */
    @WebMethod(
            operationName = "DocumentCreateTempImages",
            action = "http://www.chili-publisher.com/DocumentCreateTempImages"
    )
    @RequestWrapper(
            localName = "DocumentCreateTempImages",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentCreateTempImages"
    )
    @ResponseWrapper(
            localName = "DocumentCreateTempImagesResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentCreateTempImagesResponse"
    )
    @WebResult(
            name = "DocumentCreateTempImagesResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String documentCreateTempImages(@WebParam(
            name = "apiKey",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String apiKey,
            @WebParam(
                    name = "itemID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String itemID,
            @WebParam(
                    name = "docXML",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String docXML,
            @WebParam(
                    name = "settingsXML",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String settingsXML,
            @WebParam(
                    name = "imageConversionProfileID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String imageConversionProfileID,
            @WebParam(
                    name = "taskPriority",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) int taskPriority);

    /**
     * Takes apiKey, clientID and clientSecret. The secret crosses the wire as element text in the
     * request body like any other argument, and it appears in any captured copy of that message.
     * clientID and clientSecret are adjacent Strings, so swapping them compiles and sends each
     * under the other's name. The returned text is the URL in String form, unparsed.
     */
    @WebMethod(
            operationName = "GoogleCreateAuthorizationUrl",
            action = "http://www.chili-publisher.com/GoogleCreateAuthorizationUrl"
    )
    @RequestWrapper(
            localName = "GoogleCreateAuthorizationUrl",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.GoogleCreateAuthorizationUrl"
    )
    @ResponseWrapper(
            localName = "GoogleCreateAuthorizationUrlResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.GoogleCreateAuthorizationUrlResponse"
    )
    @WebResult(
            name = "GoogleCreateAuthorizationUrlResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String googleCreateAuthorizationUrl(@WebParam(
            name = "apiKey",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String apiKey,
            @WebParam(
                    name = "clientID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String clientID,
            @WebParam(
                    name = "clientSecret",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String clientSecret);

    /**
     * Takes apiKey, resourceName, itemID, type, transformationID and the int pageNum, the same
     * list as resourceItemGetTransformedURLWithDebugInfo. resourceItemGetURL drops
     * transformationID but keeps the other five in the same order. pageNum is a primitive, so a
     * page number is always sent, even for item types where it may not matter; passing 0 sends 0.
     */
    @WebMethod(
            operationName = "ResourceItemGetTransformedURL",
            action = "http://www.chili-publisher.com/ResourceItemGetTransformedURL"
    )
    @RequestWrapper(
            localName = "ResourceItemGetTransformedURL",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.ResourceItemGetTransformedURL"
    )
    @ResponseWrapper(
            localName = "ResourceItemGetTransformedURLResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.ResourceItemGetTransformedURLResponse"
    )
    @WebResult(
            name = "ResourceItemGetTransformedURLResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String resourceItemGetTransformedURL(@WebParam(
            name = "apiKey",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String apiKey,
            @WebParam(
                    name = "resourceName",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String resourceName,
            @WebParam(
                    name = "itemID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String itemID,
            @WebParam(
                    name = "type",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String type,
            @WebParam(
                    name = "transformationID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String transformationID,
            @WebParam(
                    name = "pageNum",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) int pageNum);

    /**
     * Takes apiKey, resourceName, itemID, newName and folderPath. resourceItemMove has the same
     * arity and order, but its last element is newFolderPath rather than folderPath. A call
     * switched between copy and move therefore compiles unchanged, yet the destination travels
     * under a different element name chosen by the annotation. The result text is returned as is.
     */
    @WebMethod(
            operationName = "ResourceItemCopy",
            action = "http://www.chili-publisher.com/ResourceItemCopy"
    )
    @RequestWrapper(
            localName = "ResourceItemCopy",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.ResourceItemCopy"
    )
    @ResponseWrapper(
            localName = "ResourceItemCopyResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.ResourceItemCopyResponse"
    )
    @WebResult(
            name = "ResourceItemCopyResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String resourceItemCopy(@WebParam(
            name = "apiKey",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String apiKey,
            @WebParam(
                    name = "resourceName",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String resourceName,
            @WebParam(
                    name = "itemID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String itemID,
            @WebParam(
                    name = "newName",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String newName,
            @WebParam(
                    name = "folderPath",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String folderPath);

    /**
     * Reads with apiKey and itemID. documentSetAnnotations writes with annotationXML plus a
     * replaceExistingAnnotations boolean, and documentCopyAnnotations copies from fromItemID to
     * toItemID with the same boolean. The text returned here is a plain String; nothing checks
     * that it matches the format documentSetAnnotations accepts.
     */
    @WebMethod(
            operationName = "DocumentGetAnnotations",
            action = "http://www.chili-publisher.com/DocumentGetAnnotations"
    )
    @RequestWrapper(
            localName = "DocumentGetAnnotations",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentGetAnnotations"
    )
    @ResponseWrapper(
            localName = "DocumentGetAnnotationsResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentGetAnnotationsResponse"
    )
    @WebResult(
            name = "DocumentGetAnnotationsResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String documentGetAnnotations(@WebParam(
            name = "apiKey",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String apiKey,
            @WebParam(
                    name = "itemID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String itemID);

    /**
     * Takes environmentNameOrURL, userName and password, and no apiKey; generateApiKeyWithSettings
     * adds settingsXML after these three. userName and password are adjacent Strings, so swapping
     * them compiles. The returned String is the raw GenerateApiKeyResult text; if a key is
     * extracted from it for later calls, that extraction is the caller's job.
     */
    @WebMethod(
            operationName = "GenerateApiKey",
            action = "http://www.chili-publisher.com/GenerateApiKey"
    )
    @RequestWrapper(
            localName = "GenerateApiKey",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.GenerateApiKey"
    )
    @ResponseWrapper(
            localName = "GenerateApiKeyResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.GenerateApiKeyResponse"
    )
    @WebResult(
            name = "GenerateApiKeyResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String generateApiKey(@WebParam(
            name = "environmentNameOrURL",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String environmentNameOrURL,
            @WebParam(
                    name = "userName",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String userName,
            @WebParam(
                    name = "password",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String password);

    /**
     * Takes apiKey, itemID and resourceXML. resourceXML is the only element of that name in this
     * interface, so its accepted content is not shared with any other operation here. It is
     * marshalled as escaped text, so markup passed in arrives as characters. The result text is
     * returned without interpretation.
     */
    @WebMethod(
            operationName = "DocumentProcessServerSide",
            action = "http://www.chili-publisher.com/DocumentProcessServerSide"
    )
    @RequestWrapper(
            localName = "DocumentProcessServerSide",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentProcessServerSide"
    )
    @ResponseWrapper(
            localName = "DocumentProcessServerSideResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DocumentProcessServerSideResponse"
    )
    @WebResult(
            name = "DocumentProcessServerSideResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String documentProcessServerSide(@WebParam(
            name = "apiKey",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String apiKey,
            @WebParam(
                    name = "itemID",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String itemID,
            @WebParam(
                    name = "resourceXML",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String resourceXML);

    /**
     * Takes no apiKey. Its nine arguments mix Strings, three ints (width, height, taskPriority)
     * and one boolean (async). width and height are adjacent ints, so swapping them compiles: a
     * call meant as width 200 and height 50 would, if swapped, send width 50 and height 200. The
     * ints and the boolean are primitives and always sent. taskId is spelled with lower-case d,
     * matching downloadAssets.
     */
    @WebMethod(
            operationName = "DownloadFontPreview",
            action = "http://www.chili-publisher.com/DownloadFontPreview"
    )
    @RequestWrapper(
            localName = "DownloadFontPreview",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DownloadFontPreview"
    )
    @ResponseWrapper(
            localName = "DownloadFontPreviewResponse",
            targetNamespace = "http://www.chili-publisher.com/",
            className = "com.chili_publisher.DownloadFontPreviewResponse"
    )
    @WebResult(
            name = "DownloadFontPreviewResult",
            targetNamespace = "http://www.chili-publisher.com/"
    )
    String downloadFontPreview(@WebParam(
            name = "type",
            targetNamespace = "http://www.chili-publisher.com/"
    ) String type,
            @WebParam(
                    name = "width",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) int width,
            @WebParam(
                    name = "height",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) int height,
            @WebParam(
                    name = "alphabet",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String alphabet,
            @WebParam(
                    name = "id",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String id,
            @WebParam(
                    name = "name",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String name,
            @WebParam(
                    name = "taskId",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) String taskId,
            @WebParam(
                    name = "taskPriority",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) int taskPriority,
            @WebParam(
                    name = "async",
                    targetNamespace = "http://www.chili-publisher.com/"
            ) boolean async);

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

    /**
     * Has the same four Strings as documentGetHTMLFoldingViewerURL: apiKey, itemID,
     * foldingSettingsID and modXML. Only the annotation strings choose between the two.
     * foldingSettingsID differs from foldingSettingId in foldingSettingCreatePackage, in both
     * plural s and capital D, so each element name must be copied from its own operation.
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
     * Takes no apiKey; its two Strings are name and then id. That puts a name first, unlike most
     * operations here, so code that passes an identifier first sends it under the name element
     * without any compile error. The result is returned as a String, so any file content in it
     * arrives as text.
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
     * Takes apiKey, resourceName and itemID, one more than resourceGetHistory, which takes only
     * apiKey and resourceName. The two reach separate operations: this one for a single item, the
     * other for the whole resource. The returned history is a single String that the caller
     * parses.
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
     * Takes apiKey and url. Unlike downloadExternal, which sends only a path, this download
     * operation does send an apiKey. The url goes out as plain text: reserved XML characters are
     * escaped by the marshaller and arrive unchanged, while URL encoding of query parameters is
     * left to the caller.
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
     * Takes apiKey, itemID and varXML. documentGetVariableValues takes the first two, so a read,
     * edit and write cycle reuses apiKey and itemID. The variable content travels under varXML
     * here, not definitionXML as in documentSetVariableDefinitions. varXML is escaped text on the
     * wire.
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
     * Same five-argument list as documentCreateImages: apiKey, itemID, settingsXML,
     * imageConversionProfileID and the int taskPriority. documentCreateTempImagesAndPDF adds
     * docXML after itemID. The annotations here are ordered WebMethod, RequestWrapper,
     * ResponseWrapper, WebResult; that order has no effect on binding.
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
     * Takes apiKey, resourceName and itemName. itemName is one of three lookup elements, along
     * with itemPath and itemIdOrPath, that share the same Java shape. Nothing on the client checks
     * whether a name is unique, so if several items match, the result text is whatever the service
     * returns.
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
     * Takes apiKey, url, fileName and fileData as four Strings. Both url and fileData are present
     * as separate elements, so a caller can fill either or both; how the service treats that
     * combination is not modelled here. fileData is text, so any binary content must be encoded by
     * the caller before the call.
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
     * Same arity and order as documentCreateTempAnimation and documentCreateTempPackage: apiKey,
     * itemID, docXML and the int taskPriority. Only the annotation strings tell the three apart.
     * Unlike the non-temp creation calls, this one takes no settingsXML, and taskPriority is
     * always sent because it is a primitive.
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
     * Takes eleven arguments: apiKey, resourceName, newName, folderPath, url, login, pw, the
     * boolean reuseExisting, previewFileURL, previewExtension and the boolean isPermanentPreview.
     * resourceItemAddFromURLWithModificationDate is this list with modificationDate appended.
     * login and pw travel as element text, and either one can be swapped with url or with each
     * other without a compile error.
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
     * Takes apiKey, feedID, deviceInfoXML and documentID, which is mobileFeedGetDocumentList's
     * three arguments plus documentID. The escaped-text handling described for deviceInfoXML on
     * that method applies here too. documentID uses that exact spelling, not itemID as in most
     * document operations.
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
     * Takes apiKey, itemID, settingsXML and the int taskPriority. documentCreatePDF,
     * documentCreateHTML and documentCreateIDML have the same signature, so only the annotation
     * strings choose the output operation. documentCreateTempODF adds docXML after itemID.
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
     * Takes only the apiKey. serverLicenseRequest also takes remoteFunction and argumentsXML, so
     * it cannot be substituted for this call. The returned text is not parsed, and any license
     * detail inside it has to be read by the caller.
     */
    @WebMethod(operationName = "ServerGetLicenseInfo", action = "http://www.chili-publisher.com/ServerGetLicenseInfo")
    @RequestWrapper(localName = "ServerGetLicenseInfo", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerGetLicenseInfo")
    @ResponseWrapper(localName = "ServerGetLicenseInfoResponse", targetNamespace = "http://www.chili-publisher.com/", className = "com.chili_publisher.ServerGetLicenseInfoResponse")
    @WebResult(name = "ServerGetLicenseInfoResult", targetNamespace = "http://www.chili-publisher.com/")
    public String serverGetLicenseInfo(
            @WebParam(name = "apiKey", targetNamespace = "http://www.chili-publisher.com/")
            String apiKey);

    /**
     * Takes no apiKey. Its seven Strings are type, id, name, text, backCol, barCol and textCol.
     * barcodeCreateColored names its colour elements backColor, barColor and textColor instead, so
     * colour arguments cannot share an element name between the two operations. The three colour
     * Strings are adjacent, and any reordering compiles.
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
     * Takes apiKey and requestedResourceXML. That String is marshalled as escaped text, so a
     * selection written as XML arrives as characters rather than as child elements. The usage
     * figures come back inside the single result String, and no numbers are extracted on the
     * client.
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
     * Same five arguments as resourceItemGetURL and resourceItemGetURLForAnonymousUser: apiKey,
     * resourceName, itemID, type and the int pageNum. Only the annotation strings select this
     * variant. pageNum is always sent; passing 0 sends 0.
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
     * Same four Strings as documentGetFoldingViewerURL: apiKey, itemID, foldingSettingsID and
     * modXML. The only difference is which operation the annotations name. modXML is escaped text,
     * and the URL comes back as an unparsed String.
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
     * Takes apiKey, itemID, docXML, settingsXML and the int taskPriority. documentCreateIDML has
     * the same list without docXML. documentCreateTempPDF, documentCreateTempHTML and
     * documentCreateTempODF match this shape exactly, so a wrong pick compiles and reaches another
     * temp operation.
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
     * Takes apiKey and a taskXML String, so several tasks can be described in one call.
     * taskGetStatus sends a single taskID instead. The operation name is spelled TasksGetStatusses
     * throughout the annotations; keep it exactly so, since the service matches it as written.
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
     * Takes apiKey, languageID and filePathOrData, the same shape as languageImportCsv. Only the
     * annotation strings pick the import format. filePathOrData carries either a path or content
     * in one String, with no marker telling which, so the service has to tell them apart.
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
