/*
 * Declares, as one Java interface, a catalogue of remote operations in which each method takes a
 * single request object from the com.dorviza.chiliapi.types package and returns the Response class
 * named after it. For example, resourceList accepts a ResourceList and yields a
 * ResourceListResponse. Every method declares the checked java.rmi.RemoteException, so each call
 * site must catch it or rethrow it. No constants, default methods or call order are declared here;
 * any sequencing or shared state belongs to the implementing class.
 */
package com.dorviza.chiliapi;

import com.dorviza.chiliapi.types.AdsGetFromURL;
import com.dorviza.chiliapi.types.AdsGetFromURLResponse;
import com.dorviza.chiliapi.types.ApiKeyClearHeaderFieldsForServerDownloads;
import com.dorviza.chiliapi.types.ApiKeyClearHeaderFieldsForServerDownloadsResponse;
import com.dorviza.chiliapi.types.ApiKeyGetCurrentSettings;
import com.dorviza.chiliapi.types.ApiKeyGetCurrentSettingsResponse;
import com.dorviza.chiliapi.types.ApiKeyKeepAlive;
import com.dorviza.chiliapi.types.ApiKeyKeepAliveResponse;
import com.dorviza.chiliapi.types.ApiKeySetHeaderFieldForServerDownloads;
import com.dorviza.chiliapi.types.ApiKeySetHeaderFieldForServerDownloadsResponse;
import com.dorviza.chiliapi.types.ApiKeySetRequestHeaderForDomain;
import com.dorviza.chiliapi.types.ApiKeySetRequestHeaderForDomainResponse;
import com.dorviza.chiliapi.types.ApiKeySetRequestWithCredentialsForDomain;
import com.dorviza.chiliapi.types.ApiKeySetRequestWithCredentialsForDomainResponse;
import com.dorviza.chiliapi.types.AssetGetImageInfo;
import com.dorviza.chiliapi.types.AssetGetImageInfoResponse;
import com.dorviza.chiliapi.types.BarcodeCreate;
import com.dorviza.chiliapi.types.BarcodeCreateColored;
import com.dorviza.chiliapi.types.BarcodeCreateColoredResponse;
import com.dorviza.chiliapi.types.BarcodeCreateResponse;
import com.dorviza.chiliapi.types.CsvFileCreate;
import com.dorviza.chiliapi.types.CsvFileCreateResponse;
import com.dorviza.chiliapi.types.DataSourceAddSampleFile;
import com.dorviza.chiliapi.types.DataSourceAddSampleFileResponse;
import com.dorviza.chiliapi.types.DataSourceDeleteSampleFile;
import com.dorviza.chiliapi.types.DataSourceDeleteSampleFileResponse;
import com.dorviza.chiliapi.types.DataSourceDownloadSpreadsheets;
import com.dorviza.chiliapi.types.DataSourceDownloadSpreadsheetsResponse;
import com.dorviza.chiliapi.types.DataSourceDownloadURL;
import com.dorviza.chiliapi.types.DataSourceDownloadURLResponse;
import com.dorviza.chiliapi.types.DataSourceFileGetXML;
import com.dorviza.chiliapi.types.DataSourceFileGetXMLResponse;
import com.dorviza.chiliapi.types.DataSourceListSampleFiles;
import com.dorviza.chiliapi.types.DataSourceListSampleFilesResponse;
import com.dorviza.chiliapi.types.DataSourceSalesForceGetXML;
import com.dorviza.chiliapi.types.DataSourceSalesForceGetXMLResponse;
import com.dorviza.chiliapi.types.DataSourceSpreadsheetGetXML;
import com.dorviza.chiliapi.types.DataSourceSpreadsheetGetXMLResponse;
import com.dorviza.chiliapi.types.DocumentCopyAnnotations;
import com.dorviza.chiliapi.types.DocumentCopyAnnotationsResponse;
import com.dorviza.chiliapi.types.DocumentCopyDocumentEventActions;
import com.dorviza.chiliapi.types.DocumentCopyDocumentEventActionsResponse;
import com.dorviza.chiliapi.types.DocumentCopyVariableDefinitions;
import com.dorviza.chiliapi.types.DocumentCopyVariableDefinitionsResponse;
import com.dorviza.chiliapi.types.DocumentCreateFromBlankDocTemplate;
import com.dorviza.chiliapi.types.DocumentCreateFromBlankDocTemplateResponse;
import com.dorviza.chiliapi.types.DocumentCreateFromChiliPackage;
import com.dorviza.chiliapi.types.DocumentCreateFromChiliPackageResponse;
import com.dorviza.chiliapi.types.DocumentCreateFromODT;
import com.dorviza.chiliapi.types.DocumentCreateFromODTResponse;
import com.dorviza.chiliapi.types.DocumentCreateFromPDF;
import com.dorviza.chiliapi.types.DocumentCreateFromPDFResponse;
import com.dorviza.chiliapi.types.DocumentCreateHTML;
import com.dorviza.chiliapi.types.DocumentCreateHTMLResponse;
import com.dorviza.chiliapi.types.DocumentCreateIDML;
import com.dorviza.chiliapi.types.DocumentCreateIDMLResponse;
import com.dorviza.chiliapi.types.DocumentCreateImages;
import com.dorviza.chiliapi.types.DocumentCreateImagesAndPDF;
import com.dorviza.chiliapi.types.DocumentCreateImagesAndPDFResponse;
import com.dorviza.chiliapi.types.DocumentCreateImagesResponse;
import com.dorviza.chiliapi.types.DocumentCreateODF;
import com.dorviza.chiliapi.types.DocumentCreateODFResponse;
import com.dorviza.chiliapi.types.DocumentCreatePDF;
import com.dorviza.chiliapi.types.DocumentCreatePDFResponse;
import com.dorviza.chiliapi.types.DocumentCreatePackage;
import com.dorviza.chiliapi.types.DocumentCreatePackageResponse;
import com.dorviza.chiliapi.types.DocumentCreateTempFolding;
import com.dorviza.chiliapi.types.DocumentCreateTempFoldingResponse;
import com.dorviza.chiliapi.types.DocumentCreateTempHTML;
import com.dorviza.chiliapi.types.DocumentCreateTempHTMLResponse;
import com.dorviza.chiliapi.types.DocumentCreateTempIDML;
import com.dorviza.chiliapi.types.DocumentCreateTempIDMLResponse;
import com.dorviza.chiliapi.types.DocumentCreateTempImages;
import com.dorviza.chiliapi.types.DocumentCreateTempImagesAndPDF;
import com.dorviza.chiliapi.types.DocumentCreateTempImagesAndPDFResponse;
import com.dorviza.chiliapi.types.DocumentCreateTempImagesResponse;
import com.dorviza.chiliapi.types.DocumentCreateTempODF;
import com.dorviza.chiliapi.types.DocumentCreateTempODFResponse;
import com.dorviza.chiliapi.types.DocumentCreateTempPDF;
import com.dorviza.chiliapi.types.DocumentCreateTempPDFResponse;
import com.dorviza.chiliapi.types.DocumentCreateTempPackage;
import com.dorviza.chiliapi.types.DocumentCreateTempPackageResponse;
import com.dorviza.chiliapi.types.DocumentGetAnnotations;
import com.dorviza.chiliapi.types.DocumentGetAnnotationsResponse;
import com.dorviza.chiliapi.types.DocumentGetDefaultSettings;
import com.dorviza.chiliapi.types.DocumentGetDefaultSettingsResponse;
import com.dorviza.chiliapi.types.DocumentGetDocumentEventActions;
import com.dorviza.chiliapi.types.DocumentGetDocumentEventActionsResponse;
import com.dorviza.chiliapi.types.DocumentGetEditorURL;
import com.dorviza.chiliapi.types.DocumentGetEditorURLResponse;
import com.dorviza.chiliapi.types.DocumentGetFoldingViewerURL;
import com.dorviza.chiliapi.types.DocumentGetFoldingViewerURLResponse;
import com.dorviza.chiliapi.types.DocumentGetHTMLEditorURL;
import com.dorviza.chiliapi.types.DocumentGetHTMLEditorURLResponse;
import com.dorviza.chiliapi.types.DocumentGetHTMLFoldingViewerURL;
import com.dorviza.chiliapi.types.DocumentGetHTMLFoldingViewerURLResponse;
import com.dorviza.chiliapi.types.DocumentGetHTMLPreload;
import com.dorviza.chiliapi.types.DocumentGetHTMLPreloadResponse;
import com.dorviza.chiliapi.types.DocumentGetHTMLPreloadURL;
import com.dorviza.chiliapi.types.DocumentGetHTMLPreloadURLResponse;
import com.dorviza.chiliapi.types.DocumentGetHTMLThreeDModelViewerURL;
import com.dorviza.chiliapi.types.DocumentGetHTMLThreeDModelViewerURLResponse;
import com.dorviza.chiliapi.types.DocumentGetInfo;
import com.dorviza.chiliapi.types.DocumentGetInfoResponse;
import com.dorviza.chiliapi.types.DocumentGetIpadXML;
import com.dorviza.chiliapi.types.DocumentGetIpadXMLResponse;
import com.dorviza.chiliapi.types.DocumentGetPlacedAdsAndEdit;
import com.dorviza.chiliapi.types.DocumentGetPlacedAdsAndEditResponse;
import com.dorviza.chiliapi.types.DocumentGetPreflightResults;
import com.dorviza.chiliapi.types.DocumentGetPreflightResultsResponse;
import com.dorviza.chiliapi.types.DocumentGetThreeDModelViewerURL;
import com.dorviza.chiliapi.types.DocumentGetThreeDModelViewerURLResponse;
import com.dorviza.chiliapi.types.DocumentGetUsedAssets;
import com.dorviza.chiliapi.types.DocumentGetUsedAssetsResponse;
import com.dorviza.chiliapi.types.DocumentGetVariableDefinitions;
import com.dorviza.chiliapi.types.DocumentGetVariableDefinitionsResponse;
import com.dorviza.chiliapi.types.DocumentGetVariableValues;
import com.dorviza.chiliapi.types.DocumentGetVariableValuesResponse;
import com.dorviza.chiliapi.types.DocumentProcessServerSide;
import com.dorviza.chiliapi.types.DocumentProcessServerSideResponse;
import com.dorviza.chiliapi.types.DocumentSetAnnotations;
import com.dorviza.chiliapi.types.DocumentSetAnnotationsResponse;
import com.dorviza.chiliapi.types.DocumentSetAssetDirectories;
import com.dorviza.chiliapi.types.DocumentSetAssetDirectoriesResponse;
import com.dorviza.chiliapi.types.DocumentSetConstraints;
import com.dorviza.chiliapi.types.DocumentSetConstraintsResponse;
import com.dorviza.chiliapi.types.DocumentSetDataSource;
import com.dorviza.chiliapi.types.DocumentSetDataSourceResponse;
import com.dorviza.chiliapi.types.DocumentSetDocumentEventActions;
import com.dorviza.chiliapi.types.DocumentSetDocumentEventActionsResponse;
import com.dorviza.chiliapi.types.DocumentSetVariableDefinitions;
import com.dorviza.chiliapi.types.DocumentSetVariableDefinitionsResponse;
import com.dorviza.chiliapi.types.DocumentSetVariableValues;
import com.dorviza.chiliapi.types.DocumentSetVariableValuesResponse;
import com.dorviza.chiliapi.types.DownloadURL;
import com.dorviza.chiliapi.types.DownloadURLResponse;
import com.dorviza.chiliapi.types.DynamicAssetProviderGetTempAsset;
import com.dorviza.chiliapi.types.DynamicAssetProviderGetTempAssetResponse;
import com.dorviza.chiliapi.types.EditsGetFromURL;
import com.dorviza.chiliapi.types.EditsGetFromURLResponse;
import com.dorviza.chiliapi.types.EnvironmentAdd;
import com.dorviza.chiliapi.types.EnvironmentAddResponse;
import com.dorviza.chiliapi.types.EnvironmentCopy;
import com.dorviza.chiliapi.types.EnvironmentCopyResponse;
import com.dorviza.chiliapi.types.EnvironmentDelete;
import com.dorviza.chiliapi.types.EnvironmentDeleteResponse;
import com.dorviza.chiliapi.types.EnvironmentGetColorProfiles;
import com.dorviza.chiliapi.types.EnvironmentGetColorProfilesResponse;
import com.dorviza.chiliapi.types.EnvironmentGetCurrent;
import com.dorviza.chiliapi.types.EnvironmentGetCurrentResponse;
import com.dorviza.chiliapi.types.EnvironmentGetDiskUsage;
import com.dorviza.chiliapi.types.EnvironmentGetDiskUsageResponse;
import com.dorviza.chiliapi.types.EnvironmentGetLoginSettings;
import com.dorviza.chiliapi.types.EnvironmentGetLoginSettingsResponse;
import com.dorviza.chiliapi.types.EnvironmentGetReflectionMaps;
import com.dorviza.chiliapi.types.EnvironmentGetReflectionMapsResponse;
import com.dorviza.chiliapi.types.EnvironmentGetSettings;
import com.dorviza.chiliapi.types.EnvironmentGetSettingsResponse;
import com.dorviza.chiliapi.types.EnvironmentList;
import com.dorviza.chiliapi.types.EnvironmentListResponse;
import com.dorviza.chiliapi.types.EnvironmentSaveSettings;
import com.dorviza.chiliapi.types.EnvironmentSaveSettingsResponse;
import com.dorviza.chiliapi.types.FoldingSettingCreatePackage;
import com.dorviza.chiliapi.types.FoldingSettingCreatePackageResponse;
import com.dorviza.chiliapi.types.FontGetIncludedGlyphs;
import com.dorviza.chiliapi.types.FontGetIncludedGlyphsResponse;
import com.dorviza.chiliapi.types.GenerateApiKey;
import com.dorviza.chiliapi.types.GenerateApiKeyResponse;
import com.dorviza.chiliapi.types.GenerateApiKeyWithSettings;
import com.dorviza.chiliapi.types.GenerateApiKeyWithSettingsResponse;
import com.dorviza.chiliapi.types.GetServerDate;
import com.dorviza.chiliapi.types.GetServerDateResponse;
import com.dorviza.chiliapi.types.GoogleCreateAuthorizationUrl;
import com.dorviza.chiliapi.types.GoogleCreateAuthorizationUrlResponse;
import com.dorviza.chiliapi.types.HealthCheckExecute;
import com.dorviza.chiliapi.types.HealthCheckExecuteResponse;
import com.dorviza.chiliapi.types.IconSetAddIcon;
import com.dorviza.chiliapi.types.IconSetAddIconResponse;
import com.dorviza.chiliapi.types.IconSetDeleteIcon;
import com.dorviza.chiliapi.types.IconSetDeleteIconResponse;
import com.dorviza.chiliapi.types.IconSetGetIcons;
import com.dorviza.chiliapi.types.IconSetGetIconsResponse;
import com.dorviza.chiliapi.types.InterfaceGetInitialSettings;
import com.dorviza.chiliapi.types.InterfaceGetInitialSettingsResponse;
import com.dorviza.chiliapi.types.LanguageGetCombinedStrings;
import com.dorviza.chiliapi.types.LanguageGetCombinedStringsResponse;
import com.dorviza.chiliapi.types.LanguageGetCsvURL;
import com.dorviza.chiliapi.types.LanguageGetCsvURLResponse;
import com.dorviza.chiliapi.types.LanguageGetUnicodeTextURL;
import com.dorviza.chiliapi.types.LanguageGetUnicodeTextURLResponse;
import com.dorviza.chiliapi.types.LanguageImportCsv;
import com.dorviza.chiliapi.types.LanguageImportCsvResponse;
import com.dorviza.chiliapi.types.LanguageImportUnicodeText;
import com.dorviza.chiliapi.types.LanguageImportUnicodeTextResponse;
import com.dorviza.chiliapi.types.LanguageSaveStrings;
import com.dorviza.chiliapi.types.LanguageSaveStringsResponse;
import com.dorviza.chiliapi.types.LanguagesGetList;
import com.dorviza.chiliapi.types.LanguagesGetListResponse;
import com.dorviza.chiliapi.types.LockApiKey;
import com.dorviza.chiliapi.types.LockApiKeyResponse;
import com.dorviza.chiliapi.types.MobileFeedGetDocumentList;
import com.dorviza.chiliapi.types.MobileFeedGetDocumentListResponse;
import com.dorviza.chiliapi.types.MobileFeedGetDocumentXML;
import com.dorviza.chiliapi.types.MobileFeedGetDocumentXMLResponse;
import com.dorviza.chiliapi.types.ODTGetStyles;
import com.dorviza.chiliapi.types.ODTGetStylesResponse;
import com.dorviza.chiliapi.types.ODTGetTextFlow;
import com.dorviza.chiliapi.types.ODTGetTextFlowResponse;
import com.dorviza.chiliapi.types.ProfilingClearSnapshot;
import com.dorviza.chiliapi.types.ProfilingClearSnapshotResponse;
import com.dorviza.chiliapi.types.ProfilingSaveSnapshot;
import com.dorviza.chiliapi.types.ProfilingSaveSnapshotResponse;
import com.dorviza.chiliapi.types.ResourceFolderAdd;
import com.dorviza.chiliapi.types.ResourceFolderAddResponse;
import com.dorviza.chiliapi.types.ResourceFolderCopy;
import com.dorviza.chiliapi.types.ResourceFolderCopyResponse;
import com.dorviza.chiliapi.types.ResourceFolderDelete;
import com.dorviza.chiliapi.types.ResourceFolderDeleteResponse;
import com.dorviza.chiliapi.types.ResourceFolderMove;
import com.dorviza.chiliapi.types.ResourceFolderMoveResponse;
import com.dorviza.chiliapi.types.ResourceGetHistory;
import com.dorviza.chiliapi.types.ResourceGetHistoryResponse;
import com.dorviza.chiliapi.types.ResourceGetTree;
import com.dorviza.chiliapi.types.ResourceGetTreeLevel;
import com.dorviza.chiliapi.types.ResourceGetTreeLevelResponse;
import com.dorviza.chiliapi.types.ResourceGetTreeResponse;
import com.dorviza.chiliapi.types.ResourceItemAdd;
import com.dorviza.chiliapi.types.ResourceItemAddFromURL;
import com.dorviza.chiliapi.types.ResourceItemAddFromURLResponse;
import com.dorviza.chiliapi.types.ResourceItemAddFromURLWithModificationDate;
import com.dorviza.chiliapi.types.ResourceItemAddFromURLWithModificationDateResponse;
import com.dorviza.chiliapi.types.ResourceItemAddPreviewOverride;
import com.dorviza.chiliapi.types.ResourceItemAddPreviewOverrideResponse;
import com.dorviza.chiliapi.types.ResourceItemAddResponse;
import com.dorviza.chiliapi.types.ResourceItemAddWithPreview;
import com.dorviza.chiliapi.types.ResourceItemAddWithPreviewResponse;
import com.dorviza.chiliapi.types.ResourceItemCopy;
import com.dorviza.chiliapi.types.ResourceItemCopyResponse;
import com.dorviza.chiliapi.types.ResourceItemDelete;
import com.dorviza.chiliapi.types.ResourceItemDeleteResponse;
import com.dorviza.chiliapi.types.ResourceItemGetByIdOrPath;
import com.dorviza.chiliapi.types.ResourceItemGetByIdOrPathResponse;
import com.dorviza.chiliapi.types.ResourceItemGetByName;
import com.dorviza.chiliapi.types.ResourceItemGetByNameResponse;
import com.dorviza.chiliapi.types.ResourceItemGetByPath;
import com.dorviza.chiliapi.types.ResourceItemGetByPathResponse;
import com.dorviza.chiliapi.types.ResourceItemGetCacheInfo;
import com.dorviza.chiliapi.types.ResourceItemGetCacheInfoResponse;
import com.dorviza.chiliapi.types.ResourceItemGetCustomMetaData;
import com.dorviza.chiliapi.types.ResourceItemGetCustomMetaDataResponse;
import com.dorviza.chiliapi.types.ResourceItemGetDefinitionXML;
import com.dorviza.chiliapi.types.ResourceItemGetDefinitionXMLResponse;
import com.dorviza.chiliapi.types.ResourceItemGetHistory;
import com.dorviza.chiliapi.types.ResourceItemGetHistoryResponse;
import com.dorviza.chiliapi.types.ResourceItemGetPrivateInfo;
import com.dorviza.chiliapi.types.ResourceItemGetPrivateInfoResponse;
import com.dorviza.chiliapi.types.ResourceItemGetTransformedURL;
import com.dorviza.chiliapi.types.ResourceItemGetTransformedURLResponse;
import com.dorviza.chiliapi.types.ResourceItemGetTransformedURLWithDebugInfo;
import com.dorviza.chiliapi.types.ResourceItemGetTransformedURLWithDebugInfoResponse;
import com.dorviza.chiliapi.types.ResourceItemGetURL;
import com.dorviza.chiliapi.types.ResourceItemGetURLForAnonymousUser;
import com.dorviza.chiliapi.types.ResourceItemGetURLForAnonymousUserResponse;
import com.dorviza.chiliapi.types.ResourceItemGetURLResponse;
import com.dorviza.chiliapi.types.ResourceItemGetURLWithDebugInfo;
import com.dorviza.chiliapi.types.ResourceItemGetURLWithDebugInfoResponse;
import com.dorviza.chiliapi.types.ResourceItemGetXML;
import com.dorviza.chiliapi.types.ResourceItemGetXMLResponse;
import com.dorviza.chiliapi.types.ResourceItemMove;
import com.dorviza.chiliapi.types.ResourceItemMoveResponse;
import com.dorviza.chiliapi.types.ResourceItemRemovePreviewOverride;
import com.dorviza.chiliapi.types.ResourceItemRemovePreviewOverrideResponse;
import com.dorviza.chiliapi.types.ResourceItemReplaceFile;
import com.dorviza.chiliapi.types.ResourceItemReplaceFileResponse;
import com.dorviza.chiliapi.types.ResourceItemReplaceFileWithPreviewOverride;
import com.dorviza.chiliapi.types.ResourceItemReplaceFileWithPreviewOverrideResponse;
import com.dorviza.chiliapi.types.ResourceItemResetPreviews;
import com.dorviza.chiliapi.types.ResourceItemResetPreviewsResponse;
import com.dorviza.chiliapi.types.ResourceItemSave;
import com.dorviza.chiliapi.types.ResourceItemSaveCustomMetaData;
import com.dorviza.chiliapi.types.ResourceItemSaveCustomMetaDataResponse;
import com.dorviza.chiliapi.types.ResourceItemSaveResponse;
import com.dorviza.chiliapi.types.ResourceItemsAddFromZip;
import com.dorviza.chiliapi.types.ResourceItemsAddFromZipResponse;
import com.dorviza.chiliapi.types.ResourceLibraryGetSettings;
import com.dorviza.chiliapi.types.ResourceLibraryGetSettingsResponse;
import com.dorviza.chiliapi.types.ResourceLibrarySaveSettings;
import com.dorviza.chiliapi.types.ResourceLibrarySaveSettingsResponse;
import com.dorviza.chiliapi.types.ResourceList;
import com.dorviza.chiliapi.types.ResourceListResponse;
import com.dorviza.chiliapi.types.ResourceSearch;
import com.dorviza.chiliapi.types.ResourceSearchByIDs;
import com.dorviza.chiliapi.types.ResourceSearchByIDsResponse;
import com.dorviza.chiliapi.types.ResourceSearchInFolder;
import com.dorviza.chiliapi.types.ResourceSearchInFolderResponse;
import com.dorviza.chiliapi.types.ResourceSearchPaged;
import com.dorviza.chiliapi.types.ResourceSearchPagedResponse;
import com.dorviza.chiliapi.types.ResourceSearchPagedWithSorting;
import com.dorviza.chiliapi.types.ResourceSearchPagedWithSortingResponse;
import com.dorviza.chiliapi.types.ResourceSearchResponse;
import com.dorviza.chiliapi.types.ServerDeleteAllSaveSystemFileInfos;
import com.dorviza.chiliapi.types.ServerDeleteAllSaveSystemFileInfosResponse;
import com.dorviza.chiliapi.types.ServerDeleteSavedSystemInfoXML;
import com.dorviza.chiliapi.types.ServerDeleteSavedSystemInfoXMLResponse;
import com.dorviza.chiliapi.types.ServerGetLicenseInfo;
import com.dorviza.chiliapi.types.ServerGetLicenseInfoResponse;
import com.dorviza.chiliapi.types.ServerGetLoggingSettings;
import com.dorviza.chiliapi.types.ServerGetLoggingSettingsResponse;
import com.dorviza.chiliapi.types.ServerGetSavedSystemInfoList;
import com.dorviza.chiliapi.types.ServerGetSavedSystemInfoListResponse;
import com.dorviza.chiliapi.types.ServerGetSavedSystemInfoXML;
import com.dorviza.chiliapi.types.ServerGetSavedSystemInfoXMLResponse;
import com.dorviza.chiliapi.types.ServerGetSettings;
import com.dorviza.chiliapi.types.ServerGetSettingsResponse;
import com.dorviza.chiliapi.types.ServerGetSystemInfo;
import com.dorviza.chiliapi.types.ServerGetSystemInfoResponse;
import com.dorviza.chiliapi.types.ServerLicenseRequest;
import com.dorviza.chiliapi.types.ServerLicenseRequestResponse;
import com.dorviza.chiliapi.types.ServerLogClear;
import com.dorviza.chiliapi.types.ServerLogClearResponse;
import com.dorviza.chiliapi.types.ServerSaveLoggingSettings;
import com.dorviza.chiliapi.types.ServerSaveLoggingSettingsResponse;
import com.dorviza.chiliapi.types.ServerSaveSettings;
import com.dorviza.chiliapi.types.ServerSaveSettingsResponse;
import com.dorviza.chiliapi.types.ServerSaveSystemInfoXML;
import com.dorviza.chiliapi.types.ServerSaveSystemInfoXMLResponse;
import com.dorviza.chiliapi.types.SetAssetDirectories;
import com.dorviza.chiliapi.types.SetAssetDirectoriesResponse;
import com.dorviza.chiliapi.types.SetAutomaticPreviewGeneration;
import com.dorviza.chiliapi.types.SetAutomaticPreviewGenerationResponse;
import com.dorviza.chiliapi.types.SetContentAdministration;
import com.dorviza.chiliapi.types.SetContentAdministrationResponse;
import com.dorviza.chiliapi.types.SetNextResourceItemID;
import com.dorviza.chiliapi.types.SetNextResourceItemIDResponse;
import com.dorviza.chiliapi.types.SetUserLanguage;
import com.dorviza.chiliapi.types.SetUserLanguageResponse;
import com.dorviza.chiliapi.types.SetWorkingEnvironment;
import com.dorviza.chiliapi.types.SetWorkingEnvironmentResponse;
import com.dorviza.chiliapi.types.SetWorkspaceAdministration;
import com.dorviza.chiliapi.types.SetWorkspaceAdministrationResponse;
import com.dorviza.chiliapi.types.SpellCheckDictionariesGetSystemList;
import com.dorviza.chiliapi.types.SpellCheckDictionariesGetSystemListResponse;
import com.dorviza.chiliapi.types.SpellCheckDictionaryAdd;
import com.dorviza.chiliapi.types.SpellCheckDictionaryAddFromSystem;
import com.dorviza.chiliapi.types.SpellCheckDictionaryAddFromSystemResponse;
import com.dorviza.chiliapi.types.SpellCheckDictionaryAddResponse;
import com.dorviza.chiliapi.types.SpellCheckDictionaryReplaceFile;
import com.dorviza.chiliapi.types.SpellCheckDictionaryReplaceFileResponse;
import com.dorviza.chiliapi.types.SwitchServerFlowGetCheckPoints;
import com.dorviza.chiliapi.types.SwitchServerFlowGetCheckPointsResponse;
import com.dorviza.chiliapi.types.SwitchServerFlowGetElementsJobCount;
import com.dorviza.chiliapi.types.SwitchServerFlowGetElementsJobCountResponse;
import com.dorviza.chiliapi.types.SwitchServerFlowGetFullConfig;
import com.dorviza.chiliapi.types.SwitchServerFlowGetFullConfigResponse;
import com.dorviza.chiliapi.types.SwitchServerFlowGetJobs;
import com.dorviza.chiliapi.types.SwitchServerFlowGetJobsResponse;
import com.dorviza.chiliapi.types.SwitchServerFlowGetSubmitPoints;
import com.dorviza.chiliapi.types.SwitchServerFlowGetSubmitPointsResponse;
import com.dorviza.chiliapi.types.SwitchServerFlowSubmitFileToFolder;
import com.dorviza.chiliapi.types.SwitchServerFlowSubmitFileToFolderResponse;
import com.dorviza.chiliapi.types.SwitchServerFlowSubmitFileToSubmitPoint;
import com.dorviza.chiliapi.types.SwitchServerFlowSubmitFileToSubmitPointResponse;
import com.dorviza.chiliapi.types.SwitchServerGetFlowList;
import com.dorviza.chiliapi.types.SwitchServerGetFlowListResponse;
import com.dorviza.chiliapi.types.SwitchServerTestConnection;
import com.dorviza.chiliapi.types.SwitchServerTestConnectionResponse;
import com.dorviza.chiliapi.types.TaskGetEditorCliLog;
import com.dorviza.chiliapi.types.TaskGetEditorCliLogResponse;
import com.dorviza.chiliapi.types.TaskGetStatus;
import com.dorviza.chiliapi.types.TaskGetStatusAndRemoveIfCompleted;
import com.dorviza.chiliapi.types.TaskGetStatusAndRemoveIfCompletedResponse;
import com.dorviza.chiliapi.types.TaskGetStatusResponse;
import com.dorviza.chiliapi.types.TaskRemoveFromLog;
import com.dorviza.chiliapi.types.TaskRemoveFromLogResponse;
import com.dorviza.chiliapi.types.TasksGetList;
import com.dorviza.chiliapi.types.TasksGetListResponse;
import com.dorviza.chiliapi.types.TasksGetQueueOverview;
import com.dorviza.chiliapi.types.TasksGetQueueOverviewResponse;
import com.dorviza.chiliapi.types.TasksGetStatusses;
import com.dorviza.chiliapi.types.TasksGetStatussesResponse;
import com.dorviza.chiliapi.types.ThreeDModelCreatePackage;
import com.dorviza.chiliapi.types.ThreeDModelCreatePackageResponse;
import com.dorviza.chiliapi.types.UploadExternalAsset;
import com.dorviza.chiliapi.types.UploadExternalAssetResponse;
import com.dorviza.chiliapi.types.XinetExecutePortalDICall;
import com.dorviza.chiliapi.types.XinetExecutePortalDICallResponse;
import com.dorviza.chiliapi.types.XinetSetCurrentCredentials;
import com.dorviza.chiliapi.types.XinetSetCurrentCredentialsResponse;
import com.dorviza.chiliapi.types.XinetTestConnection;
import com.dorviza.chiliapi.types.XinetTestConnectionResponse;

