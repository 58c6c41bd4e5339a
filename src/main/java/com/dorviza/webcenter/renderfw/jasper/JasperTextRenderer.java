/*
 * Turns one field of a search result row into an object for a report cell.
 */
package com.dorviza.webcenter.renderfw.jasper;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;

public interface JasperTextRenderer {
    Object render(JasperTextRenderUtils jasperTextRenderUtil, SearchField field, RFDataRow dataForRow);
}
