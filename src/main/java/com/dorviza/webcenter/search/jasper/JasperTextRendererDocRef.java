/*
 * Renders a multi-valued document reference field as one line of text.
 */
package com.dorviza.webcenter.search.jasper;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class JasperTextRendererDocRef implements JasperTextRenderer {
	@SuppressWarnings("unchecked")
	@Override
	public Object render(JasperTextRenderUtils utils, SearchField field, ValueData dataForRow) {

		String fieldId = field.getFieldId();
		List<ValueData> fieldData = dataForRow.getSubList(fieldId);
		List<String> stringValues = new ArrayList<String>();
		if(fieldData != null){
			for(ValueData entry : fieldData){
				stringValues.add(utils.removeNewLine(entry.getValue("value")));
			}
		}
		// Newlines inside each value were already replaced by spaces, so the result stays on one
		// line. For example, ["A", "B"] gives "A | B", and no entries give "".
		String value = StringUtils.join(stringValues, " | ");
		return value;
	}
}