import java.rmi.RemoteException;

/**
 * Puts every operation behind one type, so callers hold a single reference and the implementing
 * class can be swapped without touching call sites. Each declaration pairs one request class with
 * one response class, and none has a body, so an implementing class must supply all of them. The
 * RemoteException in each signature is the only failure the compiler forces callers to handle;
 * unchecked exceptions from an implementation are not excluded.
 */
public interface IChiliStub
{
	/**
	 * The task-related methods are tasksGetQueueOverview, tasksGetList, tasksGetStatusses,
	 * taskGetStatus, taskGetStatusAndRemoveIfCompleted, taskRemoveFromLog and taskGetEditorCliLog.
	 * The first three use the plural prefix tasks and the rest use task, so a prefix search for
	 * one spelling misses the other group. Each takes its own request class.
	 */
	TasksGetQueueOverviewResponse tasksGetQueueOverview(TasksGetQueueOverview getQueueOverview) throws RemoteException;
	
	/**
	 * Declared alongside resourceLibrarySaveSettings. The two take different request classes, and
	 * nothing in this interface maps one's response onto the other's request, so any copying of
	 * fields between them is left to the caller.
	 */
	ResourceLibraryGetSettingsResponse resourceLibraryGetSettings(ResourceLibraryGetSettings getSettings) throws RemoteException;
	
