/*
 * Declares the remote operations of a SOAP web service, each taking only String, boolean and int
 * arguments and returning a single String. Every operation except generateApiKey,
 * generateApiKeyWithSettings and getServerDate takes an apiKey String as its first argument.
 * ChiliWs.getmainSoap returns instances of this type, and because it extends Remote, each method
 * declares RemoteException for failures of the remote call itself. Structured inputs such as
 * settings, definitions and variable values travel as plain String parameters, so the caller
 * serializes them beforehand and must interpret the returned String itself.
 */
package com.dorviza.chiliapi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * JAX-RPC requires a service endpoint interface to extend java.rmi.Remote, which is why every
 * method here also declares RemoteException.
 */
public interface ChiliWsApi extends Remote {

	/**
	 * The settings go over as one String, and the reply comes back as one String; nothing in this
	 * interface checks or parses either of them.
	 */
	String serverSaveSettings(String apiKey, String settingsXML) throws RemoteException;

	/**
	 * serverGetSavedSystemInfoXML and serverDeleteSavedSystemInfoXML further down take the same
	 * name String, so that argument is the key shared by these three calls.
	 */
	String serverSaveSystemInfoXML(String apiKey, String name, String infoXML) throws RemoteException;

	/**
	 * The three directory arguments are all String and come in a fixed order: user, user group,
	 * document. Swapped arguments still compile, so keep this order. documentSetAssetDirectories
	 * takes the same three after a documentID.
	 */
	String setAssetDirectories(String apiKey, String userAssetDirectory, String userGroupAssetDirectory, String documentAssetDirectory) throws RemoteException;

	/**
	 * This is one of three setters here that take a single boolean after the key. The other two
	 * are setContentAdministration and setWorkspaceAdministration.
	 */
	String setAutomaticPreviewGeneration(String apiKey, boolean createPreviews) throws RemoteException;

	String setContentAdministration(String apiKey, boolean allowContentAdministration) throws RemoteException;

	String setUserLanguage(String apiKey, String languageID, boolean persist) throws RemoteException;

	String setWorkingEnvironment(String apiKey, String environmentName) throws RemoteException;

	String setWorkspaceAdministration(String apiKey, boolean allowWorkspaceAdministration) throws RemoteException;

	String spellCheckDictionariesGetSystemList(String apiKey) throws RemoteException;

	/**
	 * The affix and dictionary contents are two separate String arguments. By contrast,
	 * spellCheckDictionaryAddFromSystem takes one systemDictionary String in their place.
	 */
	String spellCheckDictionaryAdd(String apiKey, String dictionaryName, String affixFile, String dictionaryFile) throws RemoteException;

	String spellCheckDictionaryAddFromSystem(String apiKey, String dictionaryName, String systemDictionary) throws RemoteException;

	/**
	 * fileType is an unconstrained String, so any value compiles, and its accepted values are not
	 * expressed in the signature.
	 */
	String spellCheckDictionaryReplaceFile(String apiKey, String dictionaryID, String fileType, String fileData) throws RemoteException;

	/**
	 * The five switchServerFlowGet methods share the same (apiKey, switchServerID, flowID)
	 * signature. Only the method name tells them apart, and reordered ID arguments are not caught
	 * at compile time.
	 */
	String switchServerFlowGetCheckPoints(String apiKey, String switchServerID, String flowID) throws RemoteException;

	String switchServerFlowGetElementsJobCount(String apiKey, String switchServerID, String flowID) throws RemoteException;

	String switchServerFlowGetFullConfig(String apiKey, String switchServerID, String flowID) throws RemoteException;

	String switchServerFlowGetJobs(String apiKey, String switchServerID, String flowID) throws RemoteException;

	String switchServerFlowGetSubmitPoints(String apiKey, String switchServerID, String flowID) throws RemoteException;

	String switchServerFlowSubmitFileToFolder(String apiKey, String switchServerID, String flowID, String elementID, String filePathOrData, String fileName) throws RemoteException;

	/**
	 * The parameters match switchServerFlowSubmitFileToFolder exactly, with one extra trailing
	 * metaXML String.
	 */
	String switchServerFlowSubmitFileToSubmitPoint(String apiKey, String switchServerID, String flowID, String elementID, String filePathOrData, String fileName, String metaXML) throws RemoteException;

