/*
 * Renders a rich text field by parsing the HTML in the first value of the cell with Jsoup and
 * writing out the body element with XHTML entity escaping. The result is markup the report can
 * take as well-formed, and an empty or missing value list gives null.
 */
package com.dorviza.webcenter.renderfw.jasper;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;

public class JasperTextRendererRichText implements JasperTextRenderer {

    @Override
    public Object render(JasperTextRenderUtils jasperTextRenderUtil, SearchField field, RFDataRow dataForRow) {
        String fieldId = field.getFieldId();        
        List<RFDataValue> fieldData = dataForRow.getDataCell(fieldId).getValues();       
        if (fieldData != null && fieldData.size() > 0) {
            String value = fieldData.get(0).getString("value");                                          
            final Document document = Jsoup.parse(value);
            // HTML syntax together with XHTML escape mode makes Jsoup write entities in their
            // XML-compatible form.
            document.outputSettings().syntax(Document.OutputSettings.Syntax.html).escapeMode(Entities.EscapeMode.xhtml);
            // outerHtml keeps the body tag itself around the parsed content.
            String validXHTML = document.body().outerHtml();                  
            return validXHTML;
        }
        return null;
    }

}
