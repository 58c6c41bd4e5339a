/*
 * Renders the first value of a field as plain text converted from HTML, capped in length for
 * spreadsheet cells.
 */
package com.dorviza.webcenter.search.jasper;

import com.dorviza.util.HTMLUtil;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.List;

public class JasperTextRendererPlainText implements JasperTextRenderer {

	/**
	 * A longer text keeps its first 32762 characters plus " ...", which brings it back to exactly
	 * 32766.
	 */
	final int cellMaxSize = 32766;

	@Override
	public Object render(JasperTextRenderUtils utils, SearchField field, ValueData dataForRow) {
		String value = "";
		try{
		String fieldId = field.getFieldId();
		List<ValueData> fieldData = dataForRow.getSubList(fieldId);
		if(fieldData != null && fieldData.size()>0){
			value = fieldData.get(0).getValue("value");
			value = HTMLUtil.getPlainTextFromHTML2(value);
			//Prevent long strings from breaking the excel file
			if(value.length() > cellMaxSize)
				value = value.subSequence(0, cellMaxSize-4)+" ...";
		}
		} catch (Exception e) {
			// On any exception, the value held at that point is returned, which starts as "".
			e.printStackTrace();
		}
		return value;
	}
}