	String switchServerGetFlowList(String apiKey, String switchServerID) throws RemoteException;

	/**
	 * port is typed as a String rather than an int, and the password is passed as an ordinary
	 * String argument of the call.
	 */
	String switchServerTestConnection(String apiKey, String url, String port, String userName, String password) throws RemoteException;

	/**
	 * taskGetEditorCliLog, taskGetStatus, taskGetStatusAndRemoveIfCompleted and taskRemoveFromLog
	 * all take the same (apiKey, taskID) pair of Strings.
	 */
	String taskGetEditorCliLog(String apiKey, String taskID) throws RemoteException;

	String taskGetStatus(String apiKey, String taskID) throws RemoteException;

	String taskGetStatusAndRemoveIfCompleted(String apiKey, String taskID) throws RemoteException;

	String taskRemoveFromLog(String apiKey, String taskID) throws RemoteException;

	/**
	 * There are three adjacent boolean flags in running, waiting, finished order. A positional
	 * mix-up compiles without warning, so check the order at every call site.
	 */
	String tasksGetList(String apiKey, boolean includeRunningTasks, boolean includeWaitingTasks, boolean includeFinishedTasks) throws RemoteException;

	String tasksGetQueueOverview(String apiKey) throws RemoteException;

	/**
	 * Unlike taskGetStatus, this takes a single taskXML String instead of a taskID.
	 */
	String tasksGetStatusses(String apiKey, String taskXML) throws RemoteException;

	/**
	 * fileData is typed String, so any binary content has to be turned into text by the caller
	 * before the call.
	 */
	String uploadExternalAsset(String apiKey, String resourceName, String fileName, String fileData) throws RemoteException;

	/**
	 * Each of the three xinet calls passes userName and password as plain String arguments.
	 * xinetSetCurrentCredentials is the only one of them without a url.
	 */
	String xinetExecutePortalDICall(String apiKey, String url, String userName, String password) throws RemoteException;

	String xinetSetCurrentCredentials(String apiKey, String userName, String password) throws RemoteException;

	String xinetTestConnection(String apiKey, String url, String userName, String password) throws RemoteException;

	/**
	 * editsGetFromURL has the identical (apiKey, url) signature.
	 */
	String adsGetFromURL(String apiKey, String url) throws RemoteException;

	String apiKeyGetCurrentSettings(String apiKey) throws RemoteException;

	String apiKeyKeepAlive(String apiKey) throws RemoteException;

	String assetGetImageInfo(String apiKey, String assetID) throws RemoteException;

	String barcodeCreate(String apiKey, String barcodeTypeID, String barcodeText) throws RemoteException;

	/**
	 * This has the same first three parameters as barcodeCreate, followed by three colour Strings
	 * in back, bar, text order.
	 */
	String barcodeCreateColored(String apiKey, String barcodeTypeID, String barcodeText, String backColor, String barColor, String textColor) throws RemoteException;

	String csvFileCreate(String apiKey, String fileName, String csvData) throws RemoteException;

	/**
	 * This method puts fileName before fileData, whereas dataSourceFileGetXML takes fileData
	 * before fileName. Both are String, so swapped arguments compile.
	 */
	String dataSourceAddSampleFile(String apiKey, String dataSourceID, String fileName, String fileData) throws RemoteException;

	String dataSourceDeleteSampleFile(String apiKey, String dataSourceID, String fileName) throws RemoteException;

	String dataSourceDownloadSpreadsheets(String apiKey, String dataSourceID) throws RemoteException;

	/**
	 * All five arguments after the key are Strings, so their order is the only safeguard against
	 * mixing up urlType, query, forDocumentID and editorQueryString.
	 */
	String dataSourceDownloadURL(String apiKey, String dataSourceID, String urlType, String query, String forDocumentID, String editorQueryString) throws RemoteException;

	String dataSourceFileGetXML(String apiKey, String dataSourceID, String fileData, String fileName) throws RemoteException;

	String dataSourceListSampleFiles(String apiKey, String dataSourceID) throws RemoteException;

	String dataSourceSalesForceGetXML(String apiKey, String dataSourceID) throws RemoteException;

