/*
 * Renders an HTML field as plain text for a report cell, taking the first value of the cell,
 * stripping it to text and cutting it to at most cellMaxSize characters. Any exception is printed
 * and the value held at that point is returned, which is an empty string if the failure came
 * before the first assignment.
 */
package com.dorviza.webcenter.renderfw.jasper;

import com.dorviza.util.HTMLUtil;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.util.List;

public class JasperTextRendererPlainText  implements JasperTextRenderer {
	/**
	 * Upper limit on the rendered text length in characters.
	 */
	final int cellMaxSize = 32766;

	@Override
	public Object render(JasperTextRenderUtils jasperTextRenderUtil,
			SearchField field, RFDataRow dataForRow) {
		String value = "";
        try {
            String fieldId = field.getFieldId();            
            List <RFDataValue> fieldData = dataForRow.getDataCell(fieldId).getValues();            
            if (fieldData != null && fieldData.size() > 0) {
            	value = fieldData.get(0).getString("value");
            	value = HTMLUtil.getPlainTextFromHTML2(value);                
                // The cut keeps cellMaxSize-4 characters and adds the four-character " ...", so
                // the result is exactly 32766 characters long.
                if (value.length() > cellMaxSize) {
                	// truncate to cellMaxSize characters
                	value = value.subSequence(0, cellMaxSize-4) + " ...";
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
