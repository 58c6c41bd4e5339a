package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.doctypes.DocTypeSystemConfig;
import com.dorviza.webcenter.doctypes.DocTypeWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The document type preferences of the site: the system-wide settings and the configuration of
 * each document type. The field names are the JSON keys DocumentTypesSettingAdapter reads.
 */
public class DocumentTypeSettings implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final DocTypeSystemConfig systemConfig;
    private final List<DocTypeWrapper> docTypesConfig;

    public DocumentTypeSettings(DocTypeSystemConfig systemConfig, List<DocTypeWrapper> docTypesConfig) {
        this.systemConfig = systemConfig;
        this.docTypesConfig = docTypesConfig == null ? new ArrayList<DocTypeWrapper>() : docTypesConfig;
    }

    public DocTypeSystemConfig getSystemConfig() {
        return systemConfig;
    }

    public List<DocTypeWrapper> getDocumentTypesConfig() {
        return docTypesConfig;
    }
}
