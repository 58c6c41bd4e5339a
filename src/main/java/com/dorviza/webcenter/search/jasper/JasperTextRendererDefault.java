/*
 * Default renderer. It collects the "value" of every entry in the row's sub-list for the field,
 * turns line breaks into spaces, then shapes the result by the field's data type. FLOAT, INT and
 * DATE use only the first value and give null when there is none or it does not parse. Every other
 * type joins all values, one per line.
 */
package com.dorviza.webcenter.search.jasper;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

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

	private String fallbackToString(SearchField field, String value){
		String fieldName = field.getFieldId();
		log.log(Level.WARNING, "Field value \""+value+"\" of field \""+fieldName+"\" is not a number. Falling back on string.");
		return value;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object render(JasperTextRenderUtils utils, SearchField field, ValueData dataForRow) {
		// This case deals with most of the render for Numeric, Date, String and multivalued String.
		String fieldId = field.getFieldId();
		List<ValueData> fieldData = dataForRow.getSubList(fieldId);
		List<String> stringValues = new ArrayList<String>();
		if(fieldData != null){
			for(ValueData entry : fieldData){
				String value = entry.getValue("value");
				if(value!= null)
					stringValues.add(utils.removeNewLine(value));
			}
		}
		switch(field.getDataType()){
		case FLOAT: {
			if(!stringValues.isEmpty()){
				// float fields with unit conversion.
				try{
					// The parsed number is scaled through the unit conversion table. With a stored
					// factor of 2, "12.5" gives 25.0; with no factor in either direction, the
					// value is unchanged.
					double val = Double.parseDouble(stringValues.get(0));
					val = utils.applyUnitConversion(val, field.getUnits());
					return new Double(val);
				} catch (NumberFormatException nfe) {
					return null;
				}
			} else {
				return null;
			}
		}
		case INT: {
			//integer fields
			if(!stringValues.isEmpty()){
				//Try to parse as a number. Return null on failure.
				try{
					return new Long(Long.parseLong(stringValues.get(0)));
				} catch (NumberFormatException nfe) {
					return null;
				}
			} else {
				return null;
			}
		}
		case DATE: {
			//date fields
			if(!stringValues.isEmpty()){
				//Try to parse as a timestamp. Return null on failure.
				try{
					// The text is read as epoch milliseconds. "0" yields null, because
					// applyUserTimezone returns null for a zero time.
					Timestamp time = new Timestamp(Long.parseLong(stringValues.get(0)));
					Calendar date = utils.applyUserTimezone(time);
					if(date == null)
						return null;
					return ((GregorianCalendar)date).getTime();
				} catch (NumberFormatException nfe) {
					return null;
				}
			} else {
				return null;
			}
		}
		// An empty list joins to "", not null. Values "a\nb" and "c" give "a b" and "c" on
		// separate lines.
		default: {
			//For string fields.
			return StringUtils.join(stringValues, '\n');
		}
		}
	}
}
