/*
 * Setup of a TEXT sheet. It reuses its parent's column-based layout and fixes the sheet type in
 * the constructor.
 */
package com.dorviza.webcenter.pcm.report.excel.setup;

import com.dorviza.webcenter.pcm.report.excel.setup.column.ExcelReportTabularSheetColumnSetup;

import java.util.ArrayList;

public class ExcelReportTextSheetSetup extends ExcelReportTabularSheetSetup {
	private static final long serialVersionUID = 925412609835809975L;
	
	public ExcelReportTextSheetSetup() {
		super();
		this.type = ExcelReportSheetSetupType.TEXT;
	}

	@Override
	public Object clone() {
		// The column list and the reference-name list are copied into new lists, so the copy can
		// be edited alone. The column objects are shared.
		ExcelReportTextSheetSetup setup = new ExcelReportTextSheetSetup();
		setup.columns = new ArrayList<ExcelReportTabularSheetColumnSetup>(this.columns);
		setup.sheetName = this.sheetName;
		setup.showAllDocRefs = this.showAllDocRefs;
		setup.showDocRefNames = new ArrayList<String>(this.showDocRefNames);
		return setup;
	}
}
