package com.dorviza.webcenter.search.excel;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.poi.ss.usermodel.Cell;

/**
 * Writes one cell of a search result row into a cell of the results sheet, as the field's Excel
 * type asks.
 */
public interface ExcelCellRenderer {

	void render(ExcelRenderUtils utils, SearchField field, RFDataRow dataForRow, Cell cell);

	/** The non-empty texts under the key in the values of the field's cell. */
	static List<String> texts(SearchField field, RFDataRow dataForRow, String key) {
		return texts(field, dataForRow, value -> value.getString(key));
	}

	/** The non-empty texts the function makes of the values of the field's cell. */
	static List<String> texts(SearchField field, RFDataRow dataForRow, Function<RFDataValue, String> textOf) {
		List<String> texts = new ArrayList<String>();
		List<RFDataValue> values = dataForRow.getDataCell(field.getFieldId()).getValues();
		if (values != null) {
			for (RFDataValue value : values) {
				String text = textOf.apply(value);
				if (StringUtils.checkForValue(text)) {
					texts.add(text);
				}
			}
		}
		return texts;
	}

	/**
	 * The texts as the cell's text: one per line for a field that may hold several lines, else
	 * separated by commas on one line.
	 */
	static void writeTexts(ExcelRenderUtils utils, SearchField field, Cell cell, List<String> texts) {
		if (field.isExcelCellMultiline()) {
			cell.setCellValue(utils.getRichTextString(String.join("\n", texts)));
			utils.configureWrapCellStyle(cell);
		} else {
			cell.setCellValue(utils.getRichTextString(utils.removeNewLine(String.join(", ", texts))));
			utils.configureTextCellStyle(cell, false);
		}
	}
}