	String dataSourceSpreadsheetGetXML(String apiKey, String dataSourceID, String spreadsheetID) throws RemoteException;

	/**
	 * The three documentCopy methods share the (apiKey, fromItemID, toItemID, replaceExisting)
	 * shape, with the source ID first and the target ID second.
	 */
	String documentCopyAnnotations(String apiKey, String fromItemID, String toItemID, boolean replaceExisting) throws RemoteException;

	String documentCopyDocumentEventActions(String apiKey, String fromItemID, String toItemID, boolean replaceExisting) throws RemoteException;

	String documentCopyVariableDefinitions(String apiKey, String fromItemID, String toItemID, boolean replaceExisting) throws RemoteException;

	String documentCreateFromBlankDocTemplate(String apiKey, String documentName, String folderPath, String blankDocTemplateID) throws RemoteException;

	/**
	 * The package argument and the settings are both Strings; environmentName sits between them,
	 * which makes a misplaced argument easy to miss.
	 */
	String documentCreateFromChiliPackage(String apiKey, String documentName, String folderPath, String packagePathOrData, String environmentName, String settingsXML) throws RemoteException;

	String documentCreateFromPDF(String apiKey, String documentName, String folderPath, String pdfPathOrData, String settingsXML) throws RemoteException;

	/**
	 * The document calls that end with an int taskPriority are documentCreateImages,
	 * documentCreatePackage, documentCreatePDF and the four documentCreateTemp variants, seven in
	 * all.
	 */
	String documentCreateImages(String apiKey, String itemID, String settingsXML, String imageConversionProfileID, int taskPriority) throws RemoteException;

	String documentCreatePackage(String apiKey, String itemID, int taskPriority) throws RemoteException;

	String documentCreatePDF(String apiKey, String itemID, String settingsXML, int taskPriority) throws RemoteException;

	/**
	 * Each documentCreateTemp method takes a docXML String right after itemID, which its non-Temp
	 * counterpart lacks.
	 */
	String documentCreateTempFolding(String apiKey, String itemID, String docXML, int taskPriority) throws RemoteException;

	String documentCreateTempImages(String apiKey, String itemID, String docXML, String settingsXML, String imageConversionProfileID, int taskPriority) throws RemoteException;

	String documentCreateTempPackage(String apiKey, String itemID, String docXML, int taskPriority) throws RemoteException;

	String documentCreateTempPDF(String apiKey, String itemID, String docXML, String settingsXML, int taskPriority) throws RemoteException;

	String documentGetAnnotations(String apiKey, String itemID) throws RemoteException;

	String documentGetDefaultSettings(String apiKey, String itemID, String viewType, String viewPrefsID, String constraintsID) throws RemoteException;

	String documentGetDocumentEventActions(String apiKey, String itemID) throws RemoteException;

	/**
	 * documentGetHtmlEditorURL has an identical parameter list, so the two can be swapped at a
	 * call site without compile errors. viewerOnly and forAnonymousUser are adjacent booleans.
	 */
	String documentGetEditorURL(String apiKey, String itemID, String workSpaceID, String viewPrefsID, String constraintsID, boolean viewerOnly, boolean forAnonymousUser) throws RemoteException;

	String documentGetHtmlEditorURL(String apiKey, String itemID, String workSpaceID, String viewPrefsID, String constraintsID, boolean viewerOnly, boolean forAnonymousUser) throws RemoteException;

	String documentGetFoldingViewerURL(String apiKey, String itemID, String foldingSettingsID, String viewPrefsID) throws RemoteException;

	String documentGetInfo(String apiKey, String itemID, boolean extended) throws RemoteException;

	String documentGetIpadXML(String apiKey, String itemID) throws RemoteException;

	String documentGetPlacedAdsAndEdit(String apiKey, String itemID) throws RemoteException;

	String documentGetPreflightResults(String apiKey, String itemID) throws RemoteException;

	String documentGetUsedAssets(String apiKey, String itemID) throws RemoteException;

	String documentGetVariableDefinitions(String apiKey, String itemID) throws RemoteException;

	String documentGetVariableValues(String apiKey, String itemID) throws RemoteException;