	/**
	 * One of the SwitchServerFlow query methods, along with switchServerFlowGetCheckPoints,
	 * switchServerFlowGetJobs, switchServerFlowGetElementsJobCount and
	 * switchServerFlowGetFullConfig. Each builds its own request object, and the interface states
	 * no order among them.
	 */
	SwitchServerFlowGetSubmitPointsResponse switchServerFlowGetSubmitPoints(SwitchServerFlowGetSubmitPoints getSubmitPoints) throws RemoteException;
	
	/**
	 * Shares the ResourceItem prefix with resourceItemAddPreviewOverride and
	 * resourceItemRemovePreviewOverride. Each of the three takes a distinct request class, so the
	 * compiler rejects passing one method's request object to another.
	 */
	ResourceItemResetPreviewsResponse resourceItemResetPreviews(ResourceItemResetPreviews resetPreviews) throws RemoteException;
	
	/**
	 * One of four ApiKey-prefixed setters and clearers, with
	 * apiKeySetRequestWithCredentialsForDomain, apiKeySetHeaderFieldForServerDownloads and
	 * apiKeyClearHeaderFieldsForServerDownloads. The interface imposes no order between the set
	 * calls and the clear call, so any required sequence rests with the caller and the
	 * implementing class.
	 */
	ApiKeySetRequestHeaderForDomainResponse apiKeySetRequestHeaderForDomain(ApiKeySetRequestHeaderForDomain setRequestHeaderForDomain) throws RemoteException;
	
