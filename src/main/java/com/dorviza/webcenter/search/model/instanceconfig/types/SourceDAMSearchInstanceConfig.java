/*
 * Carries six string settings for one search field instance and maps them onto a ValueData under
 * fixed keys. toValueData writes all six and fromValueData reads the same six keys back, so the
 * two methods must change together. Neither method uses the features or origin arguments. The
 * static generator creates an empty instance from a field id, and visit routes the object to its
 * own visitor method.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

public class SourceDAMSearchInstanceConfig extends SearchInstanceConfig{

    private static final long serialVersionUID = 1L;
    private String damId;
	/**
	 * Written and read under the key "templateName", not under its field name, so both methods
	 * must keep that key the same.
	 */
	private String fixedDocumentTemplateName;
	private String targetFolder;
	private String  dialogTitle;
	private String primaryButtonLabel;
	private String  metadataJson;
	

	
	
	public String getMetadataJson() {
		return metadataJson;
	}

	public void setMetadataJson(String metadataJson) {
		this.metadataJson = metadataJson;
	}

	public String getDamId() {
		return damId;
	}

	public void setDamId(String damId) {
		this.damId = damId;
	}
	
	/**
	 * Only the field id goes to the superclass; all six settings stay null until a setter or
	 * fromValueData fills them.
	 */
	public SourceDAMSearchInstanceConfig(String fieldid) {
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
	public void toValueData(
			ValueData data, SearchFieldFeaturesInfo features,
			SearchDataEntryOriginEnum origin) {
		
	    // Every field is passed to setValue, even when it is null.
	    data.setValue("damId", damId);
		data.setValue("templateName", fixedDocumentTemplateName);
		data.setValue("targetFolder", targetFolder);
		data.setValue("dialogTitle", dialogTitle);
		data.setValue("primaryButtonLabel", primaryButtonLabel);
		data.setValue("metadataJson", metadataJson);

	}



	@Override
	public void fromValueData(
			ValueData data, SearchFieldFeaturesInfo features,
			SearchDataEntryOriginEnum origin) {
		
	    // Each field is replaced by whatever data returns for its key, so no earlier value is
	    // kept.
	    damId = data.getValue("damId");
		fixedDocumentTemplateName = data.getValue("templateName");
		targetFolder = data.getValue("targetFolder");
		dialogTitle = data.getValue("dialogTitle");
		primaryButtonLabel = data.getValue("primaryButtonLabel");
		metadataJson = data.getValue("metadataJson");

	}


	/**
	 * Shared factory for callers that know only a field id; the instance it returns is typed as
	 * the base SearchInstanceConfig.
	 */
	public static SearchDataEntryGenerator<SearchInstanceConfig> generator = new SearchDataEntryGenerator<SearchInstanceConfig>()
	{
		
		@Override
		public SearchInstanceConfig make(String fieldid) {
		
			return new SourceDAMSearchInstanceConfig(fieldid);
		}
		
	};




	@Override
	public <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data) {
		// Double dispatch: the visitor's method for this exact type gets the object and the
		// caller's data, and its result is returned unchanged.
		return visitor.visitSourceDAMSearchInstanceConfig(this, data);
	}
}
