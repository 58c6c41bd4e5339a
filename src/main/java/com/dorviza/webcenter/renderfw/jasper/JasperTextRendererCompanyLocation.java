/*
 * Renders a company and location field as one string of the form "company/location", taken from
 * the first value of the field's cell. Nothing is rendered (null) when the company name does not
 * pass the value check.
 */
package com.dorviza.webcenter.renderfw.jasper;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.util.List;

public class JasperTextRendererCompanyLocation implements JasperTextRenderer {

    @Override
    public Object render(JasperTextRenderUtils jasperTextRenderUtil, SearchField field, RFDataRow dataForRow) {
        String value = null;
        String fieldId = field.getFieldId();        
        List<RFDataValue> fieldData = dataForRow.getDataCell(fieldId).getValues();       
        if (fieldData != null && fieldData.size() > 0) {
            final RFDataValue entry = fieldData.get(0);
            // Missing keys default to empty strings, so formatStrings sees empty text instead of
            // null.
            String companyName = entry.getString("company_name", "");
            String locationName = entry.getString("location_name", "");
            if (StringUtils.checkForValue(companyName)) {
                value = formatStrings(companyName, locationName, "/");
            }
        }
        return value;
    }

    /**
     * Joins two parts with the separator only when both are non-empty. For example, ("North",
     * "Plant 2", "/") gives "North/Plant 2", ("North", "", "/") gives "North", and two empty or
     * null parts give "".
     */
    private String formatStrings(String one, String two, String separator) {
        String formattedStr = null;
        // A null separator falls back to a single space.
        if (separator == null) {
            separator = " ";
        }
        if (one == null || one.isEmpty()) {
            formattedStr = two;
        } else if (two == null || two.isEmpty()) {
            formattedStr = one;
        } else {
            formattedStr = one + separator + two;
        }
        return formattedStr == null ? "" : formattedStr; // don't return null, return empty string when these are empty!
    }

}