	/**
	 * Five search methods are declared: resourceSearch, resourceSearchPaged,
	 * resourceSearchPagedWithSorting, resourceSearchInFolder and resourceSearchByIDs. Each has its
	 * own request and response class, so moving a caller from one to another means rebuilding both
	 * the request and the code that reads the result.
	 */
	ResourceSearchPagedResponse resourceSearchPaged(ResourceSearchPaged searchPaged) throws RemoteException;
	
	/**
	 * The parameter carries the method's own name, resourceList. An implementing class with a
	 * field of that name would find it shadowed inside this method unless it writes
	 * this.resourceList.
	 */
	ResourceListResponse resourceList(ResourceList resourceList) throws RemoteException;
	
	/**
	 * One of three lookups, with resourceItemGetByName and resourceItemGetByIdOrPath. At this
	 * level they differ only in their request and response classes, so the fields each request
	 * needs are defined by those types and not here.
	 */
	ResourceItemGetByPathResponse resourceItemGetByPath(ResourceItemGetByPath getByPath) throws RemoteException;
	
	/**
	 * Its parameter name, testConnection, matches the one in xinetTestConnection, but the types
	 * differ: SwitchServerTestConnection here and XinetTestConnection there. A request built for
	 * one cannot be handed to the other.
	 */
	SwitchServerTestConnectionResponse switchServerTestConnection(SwitchServerTestConnection testConnection) throws RemoteException;
	
	/**
	 * Forms a group with dataSourceAddSampleFile and dataSourceDeleteSampleFile. The interface
	 * declares no grouping or rollback across these calls, so each one succeeds or throws on its
	 * own.
	 */
	DataSourceListSampleFilesResponse dataSourceListSampleFiles(DataSourceListSampleFiles listSampleFiles) throws RemoteException;
	
	/**
	 * Unlike resourceItemGetByPath and resourceItemGetByName, its request class name carries both
	 * Id and Path. Which of those fields must be set is decided by ResourceItemGetByIdOrPath and
	 * the implementation, not by this signature.
	 */
	ResourceItemGetByIdOrPathResponse resourceItemGetByIdOrPath(ResourceItemGetByIdOrPath getByIdOrPath) throws RemoteException;
	
	/**
	 * Has a sibling, resourceItemReplaceFileWithPreviewOverride, whose parameter is named
	 * fileWithPreviewOverride. The two differ in request and response class, so choosing between
	 * them means building a different request object.
	 */
	ResourceItemReplaceFileResponse resourceItemReplaceFile(ResourceItemReplaceFile replaceFile) throws RemoteException;
	
	/**
	 * The method name is the class name ODTGetTextFlow with only its first letter lower-cased,
	 * which gives oDTGetTextFlow rather than odtGetTextFlow. The same rule gives oDTGetStyles, so
	 * searches for either method must use that spelling.
	 */
	ODTGetTextFlowResponse oDTGetTextFlow(ODTGetTextFlow getTextFlow) throws RemoteException;
	
	/**
	 * Declared next to generateApiKey. The two take different request classes,
	 * GenerateApiKeyWithSettings and GenerateApiKey, and in both the parameter repeats the method
	 * name.
	 */
	GenerateApiKeyWithSettingsResponse generateApiKeyWithSettings(GenerateApiKeyWithSettings generateApiKeyWithSettings) throws RemoteException;
	
	/**
	 * The environment lifecycle calls are environmentAdd, environmentCopy, environmentDelete and
	 * environmentList. No precondition between them is stated here, so checks such as whether a
	 * name already exists are left to the implementation.
	 */
	EnvironmentAddResponse environmentAdd(EnvironmentAdd environmentAdd) throws RemoteException;
	
	/**
	 * Unlike the other SwitchServer flow methods, this name puts Get before Flow:
	 * switchServerGetFlowList versus switchServerFlowGetJobs. A prefix search on switchServerFlow
	 * therefore does not find it.
	 */
	SwitchServerGetFlowListResponse switchServerGetFlowList(SwitchServerGetFlowList getFlowList) throws RemoteException;
	
	/**
	 * Uses the plural prefix languages, while the other language methods use language. Its
	 * parameter name getList also appears in tasksGetList, but the two parameter types differ.
	 */
	LanguagesGetListResponse languagesGetList(LanguagesGetList getList) throws RemoteException;
	
	/**
	 * Kept separate from the narrower switchServerFlowGet queries. It takes a
	 * SwitchServerFlowGetFullConfig request and returns a response class of its own rather than
	 * one shared with those methods.
	 */
	SwitchServerFlowGetFullConfigResponse switchServerFlowGetFullConfig(SwitchServerFlowGetFullConfig getFullConfig) throws RemoteException;
	
	/**
	 * Three methods take a parameter named getXML: dataSourceFileGetXML,
	 * dataSourceSalesForceGetXML and resourceItemGetXML. Each parameter has a different type, so
	 * the name alone does not identify the request class.
	 */
	DataSourceFileGetXMLResponse dataSourceFileGetXML(DataSourceFileGetXML getXML) throws RemoteException;
	
	/**
	 * One of several environment getters, with environmentGetSettings, environmentGetCurrent,
	 * environmentGetColorProfiles, environmentGetReflectionMaps and environmentGetDiskUsage. Each
	 * takes and returns its own classes.
	 */
	EnvironmentGetLoginSettingsResponse environmentGetLoginSettings(EnvironmentGetLoginSettings getLoginSettings) throws RemoteException;
	
	/**
	 * Declared beside languageImportUnicodeText, and in the same way languageGetCsvURL sits beside
	 * languageImportCsv. Within each pair the request classes differ, and nothing here converts
	 * one's response into the other's request.
	 */
	LanguageGetUnicodeTextURLResponse languageGetUnicodeTextURL(LanguageGetUnicodeTextURL getUnicodeTextURL) throws RemoteException;
	
