package com.dorviza.webcenter.pcm.report.excel.setup.json;

import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.json.deserial.ExcelReportSheetSetupDeserializer;
import com.dorviza.webcenter.pcm.report.setup.ContentSheetReportSetup;
import com.google.gson.GsonBuilder;

/**
 * Reads the content sheet report setup JSON; sheets are built as their setup subclasses, as
 * ExcelReportSetupLoader does.
 */
public abstract class ContentSheetReportSetupLoader {

	public static ContentSheetReportSetup load(String json) {
		return new GsonBuilder()
				.registerTypeAdapter(ExcelReportSheetSetup.class, new ExcelReportSheetSetupDeserializer())
				.create()
				.fromJson(json, ContentSheetReportSetup.class);
	}
}
