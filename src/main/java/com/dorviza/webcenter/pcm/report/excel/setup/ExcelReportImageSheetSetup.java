/*
 * Setup of an image sheet: a tabular sheet setup whose constructor sets type IMAGE.
 */
package com.dorviza.webcenter.pcm.report.excel.setup;

public class ExcelReportImageSheetSetup extends ExcelReportTabularSheetSetup {

	private static final long serialVersionUID = 769259809L;

	public ExcelReportImageSheetSetup() {
		super();
		this.type = ExcelReportSheetSetupType.IMAGE;
	}
}