	/**
	 * The only method whose name starts with asset. It takes an AssetGetImageInfo request and is
	 * not one of the ResourceItem lookups.
	 */
	AssetGetImageInfoResponse assetGetImageInfo(AssetGetImageInfo getImageInfo) throws RemoteException;
	
	/**
	 * Paired by name with serverSaveSettings, which takes a ServerSaveSettings request. Any
	 * read-then-save sequence must move fields between the two classes itself.
	 */
	ServerGetSettingsResponse serverGetSettings(ServerGetSettings getSettings) throws RemoteException;
	
	/**
	 * One of seven set-prefixed methods without a domain prefix: setWorkspaceAdministration,
	 * setContentAdministration, setAutomaticPreviewGeneration, setAssetDirectories,
	 * setNextResourceItemID, setUserLanguage and setWorkingEnvironment. In every one except
	 * setUserLanguage, whose parameter is setLanguage, the parameter repeats the method name.
	 */
	SetWorkspaceAdministrationResponse setWorkspaceAdministration(SetWorkspaceAdministration setWorkspaceAdministration) throws RemoteException;
	
	/**
	 * Part of a group with serverSaveSystemInfoXML, serverGetSavedSystemInfoList,
	 * serverDeleteSavedSystemInfoXML, serverDeleteAllSaveSystemFileInfos and serverGetSystemInfo.
	 * The last delete method is spelled SaveSystemFileInfos, so a search for SavedSystemInfo does
	 * not find it.
	 */
	ServerGetSavedSystemInfoXMLResponse serverGetSavedSystemInfoXML(ServerGetSavedSystemInfoXML getSavedSystemInfoXML) throws RemoteException;
	
	/**
	 * Shares the parameter name getXML with dataSourceFileGetXML but takes a
	 * DataSourceSalesForceGetXML. The compiler keeps the two requests apart.
	 */
	DataSourceSalesForceGetXMLResponse dataSourceSalesForceGetXML(DataSourceSalesForceGetXML getXML) throws RemoteException;
	
	/**
	 * Of the eight Temp-named create methods, seven pair with a non-Temp create method of the same
	 * suffix: PDF, HTML, IDML, ODF, Images, ImagesAndPDF and Package. documentCreateTempFolding
	 * stands alone. Each Temp method and its partner take different request classes.
	 */
	DocumentCreateTempPDFResponse documentCreateTempPDF(DocumentCreateTempPDF createTempPDF) throws RemoteException;
	
	/**
	 * Here the parameter repeats the method name, unlike most server getters, whose parameters
	 * drop the server prefix, for example getSettings in serverGetSettings.
	 */
	ServerLogClearResponse serverLogClear(ServerLogClear serverLogClear) throws RemoteException;
	
	/**
	 * The document definition groups follow a get, set and copy pattern: variable definitions,
	 * annotations and document event actions each have all three. Variable values have only
	 * documentGetVariableValues and documentSetVariableValues.
	 */
	DocumentGetVariableDefinitionsResponse documentGetVariableDefinitions(DocumentGetVariableDefinitions getVariableDefinitions) throws RemoteException;
	
	/**
	 * Returns a ServerGetSavedSystemInfoListResponse. The interface does not tie that response to
	 * the request of serverGetSavedSystemInfoXML, so any identifier passed between them is copied
	 * by the caller.
	 */
	ServerGetSavedSystemInfoListResponse serverGetSavedSystemInfoList(ServerGetSavedSystemInfoList getSavedSystemInfoList) throws RemoteException;
	
	/**
	 * Paired with serverSaveLoggingSettings, whose parameter is saveLoggingSettings. This getter's
	 * parameter is getLoggingSettings.
	 */
	ServerGetLoggingSettingsResponse serverGetLoggingSettings(ServerGetLoggingSettings getLoggingSettings) throws RemoteException;
	
	/**
	 * The only search method whose request class name says it selects by IDs. The other four
	 * search methods take differently shaped requests.
	 */
	ResourceSearchByIDsResponse resourceSearchByIDs(ResourceSearchByIDs searchByIDs) throws RemoteException;
	
	/**
	 * Takes a DocumentGetPreflightResults request. Nothing in this interface orders this call
	 * relative to the document create or set methods.
	 */
	DocumentGetPreflightResultsResponse documentGetPreflightResults(DocumentGetPreflightResults getPreflightResults) throws RemoteException;
	
	/**
	 * Takes ServerSaveSettings, a different class from the ServerGetSettings that
	 * serverGetSettings accepts.
	 */
	ServerSaveSettingsResponse serverSaveSettings(ServerSaveSettings saveSettings) throws RemoteException;
	
	/**
	 * One of the unprefixed set methods. Its parameter and request class both repeat the method
	 * name, as in setWorkspaceAdministration.
	 */
	SetContentAdministrationResponse setContentAdministration(SetContentAdministration setContentAdministration) throws RemoteException;
	
	/**
	 * The only ApiKey-prefixed getter. The other ApiKey-prefixed methods are the set and clear
	 * calls and apiKeyKeepAlive, while generateApiKey, generateApiKeyWithSettings and lockApiKey
	 * carry the key name elsewhere in their names.
	 */
	ApiKeyGetCurrentSettingsResponse apiKeyGetCurrentSettings(ApiKeyGetCurrentSettings getCurrentSettings) throws RemoteException;
	
	ODTGetStylesResponse oDTGetStyles(ODTGetStyles getStyles) throws RemoteException;
	
	/**
	 * A separate operation from adsGetFromURL and editsGetFromURL. Those two both name their
	 * parameter getFromURL, and this one takes a DocumentGetPlacedAdsAndEdit.
	 */
	DocumentGetPlacedAdsAndEditResponse documentGetPlacedAdsAndEdit(DocumentGetPlacedAdsAndEdit getPlacedAdsAndEdit) throws RemoteException;
	
	/**
	 * Pairs by prefix with mobileFeedGetDocumentXML. These are the only two methods with the
	 * mobileFeed prefix.
	 */
	MobileFeedGetDocumentListResponse mobileFeedGetDocumentList(MobileFeedGetDocumentList getDocumentList) throws RemoteException;
	
	/**
	 * Pairs with resourceItemSaveCustomMetaData, whose parameter is saveCustomMetaData. The
	 * request classes differ, so saving back requires building a new request object.
	 */
	ResourceItemGetCustomMetaDataResponse resourceItemGetCustomMetaData(ResourceItemGetCustomMetaData getCustomMetaData) throws RemoteException;
	
	/**
	 * Its parameter is spreadsheetGetXML rather than getXML, unlike the other data-source XML
	 * getters. It is also distinct from dataSourceDownloadSpreadsheets.
	 */
	DataSourceSpreadsheetGetXMLResponse dataSourceSpreadsheetGetXML(DataSourceSpreadsheetGetXML spreadsheetGetXML) throws RemoteException;
	
		/**
		 * The spell-check group is spellCheckDictionariesGetSystemList, with the plural
		 * Dictionaries, and the singular-prefixed spellCheckDictionaryAdd,
		 * spellCheckDictionaryAddFromSystem and spellCheckDictionaryReplaceFile.
		 */
		SpellCheckDictionaryReplaceFileResponse spellCheckDictionaryReplaceFile(SpellCheckDictionaryReplaceFile replaceFile) throws RemoteException;
		
	/**
	 * One of two submit methods, with switchServerFlowSubmitFileToSubmitPoint. Each has its own
	 * request class, so choosing the target means choosing the method as well as the request.
	 */
	SwitchServerFlowSubmitFileToFolderResponse switchServerFlowSubmitFileToFolder(SwitchServerFlowSubmitFileToFolder submitFileToFolder) throws RemoteException;
	
	/**
	 * Distinct from resourceItemGetDefinitionXML. Both return XML-named response classes, but they
	 * take different request types and the parameter here is getXML.
	 */
	ResourceItemGetXMLResponse resourceItemGetXML(ResourceItemGetXML getXML) throws RemoteException;
	
	/**
	 * Shares the parameter name getFromURL with adsGetFromURL, but the types are EditsGetFromURL
	 * and AdsGetFromURL.
	 */
	EditsGetFromURLResponse editsGetFromURL(EditsGetFromURL getFromURL) throws RemoteException;
	
	/**
	 * The only method with the font prefix. It takes a FontGetIncludedGlyphs request.
	 */
	FontGetIncludedGlyphsResponse fontGetIncludedGlyphs(FontGetIncludedGlyphs getIncludedGlyphs) throws RemoteException;
	
	/**
	 * The ID suffix keeps its capital D in the method, the parameter and the class alike,
	 * following the first-letter-only lower-casing rule.
	 */
	SetNextResourceItemIDResponse setNextResourceItemID(SetNextResourceItemID setNextResourceItemID) throws RemoteException;
	
	/**
	 * Extends the resourceSearchPaged name with WithSorting. It is a separate method with separate
	 * classes, not an overload, so callers cannot fall back to the plain paged request type.
	 */
	ResourceSearchPagedWithSortingResponse resourceSearchPagedWithSorting(ResourceSearchPagedWithSorting searchPagedWithSorting) throws RemoteException;
	
	/**
	 * One of the package-creating methods, with documentCreatePackage, foldingSettingCreatePackage
	 * and threeDModelCreatePackage. The last three all name their parameter createPackage, and
	 * this one uses createTempPackage.
	 */
	DocumentCreateTempPackageResponse documentCreateTempPackage(DocumentCreateTempPackage createTempPackage) throws RemoteException;
	
	/**
	 * Its request class is ResourceItemGetDefinitionXML, not ResourceItemGetXML, so the two XML
	 * getters on resource items cannot share a request object.
	 */
	ResourceItemGetDefinitionXMLResponse resourceItemGetDefinitionXML(ResourceItemGetDefinitionXML getDefinitionXML) throws RemoteException;
	
	/**
	 * The parameter name createCsvFile reverses the word order of the method name csvFileCreate.
	 * Only the type CsvFileCreate matters to callers.
	 */
	CsvFileCreateResponse csvFileCreate(CsvFileCreate createCsvFile) throws RemoteException;
	
