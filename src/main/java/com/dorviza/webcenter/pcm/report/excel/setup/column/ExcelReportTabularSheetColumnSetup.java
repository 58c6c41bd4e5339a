/*
 * Serializable description of one tabular sheet column. The string fields start null and are
 * filled by setters. Nothing here checks that the fields a column type reads are set.
 */
package com.dorviza.webcenter.pcm.report.excel.setup.column;

import java.io.Serializable;

/**
 * One column of a tabular sheet: what the column shows (its type and the attribute, reference
 * property or language it reads), its header and its width.
 */
public class ExcelReportTabularSheetColumnSetup implements Serializable {

	private static final long serialVersionUID = -2754468235570958519L;

	public enum ColumnType {
		DOC_NAME,
		REFERENCE_PROPERTY,
		ATTRIBUTE,
		URL,
		DOWNLOAD_URL,
		THUMBNAIL,
		ELEMENT_TYPE_COLOR,
		ELEMENT_TYPE_CODE,
		ELEMENT_TYPE_DESCRIPTION,
		INVARIANT,
		STATE,
		/** Expanded into one TEXT column per master and translation language. */
		ALL_TEXT,
		TEXT
	}

	protected ColumnType type;
	protected String columnName;
	protected String prefix;
	protected String attributeName;
	protected String referencePropertyName;
	protected String langCode;
	/**
	 * Both flags start true and this class has no setter for them, so only subclasses or classes
	 * in this package can change them.
	 */
	protected boolean showMaster = true;
	protected boolean showTranslation = true;
	/**
	 * Width starts at 0 and maxWidth at 10000. The setters take any int, so keeping width within
	 * maxWidth is left to callers.
	 */
	protected int width = 0;
	protected int maxWidth = 10000;

	/**
	 * The only place the type is set; the class has no setter for it, so a column keeps the type
	 * it was built with.
	 */
	public ExcelReportTabularSheetColumnSetup(ColumnType type) {
		this.type = type;
	}

	public ColumnType getType() {
		return type;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getReferencePropertyName() {
		return referencePropertyName;
	}

	public void setReferencePropertyName(String referencePropertyName) {
		this.referencePropertyName = referencePropertyName;
	}

	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	public boolean isShowMaster() {
		return showMaster;
	}

	public boolean isShowTranslation() {
		return showTranslation;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
}
