package com.dorviza.webcenter.pcm.report.excel.generator;

import com.dorviza.webcenter.pcm.report.excel.provider.ExcelReportThumbnailProvider;
import com.dorviza.webcenter.pcm.report.excel.provider.ExcelReportUrlProvider;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportImageSheetSetup;
import com.dorviza.webcenter.textcontent.ReferencedImageContentDocument;

import java.util.List;
import java.util.Map;

/**
 * Sheet generator for image contents. All layout comes from the tabular base class; this subclass
 * only fixes the content type and the setup type.
 */
public class ExcelReportImageSheetGenerator extends ExcelReportTabularSheetGenerator<ReferencedImageContentDocument, ExcelReportImageSheetSetup> {

	public ExcelReportImageSheetGenerator(Map<String, List<ReferencedImageContentDocument>> referencedImageContents,
			ExcelReportThumbnailProvider thumbnailProvider, ExcelReportUrlProvider downloadUrlProvider) {
		super(referencedImageContents, thumbnailProvider, downloadUrlProvider);
	}

}
