package com.dorviza.wcrsdk.v1;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.wcrsdk.v1.data.DocTypeAutonameResponse;
import com.dorviza.wcrsdk.v1.data.Reference;
import com.dorviza.wcrsdk.v1.handler.UploadHandlerState;
import com.dorviza.webcenter.dao.db.DocTypeAutonamingDBDao;
import com.dorviza.webcenter.enums.DocumentTypes;
import com.dorviza.webcenter.functional.StringPredicates;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.LoginContext;

import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Request-scoped, so the cached system settings below are loaded at most once per request.
 */
@RequestScoped
public class DocumentTypeAutonamingSDKBean {

    @Inject
    private LoginContext loginContext;

    @Inject
    private ProfileDefaultTMBean profileDefaults;

    @Inject
    private DocTypeAutonamingDBDao docTypeAutonamingDB;

    private String projectSystemPrefix;

    private String systemSuffix;

    /**
     * System settings of all 'system assigned' documentTypes, keyed by document type ID (mapping to {@link com.dorviza.webcenter.enums.DocumentTypes} values).
     */
    private Map<String, DocTypeAutonaming> generalDocTypeSettings = null;



    private void loadSystemSettings() {
        // generalDocTypeSettings also works as the "loaded" flag. It is assigned after the prefix
        // and suffix, so a failing profile load leaves it null and the load is retried.
        if (generalDocTypeSettings != null) {
            // already loaded
            return;
        }

        // system prefix and suffix
        ProfileDefault siteDefaults = profileDefaults.load(loginContext.getLoginID());
        projectSystemPrefix = siteDefaults.getProjectAutoNamePrefixNormalized();
        systemSuffix = siteDefaults.getProjectAutoNameSuffixNormalized();

        // add all general autonaming records.
        List<DocTypeAutonaming> docTypeSettings = docTypeAutonamingDB.loadSystemSettings();
        // An empty or missing list still leaves an empty map, so the load is not repeated.
        generalDocTypeSettings = new HashMap<>();
        if (CollectionUtils.checkForValue(docTypeSettings)) {
            // HashMap put: if two records share an object ID, the later one wins.
            docTypeSettings
                    .stream()
                    .forEach(docTypeAutonaming -> generalDocTypeSettings.put(docTypeAutonaming.getObjectID(), docTypeAutonaming)); // object ID is the docType
        }
    }

    /**
     * Retrieves all document type settings for document types that have settings overriding the system ones.
     */

    public List<DocTypeAutonaming> getProjectSettings(Project project) {
        // Not cached; every call queries the database.
        return docTypeAutonamingDB.loadProjectSettings(project.getObjectID());

    }

    /**
     * Retrieves all general default document type settings. This is an unmodifiable view of the cached system values.
     */
    public Map<String, DocTypeAutonaming> getSystemSettings() {
        loadSystemSettings();
        return Collections.unmodifiableMap(generalDocTypeSettings);
    }


    /**
     * Returns the system prefix defined on the profile defaults, when it is not blank.
     */

    public Optional<String> getProjectSystemPrefix() {
        loadSystemSettings();
        // A null or blank prefix gives an empty result.
        return Optional.ofNullable(projectSystemPrefix).filter(StringPredicates.NotBlank);

    }


    public Optional<String> getProjectSystemSuffix() {
        loadSystemSettings();
        return Optional.ofNullable(systemSuffix).filter(StringPredicates.NotBlank);
    }

    /**
     * Returns empty for an unknown doc type ID, and also when neither a prefix nor a category in
     * ID format applies.
     */
    public Optional<DocTypeAutonameResponse> parseDocAutoNameSettings(DocTypeAutonaming dname) {

        DocTypeAutonameResponse.Builder builder = DocTypeAutonameResponse.builder();
        boolean useAutoName = false;
        String suffix = null;
        String prefix = null;

        // check for known doctype
        Optional<DocumentTypes> generalDocType = DocumentTypes.getByID(dname.getDocTypeID());

        if (! generalDocType.isPresent()) {
            return Optional.empty();
        }


        // When no system record exists, option 2 yields no prefix and so no autonaming.
        DocTypeAutonaming systemDocTypeAutonaming = getSystemSettings().get(dname.getDocTypeID());
        // autoName option 2 inherits the system settings, option 1 uses the project's own settings
        if (systemDocTypeAutonaming != null && dname.getAutoNameOption() == 2) {
            // settings are derived from document system settings.
            prefix = systemDocTypeAutonaming.getPrefixNormalized();
            if (StringUtils.checkForValue(prefix)) {
                suffix =  systemDocTypeAutonaming.getSuffixNormalized(); // suffix only in case of a prefix.
            }
        }
        else if (dname.getAutoNameOption() == 1) {
            // settings are the projectOwn values.
            prefix = dname.getPrefixNormalized();
            if (StringUtils.checkForValue(prefix)) {
                suffix = dname.getSuffixNormalized(); // suffix only in case of a prefix.
            }
        }


        if (StringUtils.checkForValue(prefix)) {
            builder.autonaming(true);
            useAutoName = true;
            // The marker is matched case-insensitively; for example, "[editField]" also enables
            // the edit field.
            if (suffix != null && suffix.toUpperCase().contains("[EDITFIELD]")) {
                builder.editField(true);
            }
        }

        String categoryID = null;
        // The category uses its own 1/2 option, independent of the autoname option.
        if (dname.getCategoryOption() == 2) {
            if (systemDocTypeAutonaming != null) {
                categoryID = systemDocTypeAutonaming.getCategoryID();
            }
        } else if (dname.getCategoryOption() == 1) {
            categoryID = dname.getCategoryID();
        }

        // A category that is not in ID format is dropped. The response then survives only if
        // autonaming is on.
        if (IdGenerator.isIDFormat(categoryID)) {
            builder.category(categoryID);
        } else {
            // check if there are other options
            if (! useAutoName) {
                // both off -> ignore
                return Optional.empty();
            }
        }

        // set the document type on the dto.

        builder.documentType(Reference.of(dname.getDocTypeID(), generalDocType.get().getTypeName()));

        return Optional.of(builder.build());
    }

    /**
     * Determines whether autonaming applies to the given upload, based on the upload options, the project settings and the system settings.
     *
     * @param state the upload handler state for the document upload.
     * @return  <code>true</code> when autonaming should be enabled, <code>false</code> when no autonaming should be applied.
     */
    public boolean isAutonamingApplied(UploadHandlerState state) {

        // An absent autoName option counts as true; only an explicit false turns autonaming off.
        if (!state.documentOptions().autoName().orElse(true)) {
            return false;
        }

        // The first project record whose doc type ID matches is used.
        Optional<DocTypeAutonaming> naming = getProjectSettings(state.project()).stream().filter(s -> s.getDocTypeID().equals(state.documentType().getId())).findFirst();

        if (naming.isPresent()) { // project-own settings exist
            DocTypeAutonaming autonamingConfig = naming.get();
            // Option 1 enables autonaming whatever the project's own prefix is.
            if (autonamingConfig.getAutoNameOption() == 1) {
                return true;
            } else if (autonamingConfig.getAutoNameOption() == 2) {
                // inherit.
                DocTypeAutonaming sysAutonamingConfig = getSystemSettings().get(state.documentType().getId());
                if (sysAutonamingConfig != null) {
                    return (StringUtils.checkForValue(sysAutonamingConfig.getPrefixNormalized()));
                }
            }
        }
        // With no project record, or an option other than 1 or 2, no autonaming applies; system
        // settings alone never enable it here.
        return false;
    }

}