	/**
	 * Distinct from spellCheckDictionaryAdd, whose parameter is named add. The FromSystem variant
	 * takes its own SpellCheckDictionaryAddFromSystem request.
	 */
	SpellCheckDictionaryAddFromSystemResponse spellCheckDictionaryAddFromSystem(SpellCheckDictionaryAddFromSystem addFromSystem) throws RemoteException;
	
	/**
	 * One of the document getters that take a request class of their own, like documentGetInfo and
	 * documentGetUsedAssets.
	 */
	DocumentGetDefaultSettingsResponse documentGetDefaultSettings(DocumentGetDefaultSettings getDefaultSettings) throws RemoteException;
	
	/**
	 * Part of the variable-definition group with documentGetVariableDefinitions and
	 * documentSetVariableDefinitions. Copy, get and set each use their own request class.
	 */
	DocumentCopyVariableDefinitionsResponse documentCopyVariableDefinitions(DocumentCopyVariableDefinitions copyVariableDefinitions) throws RemoteException;
	
		/**
		 * The xinet group is xinetSetCurrentCredentials, xinetTestConnection and
		 * xinetExecutePortalDICall. The interface states no required order among them, such as
		 * setting credentials before other calls.
		 */
		XinetSetCurrentCredentialsResponse xinetSetCurrentCredentials(XinetSetCurrentCredentials setCurrentCredentials) throws RemoteException;
		
	/**
	 * One of many ResourceItem getters. It takes a ResourceItemGetPrivateInfo request and returns
	 * a response class of its own.
	 */
	ResourceItemGetPrivateInfoResponse resourceItemGetPrivateInfo(ResourceItemGetPrivateInfo getPrivateInfo) throws RemoteException;
	
	/**
	 * Its parameter is named getFromURL, as in editsGetFromURL. Only the AdsGetFromURL type is
	 * accepted here.
	 */
	AdsGetFromURLResponse adsGetFromURL(AdsGetFromURL getFromURL) throws RemoteException;
	
	/**
	 * The only method with the dynamicAssetProvider prefix.
	 */
	DynamicAssetProviderGetTempAssetResponse dynamicAssetProviderGetTempAsset(DynamicAssetProviderGetTempAsset getTempAsset) throws RemoteException;
	
	/**
	 * The Temp partner of documentCreateHTML, with the request class DocumentCreateTempHTML in
	 * place of DocumentCreateHTML.
	 */
	DocumentCreateTempHTMLResponse documentCreateTempHTML(DocumentCreateTempHTML createTempHTML) throws RemoteException;
	
		/**
		 * The parameter is named add, as in resourceItemAdd. The types differ:
		 * SpellCheckDictionaryAdd here, ResourceItemAdd there.
		 */
		SpellCheckDictionaryAddResponse spellCheckDictionaryAdd(SpellCheckDictionaryAdd add) throws RemoteException;
		
	/**
	 * Sits with environmentGetReflectionMaps. Both are environment getters that return a response
	 * class named after their own request.
	 */
	EnvironmentGetColorProfilesResponse environmentGetColorProfiles(EnvironmentGetColorProfiles getColorProfiles) throws RemoteException;
	
	/**
	 * The icon-set group is iconSetAddIcon, iconSetGetIcons and iconSetDeleteIcon. Each takes its
	 * own request class, and no order among them is stated here.
	 */
	IconSetAddIconResponse iconSetAddIcon(IconSetAddIcon addIcon) throws RemoteException;
	
	/**
	 * Takes DocumentGetInfo, a request class distinct from DocumentGetDefaultSettings and the
	 * other document getters.
	 */
	DocumentGetInfoResponse documentGetInfo(DocumentGetInfo getInfo) throws RemoteException;
	
	/**
	 * Named like documentCreatePackage, but it takes a FoldingSettingCreatePackage request.
	 */
	FoldingSettingCreatePackageResponse foldingSettingCreatePackage(FoldingSettingCreatePackage createPackage) throws RemoteException;
	
	/**
	 * The folder group is resourceFolderAdd, resourceFolderCopy, resourceFolderDelete and
	 * resourceFolderMove. In each, the parameter repeats the method name.
	 */
	ResourceFolderDeleteResponse resourceFolderDelete(ResourceFolderDelete resourceFolderDelete) throws RemoteException;
	
	ResourceFolderCopyResponse resourceFolderCopy(ResourceFolderCopy resourceFolderCopy) throws RemoteException;
	
	/**
	 * Paired by name with setWorkingEnvironment. The classes differ, so the response from here
	 * must be unpacked into a SetWorkingEnvironment request by the caller.
	 */
	EnvironmentGetCurrentResponse environmentGetCurrent(EnvironmentGetCurrent getCurrent) throws RemoteException;
	
	/**
	 * Its parameter name createPackage is the same as in documentCreatePackage and
	 * foldingSettingCreatePackage. The type ThreeDModelCreatePackage is what separates them.
	 */
	ThreeDModelCreatePackageResponse threeDModelCreatePackage(ThreeDModelCreatePackage createPackage) throws RemoteException;
	
	/**
	 * The Temp partner of documentCreateImagesAndPDF.
	 */
	DocumentCreateTempImagesAndPDFResponse documentCreateTempImagesAndPDF(DocumentCreateTempImagesAndPDF createTempImagesAndPDF) throws RemoteException;
	
	/**
	 * The three URL getters with both an HTML and a non-HTML form are EditorURL, FoldingViewerURL
	 * and ThreeDModelViewerURL. Each form has its own request class.
	 */
	DocumentGetHTMLThreeDModelViewerURLResponse documentGetHTMLThreeDModelViewerURL(DocumentGetHTMLThreeDModelViewerURL getHTMLThreeDModelViewerURL) throws RemoteException;
	
	SetWorkingEnvironmentResponse setWorkingEnvironment(SetWorkingEnvironment setWorkingEnvironment) throws RemoteException;
	
	/**
	 * Pairs with languageImportCsv. The getter and the importer take different request classes.
	 */
	LanguageGetCsvURLResponse languageGetCsvURL(LanguageGetCsvURL getCsvURL) throws RemoteException;
	
	ServerSaveLoggingSettingsResponse serverSaveLoggingSettings(ServerSaveLoggingSettings saveLoggingSettings) throws RemoteException;
	
	/**
	 * The parameter is simply list, unlike most methods here, whose parameters keep the verb from
	 * the class name.
	 */
	EnvironmentListResponse environmentList(EnvironmentList list) throws RemoteException;
	
	/**
	 * The getter of the icon-set group. Its request class IconSetGetIcons differs from those of
	 * the add and delete calls.
	 */
	IconSetGetIconsResponse iconSetGetIcons(IconSetGetIcons getIcons) throws RemoteException;
	
		/**
		 * One of five add methods: resourceItemAdd, resourceItemAddFromURL, this one,
		 * resourceItemAddWithPreview and resourceItemsAddFromZip. The last uses the plural Items,
		 * so a prefix search on resourceItemAdd misses it.
		 */
		ResourceItemAddFromURLWithModificationDateResponse resourceItemAddFromURLWithModificationDate(ResourceItemAddFromURLWithModificationDate addFromURLWithModificationDate) throws RemoteException;
		
	/**
	 * Set-only by name, like apiKeySetRequestHeaderForDomain. No ApiKey clear method names a
	 * domain, so a clear step for these settings is not offered by this interface.
	 */
	ApiKeySetRequestWithCredentialsForDomainResponse apiKeySetRequestWithCredentialsForDomain(ApiKeySetRequestWithCredentialsForDomain setRequestWithCredentialsForDomain) throws RemoteException;
	
	/**
	 * Pairs with profilingClearSnapshot. These are the only two methods with the profiling prefix,
	 * and each takes its own request class.
	 */
	ProfilingSaveSnapshotResponse profilingSaveSnapshot(ProfilingSaveSnapshot saveSnapshot) throws RemoteException;
	
	ResourceItemSaveCustomMetaDataResponse resourceItemSaveCustomMetaData(ResourceItemSaveCustomMetaData saveCustomMetaData) throws RemoteException;
	
	/**
	 * Named Save, while its siblings read Saved. That difference matters when searching for the
	 * whole system-info group.
	 */
	ServerSaveSystemInfoXMLResponse serverSaveSystemInfoXML(ServerSaveSystemInfoXML saveSystemInfoXML) throws RemoteException;
	
	ServerGetSystemInfoResponse serverGetSystemInfo(ServerGetSystemInfo getSystemInfo) throws RemoteException;
	
	/**
	 * Distinct from resourceGetTreeLevel. The two take ResourceGetTree and ResourceGetTreeLevel
	 * requests and return different response classes.
	 */
	ResourceGetTreeResponse resourceGetTree(ResourceGetTree getTree) throws RemoteException;
	
	/**
	 * Paired with environmentGetSettings. The parameter names saveSettings and getSettings are
	 * also used by the server and resource-library settings methods, with different types.
	 */
	EnvironmentSaveSettingsResponse environmentSaveSettings(EnvironmentSaveSettings saveSettings) throws RemoteException;
	
	SwitchServerFlowGetJobsResponse switchServerFlowGetJobs(SwitchServerFlowGetJobs getJobs) throws RemoteException;
	
		/**
		 * The delete call of the sample-file group. It takes DataSourceDeleteSampleFile, not the
		 * list or add request classes.
		 */
		DataSourceDeleteSampleFileResponse dataSourceDeleteSampleFile(DataSourceDeleteSampleFile deleteSampleFile) throws RemoteException;
		
	SetAutomaticPreviewGenerationResponse setAutomaticPreviewGeneration(SetAutomaticPreviewGeneration setAutomaticPreviewGeneration) throws RemoteException;
	
	/**
	 * The only method with the interface prefix. Here interface is part of a method name and is
	 * unrelated to the Java keyword.
	 */
	InterfaceGetInitialSettingsResponse interfaceGetInitialSettings(InterfaceGetInitialSettings getInitialSettings) throws RemoteException;
	
	DocumentGetDocumentEventActionsResponse documentGetDocumentEventActions(DocumentGetDocumentEventActions getDocumentEventActions) throws RemoteException;
	
