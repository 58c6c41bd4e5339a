package com.dorviza.webcenter.pcm.report.setup;

import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportSetup;

import java.util.List;

/**
 * The Excel part of a content sheet report layout: the sheets of the workbook.
 */
public class ContentSheetReportExcelSetup extends ExcelReportSetup {

	private static final long serialVersionUID = 1L;

	/**
	 * The attributes of the reporting document the sheets show.
	 */
	public List<String> getAllDocAttNames() {
		return getAllRequiredDocAttributeNames();
	}

	/**
	 * The attributes of the referenced documents the sheets show.
	 */
	public List<String> getAllDocRefAttNames() {
		return getAllRequiredRefDocAttributeNames();
	}
}
