package com.dorviza.webcenter.search.excel;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;

/**
 * A single number as a number (in the units asked for), a single date as a date (with the time
 * when the field's date render type or the date preference asks for it), anything else as text.
 */
public class ExcelCellRendererDefault implements ExcelCellRenderer {

	@Override
	public void render(ExcelRenderUtils utils, SearchField field, RFDataRow dataForRow, Cell cell) {
		List<String> values = ExcelCellRenderer.texts(field, dataForRow, "value");
		if (values.size() == 1) {
			try {
				switch (field.getDataType()) {
					case INT:
						cell.setCellValue(Long.parseLong(values.get(0)));
						utils.configureIntCellStyle(cell);
						return;
					case FLOAT:
						cell.setCellValue(utils.applyUnitConversion(Double.parseDouble(values.get(0)), field.getUnits()));
						utils.configureDoubleCellStyle(cell);
						return;
					case DATE:
						Calendar date = utils.applyUserTimezone(new Date(Long.parseLong(values.get(0))));
						if (date != null) {
							cell.setCellValue(date);
							String renderType = utils.getDisplayOptionFor(field, "date_render_type");
							if ("date_time".equals(renderType)
									|| ("attribute_preference".equals(renderType) && "date_time".equals(utils.getGeneralPreferenceDateAttrShowTime()))) {
								utils.configureDateTimeCellStyle(cell);
							} else {
								utils.configureDateCellStyle(cell);
							}
						}
						return;
					default:
						break;
				}
			} catch (NumberFormatException e) {
				// not a number: written as text below
			}
		}
		ExcelCellRenderer.writeTexts(utils, field, cell, values);
	}
}
