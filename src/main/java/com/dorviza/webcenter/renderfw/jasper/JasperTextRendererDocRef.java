/*
 * Renders a document reference field by flattening the line breaks of every value in the cell and
 * joining them into one string with " | " between entries. An empty or missing value list gives an
 * empty string.
 */
package com.dorviza.webcenter.renderfw.jasper;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class JasperTextRendererDocRef implements JasperTextRenderer {

    @Override
    public Object render(JasperTextRenderUtils jasperTextRenderUtil, SearchField field, RFDataRow dataForRow) {
        String fieldId = field.getFieldId();
        List<RFDataValue> fieldData = dataForRow.getDataCell(fieldId).getValues();
        List<String> stringValues = new ArrayList<>();
        if (fieldData != null) {
            for (RFDataValue entry : fieldData) {
                // Unlike the default renderer, entries are not filtered here, so every value in
                // the cell becomes one joined part.
                stringValues.add(jasperTextRenderUtil.removeNewLine(entry.getString("value")));
            }
        }
        // Join all values with " | "
        String value = StringUtils.join(stringValues, " | ");
        return value;
    }

}
