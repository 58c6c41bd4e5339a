/*
 * Contract for turning one search field of a result row into a Jasper report cell value.
 */
package com.dorviza.webcenter.search.jasper;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

public interface JasperTextRenderer {
	public Object render(JasperTextRenderUtils utils, SearchField field, ValueData dataForRow);
}
