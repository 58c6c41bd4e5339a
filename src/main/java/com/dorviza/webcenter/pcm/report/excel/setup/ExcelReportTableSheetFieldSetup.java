package com.dorviza.webcenter.pcm.report.excel.setup;

import java.io.Serializable;

/**
 * One field written for every table content on a table sheet. ATTRIBUTE and REFERENCE_PROPERTY
 * fields read the value named by the attribute name.
 */
public class ExcelReportTableSheetFieldSetup implements Serializable {

	private static final long serialVersionUID = -1495935472404409935L;

	public enum TableFieldType {
		DOC_NAME,
		ATTRIBUTE,
		REFERENCE_PROPERTY,
		PREVIEW
	}

	protected TableFieldType type;
	protected String label;
	protected String attributeName;

	public TableFieldType getType() {
		return type;
	}

	public void setType(TableFieldType type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}
}
