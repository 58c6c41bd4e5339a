/*
 * Renders a project's linked company and location as a single cell text, for example
 * "Acme/Berlin".
 */
package com.dorviza.webcenter.search.jasper;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.List;

public class JasperTextRendererCompanyLocation implements JasperTextRenderer {
	@SuppressWarnings("unchecked")
	@Override
	public Object render(JasperTextRenderUtils utils, SearchField field, ValueData dataForRow) {
		String value = null;
		String fieldId = field.getFieldId();
		List<ValueData> fieldData = dataForRow.getSubList(fieldId);
		if(fieldData != null && fieldData.size()>0){
			// Only the first entry of the field's sub-list is read.
			ValueData entry = fieldData.get(0);//there can only be one company or location linked to a project
			String companyName = entry.getValue("company_name", "");
			String locationName = entry.getValue("location_name", "");
			// When the company name has no value, null is returned even if a location name exists.
			if(StringUtils.checkForValue(companyName))//not in the case of "Any Location"
				value = formatStrings(companyName, locationName, "/");
		}
		return value;
	}


	/**
	 * Joins two strings with the separator only when both are non-empty; a null separator becomes
	 * a space. For example, "Acme" and "" give "Acme", "" and "Berlin" give "Berlin", and two
	 * nulls give "".
	 */
	private String formatStrings(String str1, String str2, String separator){
		String formattedStr = null;
		if(separator==null){
			separator = " ";
		}
		if((str1!=null&&!str1.isEmpty())){
			if(str2!=null&&!str2.isEmpty())
				formattedStr=str1+separator+str2;
			else formattedStr=str1;
		}
		else
			formattedStr=str2;

		formattedStr = formattedStr==null?"":formattedStr;
		return formattedStr;
	}
}
