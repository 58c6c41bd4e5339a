/*
 * Writes each non-empty value stored under the key value in the field's cell, through the shared
 * text layout.
 */
package com.dorviza.webcenter.search.excel;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;

import org.apache.poi.ss.usermodel.Cell;

/**
 * The approval statuses.
 */
public class ExcelCellRendererApprovalStatus implements ExcelCellRenderer {

	@Override
	public void render(ExcelRenderUtils utils, SearchField field, RFDataRow dataForRow, Cell cell) {
		// writeTexts chooses one line per value or comma-joined text from the field's multiline
		// flag.
		ExcelCellRenderer.writeTexts(utils, field, cell, ExcelCellRenderer.texts(field, dataForRow, "value"));
	}
}