	/**
	 * The only method whose name starts with resourceItems, in the plural.
	 */
	ResourceItemsAddFromZipResponse resourceItemsAddFromZip(ResourceItemsAddFromZip addFromZip) throws RemoteException;
	
	/**
	 * Separate from taskGetStatus and taskRemoveFromLog. Its single request class stands in place
	 * of calling those two methods with their own requests.
	 */
	TaskGetStatusAndRemoveIfCompletedResponse taskGetStatusAndRemoveIfCompleted(TaskGetStatusAndRemoveIfCompleted getStatusAndRemoveIfCompleted) throws RemoteException;
	
	/**
	 * The DebugInfo forms exist for both resourceItemGetURL and resourceItemGetTransformedURL.
	 * Each of the four methods takes its own request class.
	 */
	ResourceItemGetTransformedURLWithDebugInfoResponse resourceItemGetTransformedURLWithDebugInfo(ResourceItemGetTransformedURLWithDebugInfo getTransformedURLWithDebugInfo) throws RemoteException;
	
		/**
		 * One of four documentCreateFrom methods, with BlankDocTemplate, ChiliPackage and ODT.
		 * They share no request class.
		 */
		DocumentCreateFromPDFResponse documentCreateFromPDF(DocumentCreateFromPDF createFromPDF) throws RemoteException;
		
	DocumentCreateTempODFResponse documentCreateTempODF(DocumentCreateTempODF createTempODF) throws RemoteException;
	
	/**
	 * One of the task-prefixed methods. It takes a TaskGetEditorCliLog request.
	 */
	TaskGetEditorCliLogResponse taskGetEditorCliLog(TaskGetEditorCliLog getEditorCliLog) throws RemoteException;
	
	DocumentSetAnnotationsResponse documentSetAnnotations(DocumentSetAnnotations setAnnotations) throws RemoteException;
	
	/**
	 * The parameter is executeCheck, reversing the words of the method name healthCheckExecute.
	 */
	HealthCheckExecuteResponse healthCheckExecute(HealthCheckExecute executeCheck) throws RemoteException;
	
	DocumentCreateFromChiliPackageResponse documentCreateFromChiliPackage(DocumentCreateFromChiliPackage createFromChiliPackage) throws RemoteException;
	
	/**
	 * Distinct from resourceItemGetHistory. The two take ResourceGetHistory and
	 * ResourceItemGetHistory and return different response classes.
	 */
	ResourceGetHistoryResponse resourceGetHistory(ResourceGetHistory getHistory) throws RemoteException;
	
	/**
	 * Distinct from the unprefixed downloadURL, whose parameter is also named downloadURL. The
	 * request classes are DataSourceDownloadURL and DownloadURL.
	 */
	DataSourceDownloadURLResponse dataSourceDownloadURL(DataSourceDownloadURL dataSourceDownloadURL) throws RemoteException;
	
	/**
	 * The parameter is itemDelete; resourceItemCopy and resourceItemMove follow the same pattern
	 * with itemCopy and itemMove.
	 */
	ResourceItemDeleteResponse resourceItemDelete(ResourceItemDelete itemDelete) throws RemoteException;
	
	XinetTestConnectionResponse xinetTestConnection(XinetTestConnection testConnection) throws RemoteException;
	
	SwitchServerFlowGetElementsJobCountResponse switchServerFlowGetElementsJobCount(SwitchServerFlowGetElementsJobCount getElementsJobCount) throws RemoteException;
	
	ResourceFolderAddResponse resourceFolderAdd(ResourceFolderAdd resourceFolderAdd) throws RemoteException;
	
	/**
	 * One of five resourceItemGet URL methods. Each has a separate request class, so a caller
	 * switching between them rebuilds the request.
	 */
	ResourceItemGetURLForAnonymousUserResponse resourceItemGetURLForAnonymousUser(ResourceItemGetURLForAnonymousUser getURLForAnonymousUser) throws RemoteException;
	
	ResourceGetTreeLevelResponse resourceGetTreeLevel(ResourceGetTreeLevel getTreeLevel) throws RemoteException;
	
	/**
	 * Sits with serverGetLicenseInfo. Here the parameter repeats the method name,
	 * serverLicenseRequest.
	 */
	ServerLicenseRequestResponse serverLicenseRequest(ServerLicenseRequest serverLicenseRequest) throws RemoteException;
	
	ResourceItemGetURLResponse resourceItemGetURL(ResourceItemGetURL getURL) throws RemoteException;
	
	LanguageGetCombinedStringsResponse languageGetCombinedStrings(LanguageGetCombinedStrings getCombinedStrings) throws RemoteException;
	
	DocumentSetVariableDefinitionsResponse documentSetVariableDefinitions(DocumentSetVariableDefinitions setVariableDefinitions) throws RemoteException;
	
	/**
	 * The parameter is deleteEnvironment, reversing the word order of the method name
	 * environmentDelete.
	 */
	EnvironmentDeleteResponse environmentDelete(EnvironmentDelete deleteEnvironment) throws RemoteException;
	
	ApiKeyClearHeaderFieldsForServerDownloadsResponse apiKeyClearHeaderFieldsForServerDownloads(ApiKeyClearHeaderFieldsForServerDownloads clearHeaderFieldsForServerDownloads) throws RemoteException;
	
	/**
	 * lockApiKey and generateApiKey are the key methods without the apiKey prefix. Each takes its
	 * own request class.
	 */
	LockApiKeyResponse lockApiKey(LockApiKey lockApiKey) throws RemoteException;
	
	ResourceItemAddPreviewOverrideResponse resourceItemAddPreviewOverride(ResourceItemAddPreviewOverride addPreviewOverride) throws RemoteException;
	
	EnvironmentGetReflectionMapsResponse environmentGetReflectionMaps(EnvironmentGetReflectionMaps getReflectionMaps) throws RemoteException;
	
	DocumentSetDataSourceResponse documentSetDataSource(DocumentSetDataSource setDataSource) throws RemoteException;
	
	/**
	 * The base form of the five add methods. Its parameter add is shared by name with
	 * spellCheckDictionaryAdd.
	 */
	ResourceItemAddResponse resourceItemAdd(ResourceItemAdd add) throws RemoteException;
	
	ResourceLibrarySaveSettingsResponse resourceLibrarySaveSettings(ResourceLibrarySaveSettings librarySaveSettings) throws RemoteException;
	
		DocumentCreateIDMLResponse documentCreateIDML(DocumentCreateIDML createIDML) throws RemoteException;
		
	DocumentCreateFromODTResponse documentCreateFromODT(DocumentCreateFromODT createFromODT) throws RemoteException;
	
	ResourceItemRemovePreviewOverrideResponse resourceItemRemovePreviewOverride(ResourceItemRemovePreviewOverride removePreviewOverride) throws RemoteException;
	
	/**
	 * The only unprefixed set method whose parameter, setLanguage, does not repeat the method
	 * name.
	 */
	SetUserLanguageResponse setUserLanguage(SetUserLanguage setLanguage) throws RemoteException;
	
		DataSourceAddSampleFileResponse dataSourceAddSampleFile(DataSourceAddSampleFile addSampleFile) throws RemoteException;
		
	DocumentGetUsedAssetsResponse documentGetUsedAssets(DocumentGetUsedAssets getUsedAssets) throws RemoteException;
	
	DocumentSetDocumentEventActionsResponse documentSetDocumentEventActions(DocumentSetDocumentEventActions setDocumentEventActions) throws RemoteException;
	
	DocumentGetIpadXMLResponse documentGetIpadXML(DocumentGetIpadXML getIpadXML) throws RemoteException;
	
	/**
	 * The non-Temp partner of documentCreateTempImages. It takes the DocumentCreateImages request.
	 */
	DocumentCreateImagesResponse documentCreateImages(DocumentCreateImages createImages) throws RemoteException;
	
	ResourceSearchResponse resourceSearch(ResourceSearch search) throws RemoteException;
	
	ResourceSearchInFolderResponse resourceSearchInFolder(ResourceSearchInFolder searchInFolder) throws RemoteException;
	
	ResourceItemAddWithPreviewResponse resourceItemAddWithPreview(ResourceItemAddWithPreview addWithPreview) throws RemoteException;
	
	DocumentGetThreeDModelViewerURLResponse documentGetThreeDModelViewerURL(DocumentGetThreeDModelViewerURL getThreeDModelViewerURL) throws RemoteException;
	
	DocumentCreateTempImagesResponse documentCreateTempImages(DocumentCreateTempImages createTempImages) throws RemoteException;
	
	/**
	 * The method, the parameter and the request class all carry the same name, getServerDate, with
	 * no domain prefix in front.
	 */
	GetServerDateResponse getServerDate(GetServerDate getServerDate) throws RemoteException;
	
		/**
		 * Spelled with Url in mixed case, while other methods here write URL in capitals, for
		 * example resourceItemGetURL. Searches must match that case.
		 */
		GoogleCreateAuthorizationUrlResponse googleCreateAuthorizationUrl(GoogleCreateAuthorizationUrl createAuthorizationUrl) throws RemoteException;
		
	ResourceItemGetTransformedURLResponse resourceItemGetTransformedURL(ResourceItemGetTransformedURL getTransformedURL) throws RemoteException;
	
	ResourceItemCopyResponse resourceItemCopy(ResourceItemCopy itemCopy) throws RemoteException;
	
	DocumentGetAnnotationsResponse documentGetAnnotations(DocumentGetAnnotations getAnnotations) throws RemoteException;
	
	GenerateApiKeyResponse generateApiKey(GenerateApiKey generateApiKey) throws RemoteException;
	
	/**
	 * Takes a DocumentProcessServerSide request. Nothing in this interface orders it relative to
	 * the document set methods.
	 */
	DocumentProcessServerSideResponse documentProcessServerSide(DocumentProcessServerSide processServerSide) throws RemoteException;
	
	ResourceItemSaveResponse resourceItemSave(ResourceItemSave save) throws RemoteException;
	
