package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.migration.export.MigrationDocumentAndProjectName;

import java.io.Serializable;
import java.util.Map;
import java.util.Optional;

/**
 * One value of a document reference attribute in a migration package: the referenced document
 * version by its ID on the exporting system or by project and document name, and the values of its
 * reference properties by attribute name.
 */
public class ImportDocumentReference implements Serializable {

    private static final long serialVersionUID = 1L;
    private String sourceDocVersionID;
    private MigrationDocumentAndProjectName projectAndDocName;
    private Map<String, String> refAttributes;

    public Optional<String> getSourceDocVersionID() {
        return Optional.ofNullable(sourceDocVersionID);
    }

    public Optional<MigrationDocumentAndProjectName> getProjectAndDocName() {
        return Optional.ofNullable(projectAndDocName);
    }

    public Map<String, String> getRefAttributes() {
        return refAttributes;
    }
}
