/*
 * Turns the loader's default setup into JSON with a plain Gson, then loads that JSON back. It
 * checks that each sheet comes back as its concrete subclass in the same order, and that column
 * settings and the required attribute name lists survive the trip. A sheet object that carries
 * only a name must make loading fail.
 */
package com.dorviza.webcenter.pcm.report.excel.setup.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportBarcodeSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportDocSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportImageSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportInfoSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportTableContentSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportTextSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.column.ExcelReportTabularSheetColumnSetup.ColumnType;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The default Excel report setup written as JSON and read back through the sheet deserializer, as
 * ExcelReportSetupLoader's main does.
 */
class ExcelReportSetupLoaderTest {

	@Test
	void defaultSetupReadsBackWithItsSheetTypes() throws Exception {
		// Serializing with a plain Gson and reading back through load means the load path alone
		// must pick each sheet's subclass from the JSON.
		ExcelReportSetup setup = ExcelReportSetupLoader.load(new Gson().toJson(ExcelReportSetupLoader.getDefault()));

		// The explicit type witness makes the stream yield a List of Class objects, so it compares
		// element by element with the expected list.
		List<Class<?>> types = setup.getSheets().stream().<Class<?>>map(Object::getClass).toList();
		assertEquals(List.of(ExcelReportInfoSheetSetup.class, ExcelReportTextSheetSetup.class,
				ExcelReportTableContentSheetSetup.class, ExcelReportImageSheetSetup.class,
				ExcelReportBarcodeSheetSetup.class, ExcelReportDocSheetSetup.class), types);

		// Index 1 is the text sheet by the order asserted above, which makes this cast valid.
		ExcelReportTextSheetSetup text = (ExcelReportTextSheetSetup) setup.getSheets().get(1);
		// Index 6 is the seventh column of the text sheet.
		assertEquals(ColumnType.ALL_TEXT, text.getColumns().get(6).getType());
		assertEquals("TEXT", text.getColumns().get(6).getPrefix());
		assertEquals(300, text.getColumns().get(0).getMaxWidth());
		// Index 5 is the doc sheet, the last one in the asserted order.
		assertTrue(((ExcelReportDocSheetSetup) setup.getSheets().get(5)).isShowOtherDocsOnly());
		assertEquals(List.of("MASTER_TEXT_LANGUAGE", "TRANSLATION_LANGUAGE"), setup.getAllRequiredDocAttributeNames());
		assertEquals(List.of("EXTERNAL_IMAGE_PATH", "BARCODE_TYPE", "BARCODE_BASECODE", "BARCODE_COMPOSITE_COMPONENT"),
				setup.getAllRequiredRefDocAttributeNames());
	}

	@Test
	void sheetWithoutTypeIsRejected() {
		// The only sheet object has a sheetName and nothing else, so load has nothing to choose a
		// subclass from and must throw.
		assertThrows(JsonParseException.class,
				() -> ExcelReportSetupLoader.load("{\"sheets\":[{\"sheetName\":\"X\"}]}"));
	}
}
