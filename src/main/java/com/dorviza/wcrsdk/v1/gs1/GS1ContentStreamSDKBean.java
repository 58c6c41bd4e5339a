/*
 * Serves a GS1 content stream for a document version and issues and reads the signed tokens used
 * to download it. getContentStream reads the PCM license and the Content Mapping switch, then
 * doGetContentStream settles the request options and the project. When PCM is licensed it builds a
 * language map from the request locales, then from the version's default locales, then from the
 * project's language sets. Generation is refused unless PCM or Content Mapping is enabled. Token
 * creation checks view rights on the version; getProjectID resolves the single project the caller
 * may view.
 */
package com.dorviza.wcrsdk.v1.gs1;

import com.dorviza.util.StringUtils;
import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.wcrsdk.v1.SDKBean;
import com.dorviza.wcrsdk.v1.SDKErrors;
import com.dorviza.wcrsdk.v1.requests.DownloadGS1ContentStreamRequest;
import com.dorviza.wcrsdk.v1.requests.GS1ContentStreamRequest;
import com.dorviza.webcenter.contentmapping.ContentMappingTMBean;
import com.dorviza.webcenter.dao.db.ProjectDocDBDao;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.enums.SDKError;
import com.dorviza.webcenter.jwt.handler.PublicSDKTokenHandler;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.util.LoginContext;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.dorviza.webcenter.util.MultiKeyedDualHashBidiMap;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Stateless EJB with local and remote views and bean-managed transactions; validator is not
 * declared in this class.
 */
