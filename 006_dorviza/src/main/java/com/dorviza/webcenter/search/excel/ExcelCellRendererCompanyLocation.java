package com.dorviza.webcenter.search.excel;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;

/**
 * The companies and locations: "company - location".
 */
public class ExcelCellRendererCompanyLocation implements ExcelCellRenderer {

	@Override
	public void render(ExcelRenderUtils utils, SearchField field, RFDataRow dataForRow, Cell cell) {
		List<String> texts = new ArrayList<String>();
		List<RFDataValue> values = dataForRow.getDataCell(field.getFieldId()).getValues();
		if (values != null) {
			for (RFDataValue value : values) {
				String company = value.getString("company_name", "");
				String location = value.getString("location_name", "");
				texts.add(location.isEmpty() ? company : company + " - " + location);
			}
		}
		ExcelCellRenderer.writeTexts(utils, field, cell, texts);
	}
}
