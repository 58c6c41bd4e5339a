/*
 * Turns each HTML value of the field's cell into plain text and writes the results as one cell
 * text.
 */
package com.dorviza.webcenter.search.excel;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.util.HTMLUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;

/**
 * A formatted text (HTML) as its plain text.
 */
public class ExcelCellRendererPlainText implements ExcelCellRenderer {

	@Override
	public void render(ExcelRenderUtils utils, SearchField field, RFDataRow dataForRow, Cell cell) {
		// Empty values are dropped before the HTML is stripped, so a value whose plain text comes
		// out empty is still written.
		List<String> texts = ExcelCellRenderer.texts(field, dataForRow, "value").stream().map(HTMLUtil::getPlainTextFromHTML2)
				.collect(Collectors.toList());
		ExcelCellRenderer.writeTexts(utils, field, cell, texts);
	}
}
