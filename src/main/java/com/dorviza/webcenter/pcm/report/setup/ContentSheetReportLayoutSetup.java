package com.dorviza.webcenter.pcm.report.setup;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * One named layout of the content sheet report: the workbook it builds, whether table contents
 * are laid out as a grid, and how the PDF pages made of it look.
 */
@Getter
@Setter
public class ContentSheetReportLayoutSetup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private boolean gridLayout;
	private ContentSheetReportExcelSetup excelSetup;
	private ContentSheetReportPDFSetup pdfSetup;
}
