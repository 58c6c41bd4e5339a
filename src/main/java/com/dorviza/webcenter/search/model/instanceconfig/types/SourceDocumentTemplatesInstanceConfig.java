/*
 * Carries six string settings for one search field instance, with copyOperationType starting as
 * "BasicCopy", and maps them onto a ValueData under keys equal to the field names. toValueData and
 * fromValueData use the same six keys, and neither reads the features or origin arguments. The
 * static generator builds a fresh instance from a field id, and visit routes it to the matching
 * visitor method.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

public class SourceDocumentTemplatesInstanceConfig extends SearchInstanceConfig{

	private static final long serialVersionUID = 1L;
	private String type;
	private String docTemplateName;
	private String copyOperationType;
	private String targetFolder;
	private String dialogTitle;
	private String primaryButtonLabel;
	
	public SourceDocumentTemplatesInstanceConfig(String fieldid) {
		super(fieldid);
		// Only copyOperationType gets a default; the other five fields stay null until they are
		// set or loaded.
		copyOperationType = "BasicCopy";
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDocTemplateName() {
		return docTemplateName;
	}

	public void setDocTemplateName(String docTemplateName) {
		this.docTemplateName = docTemplateName;
	}

	public String getCopyOperationType() {
		return copyOperationType;
	}

	public void setCopyOperationType(String copyOperationType) {
		this.copyOperationType = copyOperationType;
	}

	public String getTargetFolder() {
		return targetFolder;
	}

	public void setTargetFolder(String targetFolder) {
		this.targetFolder = targetFolder;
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

	@Override
	public void toValueData(ValueData data,
			SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		// Every field is handed to setValue, null ones included.
		data.setValue("type", this.type);
		data.setValue("docTemplateName", this.docTemplateName);
		data.setValue("copyOperationType", this.copyOperationType);
		data.setValue("targetFolder", this.targetFolder);
		data.setValue("dialogTitle", this.dialogTitle);
		data.setValue("primaryButtonLabel", this.primaryButtonLabel);
	}

	@Override
	public void fromValueData(ValueData data,
			SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		// The read order differs from the write order, which does not matter because each key is
		// read on its own.
		this.type = data.getValue("type");
		this.docTemplateName = data.getValue("docTemplateName");
		this.targetFolder = data.getValue("targetFolder");
		// Replaces the "BasicCopy" default with whatever data holds for this key, so after loading
		// the default remains only if data carries it back.
		this.copyOperationType = data.getValue("copyOperationType");
		this.dialogTitle = data.getValue("dialogTitle");
		this.primaryButtonLabel = data.getValue("primaryButtonLabel");
	}


	/**
	 * Shared factory used where only a field id is known; each make call returns a new instance
	 * that starts with the "BasicCopy" default.
	 */
	public static SearchDataEntryGenerator<SearchInstanceConfig> generator = new SearchDataEntryGenerator<SearchInstanceConfig>()
	{
		
		@Override
		public SearchInstanceConfig make(String fieldid) {
		
			return new SourceDocumentTemplatesInstanceConfig(fieldid);
		}
		
	};



	@Override
	public <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data) {
		// Double dispatch to the visitor method for this type, returning its result unchanged.
		return visitor.visitSourceDocumentTemplatesInstanceConfig(this, data);
	}
}
