package com.dorviza.webcenter.search.excel;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;

/**
 * The users (their display name) and groups (their name).
 */
public class ExcelCellRendererUser implements ExcelCellRenderer {

	@Override
	public void render(ExcelRenderUtils utils, SearchField field, RFDataRow dataForRow, Cell cell) {
		List<String> texts = new ArrayList<String>();
		List<RFDataValue> values = dataForRow.getDataCell(field.getFieldId()).getValues();
		if (values != null) {
			for (RFDataValue value : values) {
				String group = value.getString("group_name", "");
				texts.add(!group.isEmpty() ? group : value.getString("value", value.getString("user_loginname", "")));
			}
		}
		ExcelCellRenderer.writeTexts(utils, field, cell, texts);
	}
}
