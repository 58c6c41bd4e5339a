package com.dorviza.webcenter.search.excel;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;

import org.apache.poi.ss.usermodel.Cell;

/**
 * A formatted text (HTML) with its formatting, where the workbook supports rich text; else as plain
 * text.
 */
public class ExcelCellRendererRichText implements ExcelCellRenderer {

	@Override
	public void render(ExcelRenderUtils utils, SearchField field, RFDataRow dataForRow, Cell cell) {
		cell.setCellValue(utils.getRichTextStringWithStyle(String.join("<br/>", ExcelCellRenderer.texts(field, dataForRow, "value"))));
		utils.configureWrapCellStyle(cell);
	}
}