	/**
	 * documentSetAnnotations, documentSetDocumentEventActions and documentSetVariableDefinitions
	 * end with a replaceExisting boolean, while documentSetVariableValues has no such flag.
	 */
	String documentSetAnnotations(String apiKey, String itemID, String annotationXML, boolean replaceExisting) throws RemoteException;

	String documentSetAssetDirectories(String apiKey, String documentID, String userAssetDirectory, String userGroupAssetDirectory, String documentAssetDirectory) throws RemoteException;

	/**
	 * Like documentSetAssetDirectories, this names its target documentID, whereas the other
	 * document methods use itemID.
	 */
	String documentSetConstraints(String apiKey, String documentID, String constraintsID) throws RemoteException;

	String documentSetDocumentEventActions(String apiKey, String itemID, String definitionXML, boolean replaceExisting) throws RemoteException;

	String documentSetVariableDefinitions(String apiKey, String itemID, String definitionXML, boolean replaceExisting) throws RemoteException;

	String documentSetVariableValues(String apiKey, String itemID, String varXML) throws RemoteException;

	String downloadURL(String apiKey, String url) throws RemoteException;

	String editsGetFromURL(String apiKey, String url) throws RemoteException;

	String environmentAdd(String apiKey, String newName) throws RemoteException;

	/**
	 * The existing name comes first and the new name second; environmentAdd takes only the new
	 * name.
	 */
	String environmentCopy(String apiKey, String environmentName, String newName) throws RemoteException;

	String environmentDelete(String apiKey, String environmentName) throws RemoteException;

	String environmentGetColorProfiles(String apiKey) throws RemoteException;

	String environmentGetCurrent(String apiKey) throws RemoteException;

	String environmentGetDiskUsage(String apiKey, String environmentName) throws RemoteException;

	String environmentGetLoginSettings(String apiKey) throws RemoteException;

	String environmentGetSettings(String apiKey, String environmentName) throws RemoteException;

	String environmentList(String apiKey) throws RemoteException;

	String environmentSaveSettings(String apiKey, String environmentName, String settingsXML) throws RemoteException;

	String fontGetIncludedGlyphs(String apiKey, String fontID) throws RemoteException;

	/**
	 * This is one of the three methods without an apiKey argument. The credentials are ordinary
	 * String parameters of the call.
	 */
	String generateApiKey(String environmentNameOrURL, String userName, String password) throws RemoteException;

	/**
	 * The parameters are identical to generateApiKey, plus a trailing settingsXML String.
	 */
	String generateApiKeyWithSettings(String environmentNameOrURL, String userName, String password, String settingsXML) throws RemoteException;

	/**
	 * This is the only method in the interface with no parameters at all.
	 */
	String getServerDate() throws RemoteException;

	String healthCheckExecute(String apiKey, String itemID) throws RemoteException;

	String iconSetAddIcon(String apiKey, String iconSetID, String iconName, String iconData) throws RemoteException;

	String iconSetDeleteIcon(String apiKey, String iconSetID, String iconName) throws RemoteException;

	/**
	 * includeData is the only flag among the three iconSet calls.
	 */
	String iconSetGetIcons(String apiKey, String iconSetID, boolean includeData) throws RemoteException;

	String interfaceGetInitialSettings(String apiKey) throws RemoteException;

	/**
	 * Two language ID Strings are adjacent here, so their order matters and is not checked by the
	 * compiler.
	 */
	String languageGetCombinedStrings(String apiKey, String languageID, String overrideLanguageID) throws RemoteException;

	String languageGetCsvURL(String apiKey, String languageID) throws RemoteException;

	String languageGetUnicodeTextURL(String apiKey, String languageID) throws RemoteException;

	/**
	 * languageImportUnicodeText has exactly the same signature.
	 */
	String languageImportCsv(String apiKey, String languageID, String filePathOrData) throws RemoteException;

	String languageImportUnicodeText(String apiKey, String languageID, String filePathOrData) throws RemoteException;

	String languageSaveStrings(String apiKey, String languageID, String stringXML) throws RemoteException;

	String languagesGetList(String apiKey, boolean includeSystemLanguages) throws RemoteException;

	String mobileFeedGetDocumentList(String apiKey, String feedID, String folderPath) throws RemoteException;

