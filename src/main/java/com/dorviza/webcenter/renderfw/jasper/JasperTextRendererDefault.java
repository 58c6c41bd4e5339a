/*
 * Default report renderer that picks the output type from the field's sorting and alignment data
 * type. It first gathers every non-null "value" string of the cell, with line breaks flattened.
 * Numeric and date types then use only the first of these strings, while every other type gets all
 * of them joined by newlines. Unit conversion and time zone handling come from the
 * JasperTextRenderUtils passed in.
 */
package com.dorviza.webcenter.renderfw.jasper;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class JasperTextRendererDefault implements JasperTextRenderer {

    private static final Logger log = LogMgr.getLogger(JasperTextRendererDefault.class);

    private String fallbackToString(SearchField field, String value) {
        String fieldName = field.getFieldId();
        log.log(Level.WARNING, "Field value \"" + value + "\" of field \"" + fieldName + "\" is not a number. Falling back on string.");
        return value;
    }

    @Override
    public Object render(JasperTextRenderUtils jasperTextRenderUtil, SearchField field, RFDataRow dataForRow) {
        String fieldId = field.getFieldId();
        List<RFDataValue> fieldData = dataForRow.getDataCell(fieldId).getValues();
        List<String> stringValues = new ArrayList<>();
        if (fieldData != null) {
            for (RFDataValue entry : fieldData) {
                String value = entry.getString("value");
                // Values without a "value" string are skipped, so they add no blank lines to the
                // joined text.
                if (value != null) {
                    stringValues.add(jasperTextRenderUtil.removeNewLine(value));
                }
            }
        }

        switch (field.getDataTypeForSortingAndAlignment()) {
        case FLOAT:
            if (!stringValues.isEmpty()) {
                try {
                    double val = Double.parseDouble(stringValues.get(0));
                    // Only floats go through unit conversion; integer values are returned exactly
                    // as parsed.
                    val = jasperTextRenderUtil.applyUnitConversion(val, field.getUnits());
                    return new Double(val);
                } catch (NumberFormatException nfe) {
                    // Unparseable numbers give an empty cell (null) instead of failing the report.
                    return null;
                }
            } else {
                return null;
            }
        case INT:
            if (!stringValues.isEmpty()) {
                try {
                    return new Long(Long.parseLong(stringValues.get(0)));
                } catch (NumberFormatException nfe) {
                    return null;
                }
            } else {
                return null;
            }
        case DATE:
            if (!stringValues.isEmpty()) {
                try {
                    // Date value can have decimal point (to display milli secs): 1454.718000; parse double first, then convert to long
                    double parsedValue = Double.parseDouble(stringValues.get(0));
                    // The cast truncates toward zero, so "1500000000123.9" gives 1500000000123
                    // milliseconds.
                    long timestampValue = (long) parsedValue;
                    Timestamp time = new Timestamp(timestampValue);
                    //  Create the calendar to display the date with the timezone set to the user's timezone
                    Calendar date = jasperTextRenderUtil.applyUserTimezone(time);
                    // An epoch value of zero comes back from applyUserTimezone as null and is
                    // shown as an empty cell.
                    if (date == null) {
                        return null;
                    }
                    // Convert to a java Date
                    return ((GregorianCalendar) date).getTime();
                } catch (NumberFormatException nfe) {
                    return null;
                }
            } else {
                return null;
            }
        default:
            // Every collected value is kept here, one per line; an empty list gives "".
            return StringUtils.join(stringValues, '\n');
        }
    }

}
