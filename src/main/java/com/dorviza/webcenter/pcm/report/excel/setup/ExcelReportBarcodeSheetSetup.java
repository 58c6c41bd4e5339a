/*
 * Setup of a barcode sheet: a tabular sheet setup whose constructor sets its type to BARCODE.
 */
package com.dorviza.webcenter.pcm.report.excel.setup;

public class ExcelReportBarcodeSheetSetup extends ExcelReportTabularSheetSetup {

	private static final long serialVersionUID = 465555458L;

	public ExcelReportBarcodeSheetSetup() {
		super();
		this.type = ExcelReportSheetSetupType.BARCODE;
	}
}