	String mobileFeedGetDocumentXML(String apiKey, String feedID, String documentID, String documentPath) throws RemoteException;

	String profilingClearSnapshot(String apiKey) throws RemoteException;

	String profilingSaveSnapshot(String apiKey, String snapshotName, boolean clearSnapshot) throws RemoteException;

	String resourceFolderAdd(String apiKey, String resourceName, String newName, String parentPath) throws RemoteException;

	String resourceFolderCopy(String apiKey, String resourceName, String folderPath, String newFolderPath, boolean includeSubFolders) throws RemoteException;

	/**
	 * This takes relativePath, whereas the other resourceFolder methods name their path argument
	 * folderPath or parentPath.
	 */
	String resourceFolderDelete(String apiKey, String resourceName, String relativePath) throws RemoteException;

	String resourceFolderMove(String apiKey, String resourceName, String folderPath, String newFolderPath) throws RemoteException;

	String resourceGetHistory(String apiKey, String resourceName) throws RemoteException;

	String resourceGetTree(String apiKey, String resourceName, String parentFolder, boolean includeSubDirectories, boolean includeFiles) throws RemoteException;

	/**
	 * The depth is an int numLevels, unlike resourceGetTree, which takes two booleans.
	 */
	String resourceGetTreeLevel(String apiKey, String resourceName, String parentFolder, int numLevels) throws RemoteException;

	/**
	 * The xml and fileData arguments are separate Strings, and resourceItemAddWithPreview extends
	 * this list with previewFileData, previewExtension and isPermanentPreview.
	 */
	String resourceItemAdd(String apiKey, String resourceName, String newName, String folderPath, String xml, String fileData) throws RemoteException;

	/**
	 * This method has eleven parameters, three of them booleans or flags spread among Strings, so
	 * positional mistakes are easy to make; login and password are plain Strings.
	 */
	String resourceItemAddFromURL(String apiKey, String resourceName, String newName, String folderPath, String url, String login, String password, boolean reuseExisting, String previewFileURL, String previewExtension, boolean isPermanentPreview) throws RemoteException;

	/**
	 * The parameters match resourceItemAddFromURL, plus a trailing modificationDate. That value is
	 * a String, so its format is not fixed by the signature.
	 */
	String resourceItemAddFromURLWithModificationDate(String apiKey, String resourceName, String newName, String folderPath, String url, String login, String password, boolean reuseExisting, String previewFileURL, String previewExtension, boolean isPermanentPreview, String modificationDate) throws RemoteException;

	/**
	 * This takes the same preview triple as resourceItemAddWithPreview, but it targets an existing
	 * itemID instead of newName and folderPath.
	 */
	String resourceItemAddPreviewOverride(String apiKey, String resourceName, String itemID, String previewFileData, String previewExtension, boolean isPermanentPreview) throws RemoteException;

	String resourceItemAddWithPreview(String apiKey, String resourceName, String newName, String folderPath, String xml, String fileData, String previewFileData, String previewExtension, boolean isPermanentPreview) throws RemoteException;

	String resourceItemCopy(String apiKey, String resourceName, String itemID, String newName, String folderPath) throws RemoteException;

	String resourceItemDelete(String apiKey, String resourceName, String itemID) throws RemoteException;

	/**
	 * resourceItemGetByIdOrPath, resourceItemGetByName and resourceItemGetByPath share the
	 * (apiKey, resourceName, String) shape and differ only in how the last String is named.
	 */
	String resourceItemGetByIdOrPath(String apiKey, String resourceName, String itemIdOrPath) throws RemoteException;

	String resourceItemGetByName(String apiKey, String resourceName, String itemName) throws RemoteException;

	String resourceItemGetByPath(String apiKey, String resourceName, String itemPath) throws RemoteException;

	String resourceItemGetCacheInfo(String apiKey, String resourceName, String itemID) throws RemoteException;

	String resourceItemGetDefinitionXML(String apiKey, String resourceName, String itemID) throws RemoteException;

	String resourceItemGetHistory(String apiKey, String resourceName, String itemID) throws RemoteException;

	String resourceItemGetPrivateInfo(String apiKey, String resourceName, String itemID) throws RemoteException;

