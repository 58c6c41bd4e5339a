/*
 * Configures dropping items taken from a saved search: the document template mode and fixed
 * template name, the target folder, an operation name and the copy depth. The two enums come from
 * SourceSavedSearchInstanceConfig, so both classes store and parse the same constant names.
 * toValueData writes each setting under a string key and fromValueData reads them back, replacing
 * missing or unreadable enum values with the defaults none and basicCopy.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.instanceconfig.types.SourceSavedSearchInstanceConfig.CopyOperationType;
import com.dorviza.webcenter.search.model.instanceconfig.types.SourceSavedSearchInstanceConfig.DocumentTemplateMode;

public class SourceDropFromSavedSearchInstanceConfig extends SearchInstanceConfig {
    private static final long serialVersionUID = 1L;

    /**
     * Never null: the setter and fromValueData substitute none for null or unreadable input.
     * toValueData relies on this when it calls toString.
     */
    private DocumentTemplateMode documentTemplateMode = SourceSavedSearchInstanceConfig.DocumentTemplateMode.none;
    private String fixedDocumentTemplateName;
    private String targetFolder;
    /**
     * A free-form string rather than an enum; fromValueData passes "copy" as the fallback for this
     * key.
     */
    private String operation;
    /**
     * Follows the same non-null rule as documentTemplateMode, with basicCopy as the fallback.
     */
    private CopyOperationType copyOperationType = CopyOperationType.basicCopy;

    public SourceDropFromSavedSearchInstanceConfig(String fieldid) {
        super(fieldid);
    }

    public String getFixedDocumentTemplateName() {
        return fixedDocumentTemplateName;
    }

    public void setFixedDocumentTemplateName(String fixedDocumentTemplateName) {
        this.fixedDocumentTemplateName = fixedDocumentTemplateName;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) { this.operation = operation; }

    public CopyOperationType getCopyOperationType() {
        return copyOperationType;
    }

    public void setCopyOperationType(CopyOperationType copyOperationType) {
        if (copyOperationType != null) {
            this.copyOperationType = copyOperationType;
        } else {
            this.copyOperationType = CopyOperationType.basicCopy;
        }
    }

    public DocumentTemplateMode getDocumentTemplateMode() {
        return documentTemplateMode;
    }

    public void setDocumentTemplateMode(SourceSavedSearchInstanceConfig.DocumentTemplateMode documentTemplateMode) {
        if (documentTemplateMode != null) {
            this.documentTemplateMode = documentTemplateMode;
        } else {
            this.documentTemplateMode = SourceSavedSearchInstanceConfig.DocumentTemplateMode.none;
        }
    }

    /**
     * Enum values are written with toString, which gives the constant name, for example
     * "deepCopyLocal". That is the form valueOf expects when reading back. String fields may be
     * written as null.
     */
    @Override
    public void toValueData(ValueData data, SearchFieldFeaturesInfo fieldsInfo, SearchDataEntryOriginEnum origin) {
        data.setValue("documentTemplateMode", documentTemplateMode.toString());
        data.setValue("templateName", fixedDocumentTemplateName);
        data.setValue("targetFolder", targetFolder);
        data.setValue("operation", operation);
        data.setValue("copyOperationType", copyOperationType.toString());
    }

    @Override
    public void fromValueData(ValueData data, SearchFieldFeaturesInfo fieldsInfo, SearchDataEntryOriginEnum origin) {
        String documentTemplateModeStr = data.getValue("documentTemplateMode");
        fixedDocumentTemplateName = data.getValue("templateName");
        targetFolder = data.getValue("targetFolder");
        operation = data.getValue("operation", "copy");
        String copyOperationTypeStr = data.getValue("copyOperationType");
        // valueOf throws for a null name and for any name that is not an exact, case-sensitive
        // match. Catching Exception covers both cases, so a missing key and "DeepCopyLocal" both
        // end up as basicCopy.
        try {
            copyOperationType = SourceSavedSearchInstanceConfig.CopyOperationType.valueOf(copyOperationTypeStr);
        } catch (Exception ignored) {
            copyOperationType = SourceSavedSearchInstanceConfig.CopyOperationType.basicCopy;
        }

        // Same fallback rule for the template mode, defaulting to none.
        try {
            documentTemplateMode = SourceSavedSearchInstanceConfig.DocumentTemplateMode.valueOf(documentTemplateModeStr);
        } catch (Exception ignored) {
            documentTemplateMode = SourceSavedSearchInstanceConfig.DocumentTemplateMode.none;
        }
    }

    /**
     * Used by SearchInstanceConfigDataTypeEnum.SOURCE_DROPFROMSAVEDSEARCH to create an empty
     * instance for a field id.
     */
    public static SearchDataEntryGenerator<SearchInstanceConfig> generator = new SearchDataEntryGenerator<SearchInstanceConfig>() {
        @Override
        public SearchInstanceConfig make(String fieldid) {
            return new SourceDropFromSavedSearchInstanceConfig(fieldid);
        }
    };

    /**
     * Dispatches to the visitor's callback for this class, passing data through unchanged.
     */
    @Override
    public <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data) {
        return visitor.visitSourceDropFromSavedSearchInstanceConfig(this, data);
    }
}