	SwitchServerFlowSubmitFileToSubmitPointResponse switchServerFlowSubmitFileToSubmitPoint(SwitchServerFlowSubmitFileToSubmitPoint submitFileToSubmitPoint) throws RemoteException;
	
		/**
		 * The parameter is named executeDICall and drops the Portal part of the class name
		 * XinetExecutePortalDICall.
		 */
		XinetExecutePortalDICallResponse xinetExecutePortalDICall(XinetExecutePortalDICall executeDICall) throws RemoteException;
		
	DocumentCreatePDFResponse documentCreatePDF(DocumentCreatePDF createPDF) throws RemoteException;
	
	DocumentCreatePackageResponse documentCreatePackage(DocumentCreatePackage createPackage) throws RemoteException;
	
	LanguageSaveStringsResponse languageSaveStrings(LanguageSaveStrings saveStrings) throws RemoteException;
	
	EnvironmentCopyResponse environmentCopy(EnvironmentCopy copy) throws RemoteException;
	
	ServerDeleteSavedSystemInfoXMLResponse serverDeleteSavedSystemInfoXML(ServerDeleteSavedSystemInfoXML deleteSavedSystemInfoXML) throws RemoteException;
	
		/**
		 * Sits beside documentGetHTMLPreload, which has no URL suffix. The two take different
		 * request classes.
		 */
		DocumentGetHTMLPreloadURLResponse documentGetHTMLPreloadURL(DocumentGetHTMLPreloadURL getHTMLPreloadURL) throws RemoteException;
		
	DocumentGetHTMLEditorURLResponse documentGetHTMLEditorURL(DocumentGetHTMLEditorURL getHTMLEditorURL) throws RemoteException;
	
	/**
	 * Distinct from documentSetAssetDirectories. Both name their parameter setAssetDirectories,
	 * but the types are SetAssetDirectories and DocumentSetAssetDirectories.
	 */
	SetAssetDirectoriesResponse setAssetDirectories(SetAssetDirectories setAssetDirectories) throws RemoteException;
	
	DocumentGetHTMLPreloadResponse documentGetHTMLPreload(DocumentGetHTMLPreload getHTMLPreload) throws RemoteException;
	
	ProfilingClearSnapshotResponse profilingClearSnapshot(ProfilingClearSnapshot clearSnapshot) throws RemoteException;
	
	EnvironmentGetSettingsResponse environmentGetSettings(EnvironmentGetSettings getSettings) throws RemoteException;
	
	ResourceFolderMoveResponse resourceFolderMove(ResourceFolderMove resourceFolderMove) throws RemoteException;
	
		SpellCheckDictionariesGetSystemListResponse spellCheckDictionariesGetSystemList(SpellCheckDictionariesGetSystemList getSystemList) throws RemoteException;
		
	TasksGetListResponse tasksGetList(TasksGetList getList) throws RemoteException;
	
	DocumentCreateFromBlankDocTemplateResponse documentCreateFromBlankDocTemplate(DocumentCreateFromBlankDocTemplate createFromBlankDocTemplate) throws RemoteException;
	
	ResourceItemGetCacheInfoResponse resourceItemGetCacheInfo(ResourceItemGetCacheInfo getCacheInfo) throws RemoteException;
	
	/**
	 * Distinct from barcodeCreate, whose parameter is named create. The Colored variant takes its
	 * own BarcodeCreateColored request.
	 */
	BarcodeCreateColoredResponse barcodeCreateColored(BarcodeCreateColored createColored) throws RemoteException;
	
	DocumentGetFoldingViewerURLResponse documentGetFoldingViewerURL(DocumentGetFoldingViewerURL getFoldingViewerURL) throws RemoteException;
	
	ResourceItemGetHistoryResponse resourceItemGetHistory(ResourceItemGetHistory getHistory) throws RemoteException;
	
	/**
	 * The unprefixed download method. It is not interchangeable with dataSourceDownloadURL.
	 */
	DownloadURLResponse downloadURL(DownloadURL downloadURL) throws RemoteException;
	
	DocumentSetVariableValuesResponse documentSetVariableValues(DocumentSetVariableValues setVariableValues) throws RemoteException;
	
	DocumentCreateImagesAndPDFResponse documentCreateImagesAndPDF(DocumentCreateImagesAndPDF createImagesAndPDF) throws RemoteException;
	
	ResourceItemGetByNameResponse resourceItemGetByName(ResourceItemGetByName getByName) throws RemoteException;
	
	UploadExternalAssetResponse uploadExternalAsset(UploadExternalAsset uploadExternalAsset) throws RemoteException;
	
	/**
	 * The one Temp create method whose suffix, Folding, has no matching non-Temp create method
	 * among the declarations here.
	 */
	DocumentCreateTempFoldingResponse documentCreateTempFolding(DocumentCreateTempFolding createTempFolding) throws RemoteException;
	
	ResourceItemAddFromURLResponse resourceItemAddFromURL(ResourceItemAddFromURL addFromURL) throws RemoteException;
	
	MobileFeedGetDocumentXMLResponse mobileFeedGetDocumentXML(MobileFeedGetDocumentXML getDocumentXML) throws RemoteException;
	
	DocumentCreateODFResponse documentCreateODF(DocumentCreateODF createODF) throws RemoteException;
	
	ServerGetLicenseInfoResponse serverGetLicenseInfo(ServerGetLicenseInfo getLicenseInfo) throws RemoteException;
	
	EnvironmentGetDiskUsageResponse environmentGetDiskUsage(EnvironmentGetDiskUsage getDiskUsage) throws RemoteException;
	
	ResourceItemGetURLWithDebugInfoResponse resourceItemGetURLWithDebugInfo(ResourceItemGetURLWithDebugInfo getURLWithDebugInfo) throws RemoteException;
	
	DocumentGetHTMLFoldingViewerURLResponse documentGetHTMLFoldingViewerURL(DocumentGetHTMLFoldingViewerURL getHTMLFoldingViewerURL) throws RemoteException;
	
	DocumentCreateTempIDMLResponse documentCreateTempIDML(DocumentCreateTempIDML createTempIDML) throws RemoteException;
	
		/**
		 * Spelled Statusses. The plural tasks prefix separates it from taskGetStatus.
		 */
		TasksGetStatussesResponse tasksGetStatusses(TasksGetStatusses getStatusses) throws RemoteException;
		
	LanguageImportUnicodeTextResponse languageImportUnicodeText(LanguageImportUnicodeText importUnicodeText) throws RemoteException;
	
	BarcodeCreateResponse barcodeCreate(BarcodeCreate create) throws RemoteException;
	
	/**
	 * The parameter name fileWithPreviewOverride drops the resourceItemReplace part of the method
	 * name.
	 */
	ResourceItemReplaceFileWithPreviewOverrideResponse resourceItemReplaceFileWithPreviewOverride(ResourceItemReplaceFileWithPreviewOverride fileWithPreviewOverride) throws RemoteException;
	
	ResourceItemMoveResponse resourceItemMove(ResourceItemMove itemMove) throws RemoteException;
	
	LanguageImportCsvResponse languageImportCsv(LanguageImportCsv importCsv) throws RemoteException;
	
	ApiKeySetHeaderFieldForServerDownloadsResponse apiKeySetHeaderFieldForServerDownloads(ApiKeySetHeaderFieldForServerDownloads setHeaderFieldForServerDownloads) throws RemoteException;
	
	DocumentCopyDocumentEventActionsResponse documentCopyDocumentEventActions(DocumentCopyDocumentEventActions copyDocumentEventActions) throws RemoteException;
	
	DocumentCopyAnnotationsResponse documentCopyAnnotations(DocumentCopyAnnotations copyAnnotations) throws RemoteException;
	
	DocumentGetVariableValuesResponse documentGetVariableValues(DocumentGetVariableValues getVariableValues) throws RemoteException;
	
	IconSetDeleteIconResponse iconSetDeleteIcon(IconSetDeleteIcon deleteIcon) throws RemoteException;
	
	DocumentCreateHTMLResponse documentCreateHTML(DocumentCreateHTML createHTML) throws RemoteException;
	
	/**
	 * The only ApiKey-prefixed method that is neither a getter, a setter nor a clear call. Any
	 * timing between repeated calls is left to the caller.
	 */
	ApiKeyKeepAliveResponse apiKeyKeepAlive(ApiKeyKeepAlive keepAlive) throws RemoteException;
	
		DataSourceDownloadSpreadsheetsResponse dataSourceDownloadSpreadsheets(DataSourceDownloadSpreadsheets downloadSpreadsheets) throws RemoteException;
		
		SwitchServerFlowGetCheckPointsResponse switchServerFlowGetCheckPoints(SwitchServerFlowGetCheckPoints getCheckPoints) throws RemoteException;
		
	TaskGetStatusResponse taskGetStatus(TaskGetStatus getStatus) throws RemoteException;
	
	/**
	 * Its name reads SaveSystemFileInfos, not SavedSystemInfo, so a prefix search for
	 * serverDeleteSaved matches only serverDeleteSavedSystemInfoXML.
	 */
	ServerDeleteAllSaveSystemFileInfosResponse serverDeleteAllSaveSystemFileInfos(ServerDeleteAllSaveSystemFileInfos deleteAllSaveSystemFileInfos) throws RemoteException;
	
	TaskRemoveFromLogResponse taskRemoveFromLog(TaskRemoveFromLog removeFromLog) throws RemoteException;
	
	/**
	 * One of the document setters, with documentSetDataSource, documentSetAssetDirectories and the
	 * set methods of the get, set and copy groups.
	 */
	DocumentSetConstraintsResponse documentSetConstraints(DocumentSetConstraints setConstraints) throws RemoteException;
	
	DocumentGetEditorURLResponse documentGetEditorURL(DocumentGetEditorURL getEditorURL) throws RemoteException;
	
	/**
	 * Its parameter shares the name setAssetDirectories with the unprefixed setAssetDirectories
	 * method. The DocumentSetAssetDirectories type is what selects this method.
	 */
	DocumentSetAssetDirectoriesResponse documentSetAssetDirectories(DocumentSetAssetDirectories setAssetDirectories) throws RemoteException;
}
