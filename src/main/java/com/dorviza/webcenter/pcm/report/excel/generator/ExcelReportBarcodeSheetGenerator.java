/*
 * Builds the barcode sheet by passing barcode documents, grouped under the name of the reference
 * that holds them, to the shared tabular sheet generator together with the thumbnail and
 * download-URL providers; it adds no logic of its own.
 */
package com.dorviza.webcenter.pcm.report.excel.generator;

import com.dorviza.webcenter.pcm.report.excel.provider.ExcelReportThumbnailProvider;
import com.dorviza.webcenter.pcm.report.excel.provider.ExcelReportUrlProvider;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportBarcodeSheetSetup;
import com.dorviza.webcenter.textcontent.ReferencedBarcodeContentDocument;

import java.util.List;
import java.util.Map;

public class ExcelReportBarcodeSheetGenerator extends ExcelReportTabularSheetGenerator<ReferencedBarcodeContentDocument, ExcelReportBarcodeSheetSetup> {

	public ExcelReportBarcodeSheetGenerator(Map<String, List<ReferencedBarcodeContentDocument>> referencedBarcodeContents,
			ExcelReportThumbnailProvider thumbnailProvider, ExcelReportUrlProvider downloadUrlProvider) {
		// Either provider may be null if ExcelReportGenerator's setters were not called before its
		// generate ran.
		super(referencedBarcodeContents, thumbnailProvider, downloadUrlProvider);
	}
}