@Stateless(name = "WCRSDK.GS1ContentStreamSDK")
@LocalBean
@Remote(GS1ContentStreamSDK.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class GS1ContentStreamSDKBean extends SDKBean implements GS1ContentStreamSDK {

    @Inject
    private TextContentMgrTMBean textContentMgr;
    @Inject
    private LoginContext loginContext;
    @Inject
    private ProjectDocDBDao projectDocDB;
    @Inject
    private PublicSDKTokenHandler tokenHandler;
    @Inject
    private ContentLanguagesTMBean contentLanguagesTM;
    @Inject
    private ContentMgrTMBean contentMgrTM;
    @Inject
    private ContentMappingTMBean contentMappingTM;

    @Override
    @WCRUser
    public byte[] getContentStream(ObjectID versionId, String fileName, @Nullable GS1ContentStreamRequest request) {
        // Both flags are read once per call and passed down, so every later check sees the same
        // values.
        boolean pcmLicensed = LicenseMgr.hasPCMLicenses();
        boolean isContentMappingEnabled = contentMappingTM.isContentMappingAllowed();
        return doGetContentStream(versionId, fileName, request, pcmLicensed, isContentMappingEnabled);
    }

    private byte[] doGetContentStream(ObjectID versionId, String fileName, @Nullable GS1ContentStreamRequest request, boolean pcmLicensed, boolean isContentMappingEnabled) {
        // A missing or blank file name is rejected before any project or language lookup.
        if (!StringUtils.checkForValue(fileName)) {
            throw SDKErrors.of(SDKError.ILLEGAL_STATE_EXCEPTION)
                    .withDetails("Filename required");
        }

        GS1ContentStreamRequest options;
        // A null request is treated like a request built with all defaults.
        if (request == null) {
            options = GS1ContentStreamRequest.builder().build();
        } else {
            options = request;
        }

        MultiKeyedDualHashBidiMap<String, TextContentLanguage> languageMap = new MultiKeyedDualHashBidiMap<>();

        // getProjectID runs only when the request has no project ID, so an explicit ID skips its
        // permission and single-project checks.
        String projectID = options.projectId().orElseGet(() -> getProjectID(versionId));

        // PCM Related
        if (pcmLicensed) {
            //need to pass locale map to render the correct translations
            TextContentLanguageSet allLanguages = contentLanguagesTM.getAllLanguages();
            // Each requested locale is keyed by its sequence number as text, so sequences 1 "en"
            // and 2 "fr" give keys "1" and "2".
            options.locales().forEach(locale -> {
                String key = Integer.toString(locale.sequence());
                String langDesc = locale.language();
                TextContentLanguage textContentLanguage = allLanguages.findLanguage(langDesc);
                // A language the system does not know still gets an entry, with both descriptor
                // and code set to the requested text.
                if (textContentLanguage == null) {
                    textContentLanguage = new TextContentLanguage();
                    textContentLanguage.setDescriptor(langDesc);
                    textContentLanguage.setLanguageCode(langDesc);
                }
                languageMap.put(key, textContentLanguage);
            });
            // Runs only when the request gave no locales; the keys come straight from the
            // version's default locale map.
            if (languageMap.isEmpty()) {
                // fall back to the default locale info of the version
                Map<String, String> localeLangs = contentMgrTM.getDefaultLocaleInfoMap(loginContext.getLoginID(), projectID, new String[]{versionId.id()});

                for (Map.Entry<String, String> localeLang : localeLangs.entrySet()) {
                    String key = localeLang.getKey();
                    String langDesc = localeLang.getValue();
                    TextContentLanguage textContentLanguage = allLanguages.findLanguage(langDesc);
                    // Here an unknown language gets only its language code set, not a descriptor.
                    if (textContentLanguage == null) {
                        textContentLanguage = new TextContentLanguage();
                        textContentLanguage.setLanguageCode(langDesc);
                    }
                    languageMap.put(key, textContentLanguage);
                }
            }
            // Last fallback: take one language from the project and store it under key "0". The
            // language map stays empty if all four sets are empty.
            if (languageMap.isEmpty()) {
                Map<String, Set<TextContentLanguage>> languages = contentLanguagesTM.getSortedMasterAndTranslationLanguageSets(projectID, null);
                TextContentLanguage textContentLanguage = null;
                String selector = "";

                //find languages from project
                if (!languages.get("masterSelected").isEmpty()) {
                    // Sets are tried in this order: master selected, translation selected, master
                    // entire, translation entire. The first non-empty one wins.
                    selector = "masterSelected";
                } else if (!languages.get("translationSelected").isEmpty()) {
                    selector = "translationSelected";
                } else if (!languages.get("masterEntire").isEmpty()) {
                    selector = "masterEntire";
                } else if (!languages.get("translationEntire").isEmpty()) {
                    selector = "translationEntire";
                }

                if (com.dorviza.util.StringUtils.checkForValue(selector)) {
                    // Takes the first element the chosen set yields.
                    textContentLanguage = languages.get(selector).iterator().next(); //fetch the first one here
                }
                if (textContentLanguage != null) {
                    languageMap.put("0", textContentLanguage);
                }
            }
        }

        //== done with PCM ==//
        return WebCenterRemoteException.wrap(() -> {
            // The license check sits after project and language resolution, so a failing project
            // lookup is reported before this error.
            if (!pcmLicensed && !isContentMappingEnabled) {
                throw SDKErrors.of(SDKError.NO_PCM_LICENSE_OR_CONTENT_MAPPING)
                        .withDetails("Cannot generate GS1 content stream: PCM is not licensed and Content Mapping is disabled. Please contact your system administrator to enable PCM licensing or Content Mapping in order to proceed.");
            }

            // Passes an empty map for the extra argument, plus both flags so generation can tell
            // which feature is active.
            return textContentMgr.generateGS1ForPOADocumentSDK2(loginContext.getLoginID(), versionId.id(),
                    languageMap, fileName, projectID, Collections.emptyMap(),
                    options.includeEmptyElement(), pcmLicensed, isContentMappingEnabled);
        });
    }

    @Override
    @WCRUser
    public String createDownloadToken(DownloadGS1ContentStreamRequest request, @Nullable Long validityInSeconds) {
        // only version viewing rights are checked
        validator.validateDocumentVersion(request.versionId(), Permission.VIEW);
        // View permission on the version is checked first, so no token is issued for a version the
        // caller cannot see.
        return tokenHandler.createToken(request, validityInSeconds);
    }

    @Override
    @WCRUser
    public DownloadGS1ContentStreamRequest parseDownloadToken(String webToken) {

        // The message supplier and the expected claim type are passed to the token handler.
        return tokenHandler.requireTokenClaim(webToken, DownloadGS1ContentStreamRequest.class,
                () -> "No gs1 download options could be read from the request");
    }

    private String getProjectID(ObjectID versionId) {
        // Maps each project document of the version to its project ID, keeping only projects the
        // caller may view; the set merges duplicate IDs.
        Set<String> projectIDs = projectDocDB.loadByVersion(versionId.id()).stream()
                .filter(doc -> validator.filterProject(doc.getProjectID(), Permission.VIEW))
                .map(ProjectDoc::getProjectID)
                .collect(Collectors.toSet());

        // No viewable project at all fails with PROJ_LOAD_FAILED.
        if (projectIDs.isEmpty()) {
            throw SDKErrors.of(SDKError.PROJ_LOAD_FAILED);
        }
        // Example: the version sits in viewable projects A and B, so this fails; if B is not
        // viewable, A is returned.
        if (projectIDs.size() > 1) {
            // multiple project is illegal
            throw SDKErrors.of(SDKError.PROJ_LOAD_FAILED)
                    .withDetails("Multiple matching projects found for document version %s".formatted(versionId));
        }

        return projectIDs.iterator().next();
    }
}
