package com.dorviza.chiliapi;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

/**
 * SOAP endpoint interface of the CHILI publisher web service. Each operation
 * carries its JAX-WS annotations, request and response wrappers and parameter
 * bindings.
 */
@WebService(targetNamespace = "http://www.chili-publisher.com/", name = "mainSoap")
public interface ChiliClient {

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

}
