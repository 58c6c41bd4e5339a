package com.dorviza.chiliapi;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

/*
 * ChiliClient is a web service contract. These operations cover data sources,
 * document processing, resources, fonts and API key generation. Each operation
 * maps to a web method with its request, response and result annotations.
 */
@WebService(
        targetNamespace = "http://www.chili-publisher.com/",
        name = "mainSoap"
)
public interface ChiliClient {

    /**
     * Each operation is wrapped: the request becomes one element named by the RequestWrapper
     * localName, with one child per WebParam name, and the reply is read from the ResponseWrapper
     * element's child named in WebResult. The Java method and parameter names can be renamed
     * freely, but operationName, action, every localName, every WebParam name and every namespace
     * are what the service sees. Changing any of them makes the call no longer match the
     * operation, even though the code still compiles. The className values must name the JAXB
     * wrapper beans in com.chili_publisher, because the runtime builds and reads the envelope
     * through those classes.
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
     * replaceExistingActions is a primitive boolean and is always sent. A caller cannot leave it
     * unset to get a server-side default. definitionXML is passed as a String, so nothing on this
     * side checks that it is well formed.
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
     * This takes only the apiKey and itemID. The result comes back as a single String, so any
     * structure inside it is for the caller to parse.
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
     * It has the same two-argument shape as documentGetUsedAssets and documentGetAnnotations. Only
     * the operation and wrapper names tell them apart on the wire.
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
     * taskPriority is a primitive, so every call sends a concrete number. The contract here sets
     * no range or meaning for it.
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
     * This has the same shape as documentCreateTempImages minus docXML. Keep the two in step when
     * editing either. imageConversionProfileID and settingsXML are both Strings and depend on
     * position alone.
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
     * Here name follows resourceName directly. In resourceSearchInFolder the same name element
     * comes last, so code that mirrors one call into the other has to reorder it.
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
     * includeSubDirectories is a primitive and is always sent. This differs from resourceSearch
     * only by parentFolderPath and this flag. Note that name comes last here, after the boolean,
     * not right after resourceName.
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
     * Eight of the nine parameters are String, so swapping adjacent ones such as fileData and
     * previewFileData, or newName and folderPath, still compiles. The mistake only shows up in
     * what the service stores. Keep call sites in this exact order. isPermanentPreview is a
     * primitive, so it is always sent, and false cannot mean "not given".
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
     * itemID and threeDModelID are both String identifiers next to each other, so passing them in
     * the wrong order compiles. modXML is passed through unchanged.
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
     * There are no parameters, but the GetServerDate wrapper element is still sent empty so the
     * service can find the operation. The result is returned as an unparsed String. Any date
     * handling belongs to the caller.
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
     * This takes a docXML argument next to settingsXML, and that argument is missing from
     * documentCreateImages. Both are Strings, so passing them in the wrong order compiles.
     * taskPriority is a primitive and is always sent.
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
     * clientID and clientSecret are both Strings in adjacent positions, so swapping them compiles.
     * The secret is carried as an ordinary request element, like every other parameter in this
     * contract.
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
     * pageNum is an int, so it can never be null. Leaving it unset in calling code sends 0. The
     * five String parameters before it are positional and are only told apart by their order.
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
     * resourceName, itemID, newName and folderPath are all Strings and are told apart only by
     * position. The result is whatever the service returns as a String. Nothing on this side
     * parses it.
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
     * It takes the same two arguments as documentGetUsedAssets. The result is returned as a String
     * for the caller to interpret.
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
     * This is the only resource call here that takes no apiKey. It takes account credentials
     * instead, and its result is the value every other apiKey parameter expects. Do not add an
     * apiKey argument here: the wrapper element defines exactly these three children.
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
     * resourceXML is passed through as a String, so its content is not checked before sending. Any
     * failure reported by the service shows up in the call's result or as a fault.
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
     * This call takes no apiKey either. The width, height, taskPriority and async parameters are
     * primitives, so a value is always sent. Zero or false is passed through as given and cannot
     * stand for "use the default". The four String parameters sit between two ints and are easy to
     * reorder by mistake at a call site.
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
}
