/*
 * Serializable bean for one info sheet row. All three fields start null and change only through
 * their setters, so readers must allow for a missing type, label or attribute name.
 */
package com.dorviza.webcenter.pcm.report.excel.setup;

import java.io.Serializable;

/**
 * One label/value row of an info sheet.
 */
public class ExcelReportInfoSheetFieldSetup implements Serializable {

	private static final long serialVersionUID = 4469283375136440167L;

	/**
	 * Names the value a row shows: a document or project fact, or a named attribute.
	 */
	public enum InfoFieldType {
		DOC_NAME,
		DOC_VERSION,
		PROJ_NAME,
		PROJ_DESCRIPTION,
		ATTRIBUTE
	}

	protected InfoFieldType type;
	protected String label;
	protected String attributeName;

	public InfoFieldType getType() {
		return type;
	}

	public void setType(InfoFieldType type) {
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
