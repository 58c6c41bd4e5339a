/*
 * Gson deserializer that reads a sheet setup's "type" member, maps it to the matching concrete
 * setup class and lets Gson fill that class. ContentSheetReportSetupLoader registers it with
 * registerTypeAdapter for ExcelReportSheetSetup only. Because that registration covers the exact
 * type and not its subclasses, context.deserialize on the concrete class uses Gson's normal
 * reading and does not loop back here.
 */
package com.dorviza.webcenter.pcm.report.excel.setup.json.deserial;

import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportBarcodeSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportDocSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportImageSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportInfoSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportSheetSetup.ExcelReportSheetSetupType;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportTableContentSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportTextSheetSetup;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a sheet setup as the subclass that its "type" member names.
 */
public class ExcelReportSheetSetupDeserializer implements JsonDeserializer<ExcelReportSheetSetup> {

	@Override
	public ExcelReportSheetSetup deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// getAsJsonObject throws IllegalStateException when the sheet is not a JSON object.
		JsonElement typeElement = json.getAsJsonObject().get("type");
		if (typeElement == null || typeElement.isJsonNull()) {
			throw new JsonParseException("Sheet setup without type: " + json);
		}
		// valueOf throws IllegalArgumentException for an unknown type name. The switch has no
		// default, so a new sheet type constant fails to compile until it gets a case here.
		Class<? extends ExcelReportSheetSetup> sheetClass = switch (ExcelReportSheetSetupType.valueOf(typeElement.getAsString())) {
			case INFO -> ExcelReportInfoSheetSetup.class;
			case TEXT -> ExcelReportTextSheetSetup.class;
			case TABLE -> ExcelReportTableContentSheetSetup.class;
			case IMAGE -> ExcelReportImageSheetSetup.class;
			case BARCODE -> ExcelReportBarcodeSheetSetup.class;
			case DOC -> ExcelReportDocSheetSetup.class;
		};
		return context.deserialize(json, sheetClass);
	}
}
