/*
 * Compares two document type settings in two stages: first five global flags of their system
 * configs, then the document types paired by name. When any flag differs, a single heading handler
 * runs before the individual flag handlers. The document types go through the shared collection
 * comparison, with compareDocumentType handling each pairing.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.doctypes.DocTypeSystemConfig;
import com.dorviza.webcenter.doctypes.DocTypeWrapper;
import com.dorviza.webcenter.src.root.DocumentTypeSettings;

import java.util.Optional;

/**
 * Compares document type settings: the global flags of the system config and, paired by their
 * name, the document types.
 */
public interface DocumentTypeSettingsComparator extends ConfigurationComparator<DocumentTypeSettings> {

    @Override
    default void compare(DocumentTypeSettings obj1, DocumentTypeSettings obj2) {
        // Both settings and their system configs must be non-null.
        DocTypeSystemConfig config1 = obj1.getSystemConfig();
        DocTypeSystemConfig config2 = obj2.getSystemConfig();
        // Each local holds whether that flag differs between the two configs, not the flag's
        // value. Computing all five first lets the heading check below see them together.
        boolean docAutonameTypeSpecific = config1.isDocAutonameTypeSpecific() != config2.isDocAutonameTypeSpecific();
        boolean autonameDocInBlankProject = config1.isAutonameDocInBlankProject() != config2.isAutonameDocInBlankProject();
        boolean taskToDoc = config1.applyTaskToDocInBlankProject() != config2.applyTaskToDocInBlankProject();
        boolean taskToDocVersion = config1.applyTaskToDocVersionInBlankProject() != config2.applyTaskToDocVersionInBlankProject();
        boolean attCatToDoc = config1.applyAttCatToDocInBlankProject() != config2.applyAttCatToDocInBlankProject();

        // The heading comes first, once, when any global flag differs.
        if (docAutonameTypeSpecific || autonameDocInBlankProject || taskToDoc || taskToDocVersion || attCatToDoc) {
            handleGlobalSettingsDifference(obj1, obj2);
        }
        // Example: only the apply-task-to-doc flag differs, so handleGlobalSettingsDifference
        // runs, then only handleApplyTaskToDocInBlankProjectDifference. When no flag differs,
        // neither the heading nor any flag handler runs.
        if (docAutonameTypeSpecific) {
            handleDocAutonameTypeSpecificDifference(obj1, obj2);
        }
        if (autonameDocInBlankProject) {
            handleAutonameDocInBlankProjectDifference(obj1, obj2);
        }
        if (taskToDoc) {
            handleApplyTaskToDocInBlankProjectDifference(obj1, obj2);
        }
        if (taskToDocVersion) {
            handleApplyTaskToDocVersionInBlankProjectDifference(obj1, obj2);
        }
        if (attCatToDoc) {
            handleApplyAttCatToDocInBlankProjectDifference(obj1, obj2);
        }
        // Document types are keyed by their doc type's name, so each wrapper and its doc type must
        // be non-null. This step runs whether or not any global flag differed.
        CollectionUtils.compareCollections(obj1.getDocumentTypesConfig(), obj2.getDocumentTypesConfig(),
                dtw -> dtw.getDocType().getName(), this::compareDocumentType);
    }

    /**
     * Runs at most once per compare and always before any of the five flag handlers.
     */
    void handleGlobalSettingsDifference(DocumentTypeSettings obj1, DocumentTypeSettings obj2);

    void handleDocAutonameTypeSpecificDifference(DocumentTypeSettings obj1, DocumentTypeSettings obj2);

    void handleAutonameDocInBlankProjectDifference(DocumentTypeSettings obj1, DocumentTypeSettings obj2);

    void handleApplyTaskToDocInBlankProjectDifference(DocumentTypeSettings obj1, DocumentTypeSettings obj2);

    void handleApplyTaskToDocVersionInBlankProjectDifference(DocumentTypeSettings obj1, DocumentTypeSettings obj2);

    void handleApplyAttCatToDocInBlankProjectDifference(DocumentTypeSettings obj1, DocumentTypeSettings obj2);

    /**
     * One document type paired by name; either side may be empty.
     */
    void compareDocumentType(Optional<DocTypeWrapper> obj1, Optional<DocTypeWrapper> obj2);
}
