/*
 * Base for every sheet setup of an Excel report. It is a serializable holder of the sheet type,
 * name and page layout. Subclasses set the type in their constructors and report which document
 * and referenced-document attribute names their content needs.
 */
package com.dorviza.webcenter.pcm.report.excel.setup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class ExcelReportSheetSetup implements Serializable {
	private static final long serialVersionUID = 1603942590365207777L;

	public enum ExcelReportSheetSetupType{
		INFO,
		TEXT,
		TABLE,
		IMAGE,
		BARCODE,
		DOC
	}
	
	protected ExcelReportSheetSetupType type;
	
	protected String sheetName;

	/** Page layout of the sheet in the PDF report: paper size ("A4"), orientation and rescale mode. */
	protected String pageSize;
	protected String pageOrientation;
	protected String rescaleMode;

	public ExcelReportSheetSetupType getType() {
		return type;
	}

	public String getPageSize() {
		return pageSize;
	}

	public String getPageOrientation() {
		return pageOrientation;
	}

	public String getRescaleMode() {
		return rescaleMode;
	}
	
	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}
	
	/**
	 * Default for sheets that read no document attributes. It returns a new empty list, so a
	 * caller may modify it freely.
	 */
	public List<String> getAllRequiredDocAttributeNames(){
		return new ArrayList<String>();
	}
	
	public abstract List<String> getAllRequiredRefDocAttributeNames();
}
