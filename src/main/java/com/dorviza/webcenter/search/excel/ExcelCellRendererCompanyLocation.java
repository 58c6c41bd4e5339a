/*
 * Writes each value of the field's cell as company and location text, laid out by the shared
 * helper.
 */
package com.dorviza.webcenter.search.excel;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;

import java.util.List;

import org.apache.poi.ss.usermodel.Cell;

/**
 * The companies and locations: "company - location".
 */
public class ExcelCellRendererCompanyLocation implements ExcelCellRenderer {

	@Override
	public void render(ExcelRenderUtils utils, SearchField field, RFDataRow dataForRow, Cell cell) {
		// An empty location leaves just the company: company A with location B gives "A - B",
		// company A alone gives "A". When both are empty the text is empty and gets dropped.
		List<String> texts = ExcelCellRenderer.texts(field, dataForRow, value -> {
			String company = value.getString("company_name", "");
			String location = value.getString("location_name", "");
			return location.isEmpty() ? company : company + " - " + location;
		});
		ExcelCellRenderer.writeTexts(utils, field, cell, texts);
	}
}
