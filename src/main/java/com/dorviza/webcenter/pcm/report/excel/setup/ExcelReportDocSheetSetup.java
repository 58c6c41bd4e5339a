package com.dorviza.webcenter.pcm.report.excel.setup;

/**
 * Sheet of referenced documents: all of them, or only those that are no text, table, image or
 * barcode content.
 */
public class ExcelReportDocSheetSetup extends ExcelReportTabularSheetSetup {

	private static final long serialVersionUID = 6201887322493750431L;

	protected boolean showOtherDocsOnly = false;

	public ExcelReportDocSheetSetup() {
		super();
		this.type = ExcelReportSheetSetupType.DOC;
	}

	public boolean isShowOtherDocsOnly() {
		return showOtherDocsOnly;
	}

	public void setShowOtherDocsOnly(boolean showOtherDocsOnly) {
		this.showOtherDocsOnly = showOtherDocsOnly;
	}
}
