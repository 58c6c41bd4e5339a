/*
 * Passes the first value of a rich text field through unchanged, markup included.
 */
package com.dorviza.webcenter.search.jasper;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.List;

public class JasperTextRendererRichText implements JasperTextRenderer {
	@SuppressWarnings("unchecked")
	@Override
	public Object render(JasperTextRenderUtils utils, SearchField field, ValueData dataForRow) {
		String fieldId = field.getFieldId();
		List<ValueData> fieldData = dataForRow.getSubList(fieldId);
		if(fieldData != null && fieldData.size()>0){
			String value = fieldData.get(0).getValue("value");
			return value;
		}
		// Returns null, not "", when the row has no entries for the field.
		return null;
	}


}
