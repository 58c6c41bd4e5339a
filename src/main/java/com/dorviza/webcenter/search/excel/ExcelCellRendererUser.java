/*
 * Writes each user or group in the field's cell as one name through the shared layout.
 */
package com.dorviza.webcenter.search.excel;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;

import java.util.List;

import org.apache.poi.ss.usermodel.Cell;

/**
 * The users (their display name) and groups (their name).
 */
public class ExcelCellRendererUser implements ExcelCellRenderer {

	@Override
	public void render(ExcelRenderUtils utils, SearchField field, RFDataRow dataForRow, Cell cell) {
		// A non-empty group_name wins; else value, and if value is missing, user_loginname, so no
		// group, no value and login x1 gives x1.
		List<String> texts = ExcelCellRenderer.texts(field, dataForRow, value -> {
			String group = value.getString("group_name", "");
			return !group.isEmpty() ? group : value.getString("value", value.getString("user_loginname", ""));
		});
		ExcelCellRenderer.writeTexts(utils, field, cell, texts);
	}
}