	/**
	 * The WithDebugInfo variant below takes exactly the same parameters, and pageNum is the only
	 * int.
	 */
	String resourceItemGetTransformedURL(String apiKey, String resourceName, String itemID, String type, String transformationID, int pageNum) throws RemoteException;

	String resourceItemGetTransformedURLWithDebugInfo(String apiKey, String resourceName, String itemID, String type, String transformationID, int pageNum) throws RemoteException;

	/**
	 * resourceItemGetURLForAnonymousUser and resourceItemGetURLWithDebugInfo take exactly the same
	 * parameters as this method.
	 */
	String resourceItemGetURL(String apiKey, String resourceName, String itemID, String type, int pageNum) throws RemoteException;

	String resourceItemGetURLForAnonymousUser(String apiKey, String resourceName, String itemID, String type, int pageNum) throws RemoteException;

	String resourceItemGetURLWithDebugInfo(String apiKey, String resourceName, String itemID, String type, int pageNum) throws RemoteException;

	String resourceItemGetXML(String apiKey, String resourceName, String itemID) throws RemoteException;

	/**
	 * Unlike resourceFolderMove, this passes a newName as well as a newFolderPath.
	 */
	String resourceItemMove(String apiKey, String resourceName, String itemID, String newName, String newFolderPath) throws RemoteException;

	String resourceItemRemovePreviewOverride(String apiKey, String resourceName, String itemID) throws RemoteException;

	String resourceItemReplaceFile(String apiKey, String resourceName, String itemID, String fileData) throws RemoteException;

	/**
	 * These are the resourceItemReplaceFile parameters plus the same previewFileData,
	 * previewExtension, isPermanentPreview triple used by the add methods.
	 */
	String resourceItemReplaceFileWithPreviewOverride(String apiKey, String resourceName, String itemID, String fileData, String previewFileData, String previewExtension, boolean isPermanentPreview) throws RemoteException;

	String resourceItemResetPreviews(String apiKey, String resourceName, String itemID) throws RemoteException;

	String resourceItemsAddFromZip(String apiKey, String resourceName, String folderPath, String zipFileData) throws RemoteException;

	String resourceItemSave(String apiKey, String resourceName, String itemID, String xml) throws RemoteException;

	String resourceLibraryGetSettings(String apiKey, String resourceName, String libraryName) throws RemoteException;

	String resourceLibrarySaveSettings(String apiKey, String resourceName, String libraryName, String settingsXML) throws RemoteException;

	String resourceList(String apiKey) throws RemoteException;

	String resourceSearch(String apiKey, String resourceName, String name) throws RemoteException;

	/**
	 * Several IDs travel in one ids String, so the caller has to build that string itself.
	 */
	String resourceSearchByIDs(String apiKey, String resourceName, String ids) throws RemoteException;

	String resourceSearchInFolder(String apiKey, String resourceName, String parentFolderPath, boolean includeSubDirectories, String name) throws RemoteException;

	/**
	 * pageSize and pageNum are adjacent ints, so a swapped pair compiles and passes silently.
	 */
	String resourceSearchPaged(String apiKey, String resourceName, String name, int pageSize, int pageNum) throws RemoteException;

	String serverDeleteAllSaveSystemFileInfos(String apiKey) throws RemoteException;

	String serverDeleteSavedSystemInfoXML(String apiKey, String name) throws RemoteException;

	String serverGetLoggingSettings(String apiKey) throws RemoteException;

	String serverGetSavedSystemInfoList(String apiKey) throws RemoteException;

	String serverGetSavedSystemInfoXML(String apiKey, String name) throws RemoteException;

	String serverGetSettings(String apiKey) throws RemoteException;

	/**
	 * sections is a free-form String paired with one boolean; the signature does not restrict
	 * which sections may be named.
	 */
	String serverGetSystemInfo(String apiKey, String sections, boolean includeExtendedInfo) throws RemoteException;

	String serverLogClear(String apiKey) throws RemoteException;

	/**
	 * This is the counterpart of serverGetLoggingSettings, with the settings sent as one String.
	 */
	String serverSaveLoggingSettings(String apiKey, String settingsXML) throws RemoteException;
}
