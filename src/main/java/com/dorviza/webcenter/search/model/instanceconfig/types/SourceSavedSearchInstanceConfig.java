/*
 * Configures a source that takes items from a named saved search. It holds the saved search, how a
 * document template is chosen, the target folder, whether items are copied and/or referenced, how
 * deep a copy goes, and the dialog title and primary button label. It also defines the
 * CopyOperationType and DocumentTemplateMode enums that SourceDropFromSavedSearchInstanceConfig
 * reuses. toValueData and fromValueData convert between these fields and a flat ValueData of
 * strings, with booleans stored as "1"/"0" and enums by constant name.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

public class SourceSavedSearchInstanceConfig extends SearchInstanceConfig {
    private static final long serialVersionUID = 1L;

    /**
     * The constant names are what toValueData stores and fromValueData parses. Renaming one makes
     * values stored under the old name unreadable, and they fall back to basicCopy.
     */
    public enum CopyOperationType {
        basicCopy,
        deepCopyLocal,
        deepCopyAll
    }

    /**
     * Stored by name like CopyOperationType; names that cannot be read fall back to none.
     */
    public enum DocumentTemplateMode {
        none,
        file,
        extension
    }

    private String savedSearchName;
	private DocumentTemplateMode documentTemplateMode = DocumentTemplateMode.none;
    private String fixedDocumentTemplateName;
    private String targetFolder;
    /**
     * Two independent flags rather than one choice: both, either or neither can be true, and each
     * is stored as "1" or "0".
     */
    private boolean operationCopy;
    private boolean operationByReference;
    /**
     * Kept non-null: the setter and fromValueData replace null or unreadable input with basicCopy.
     */
    private CopyOperationType copyOperationType = CopyOperationType.basicCopy;
    private String dialogTitle;
    private String primaryButtonLabel;

    public SourceSavedSearchInstanceConfig(String fieldid) {
        super(fieldid);
    }

    public String getSavedSearchName() {
        return savedSearchName;
    }

    public void setSavedSearchName(String savedSearchName) {
        this.savedSearchName = savedSearchName;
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

    public boolean isOperationCopy() {
        return operationCopy;
    }

    public void setOperationCopy(boolean operationCopy) {
        this.operationCopy = operationCopy;
    }

    public boolean isOperationByReference() {
        return operationByReference;
    }

    public void setOperationByReference(boolean operationByReference) {
        this.operationByReference = operationByReference;
    }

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

    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public String getPrimaryButtonLabel() {
        return primaryButtonLabel;
    }

    public void setPrimaryButtonLabel(String primaryButtonLabel) {
        this.primaryButtonLabel = primaryButtonLabel;
    }

    public DocumentTemplateMode getDocumentTemplateMode() {
        return documentTemplateMode;
    }

    /**
     * Passing null resets the mode to none, so toValueData never calls toString on null.
     */
    public void setDocumentTemplateMode(DocumentTemplateMode documentTemplateMode) {
        if (documentTemplateMode != null) {
    	    this.documentTemplateMode = documentTemplateMode;
        } else {
            this.documentTemplateMode = DocumentTemplateMode.none;
        }
    }

    /**
     * Writes all nine keys on every call. Unset string fields are written as null, and enum values
     * as their constant names.
     */
    @Override
    public void toValueData(ValueData data, SearchFieldFeaturesInfo fieldsInfo, SearchDataEntryOriginEnum origin) {
        data.setValue("savedSearchName", savedSearchName);
        data.setValue("documentTemplateMode", documentTemplateMode.toString());
        data.setValue("templateName", fixedDocumentTemplateName);
        data.setValue("targetFolder", targetFolder);
        data.setValue("operationCopy", operationCopy ? "1" : "0");
        data.setValue("operationByReference", operationByReference ? "1" : "0");
        data.setValue("copyOperationType", copyOperationType.toString());
        data.setValue("dialogTitle", dialogTitle);
        data.setValue("primaryButtonLabel", primaryButtonLabel);
    }

    @Override
    public void fromValueData(ValueData data, SearchFieldFeaturesInfo fieldsInfo, SearchDataEntryOriginEnum origin) {
        savedSearchName = data.getValue("savedSearchName");
        String documentTemplateModeStr = data.getValue("documentTemplateMode");
        fixedDocumentTemplateName = data.getValue("templateName");
        targetFolder = data.getValue("targetFolder");
        // Only "1" sets a flag, so a stored "true" or a missing key reads as false. Values written
        // by toValueData round-trip unchanged.
        operationCopy = "1".equals(data.getValue("operationCopy"));
        operationByReference = "1".equals(data.getValue("operationByReference"));
        dialogTitle = data.getValue("dialogTitle");
        primaryButtonLabel = data.getValue("primaryButtonLabel");
        String copyOperationTypeStr = data.getValue("copyOperationType");
        // A missing key gives valueOf a null name, and a misspelled one gives it an unknown name.
        // Both throw and are caught, leaving basicCopy; for example, "deepCopyAll" parses but
        // "deepcopyall" does not.
        try {
            copyOperationType = CopyOperationType.valueOf(copyOperationTypeStr);
        } catch (Exception ignored) {
            copyOperationType = CopyOperationType.basicCopy;
        }

        // Same fallback for the template mode, parsed last after all plain string keys have been
        // read.
        try {
            documentTemplateMode = DocumentTemplateMode.valueOf(documentTemplateModeStr);
        } catch (Exception ignored) {
            documentTemplateMode = DocumentTemplateMode.none;
        }
    }

    /**
     * Used by SearchInstanceConfigDataTypeEnum.SOURCE_SAVEDSEARCH; creates an instance whose
     * fields hold only their declared defaults.
     */
    public static SearchDataEntryGenerator<SearchInstanceConfig> generator = new SearchDataEntryGenerator<SearchInstanceConfig>() {
		@Override
		public SearchInstanceConfig make(String fieldid) {
			return new SourceSavedSearchInstanceConfig(fieldid);
		}
	};

	/**
	 * Dispatches to the visitor's callback for this class, passing data through unchanged.
	 */
	@Override
	public <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data) {
		return visitor.visitSourceSavedSearchInstanceConfig(this, data);
	}
}
