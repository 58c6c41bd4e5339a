/*
 * Builds the document sheet by passing a map of reference name to documents, plus the thumbnail
 * and download-URL providers, to the shared tabular sheet generator.
 */
package com.dorviza.webcenter.pcm.report.excel.generator;

import com.dorviza.webcenter.pcm.report.excel.provider.ExcelReportThumbnailProvider;
import com.dorviza.webcenter.pcm.report.excel.provider.ExcelReportUrlProvider;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportDocSheetSetup;
import com.dorviza.webcenter.textcontent.ReferencedContentDocument;

import java.util.List;
import java.util.Map;

public class ExcelReportDocSheetGenerator extends ExcelReportTabularSheetGenerator<ReferencedContentDocument, ExcelReportDocSheetSetup> {

	/**
	 * ExcelReportGenerator passes either only the unclassified documents or every document of each
	 * reference, depending on the setup's other-docs-only flag.
	 */
	public ExcelReportDocSheetGenerator(Map<String, List<ReferencedContentDocument>> referencedDocuments,
			ExcelReportThumbnailProvider thumbnailProvider, ExcelReportUrlProvider downloadUrlProvider) {
		super(referencedDocuments, thumbnailProvider, downloadUrlProvider);
	}

}
