/*
 * Renders a document approval status field by resolving the status id stored in the first value of
 * the field's cell into its report display name.
 */
package com.dorviza.webcenter.renderfw.jasper;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.src.search.IndexConstants;

import java.util.List;

public class JasperTextRendererApprovalStatus implements JasperTextRenderer {

    @Override
    public Object render(JasperTextRenderUtils jasperTextRenderUtil, SearchField field, RFDataRow dataForRow) {
        String value = null;
        String fieldId = field.getFieldId();
        // Only the first value is used; it is read from its "value" key.
        List<RFDataValue> fieldData = dataForRow.getDataCell(fieldId).getValues();
        // An empty or missing value list gives null, while a first value with no id gives an empty
        // string, so the two cases stay distinct for the report.
        if (fieldData != null && fieldData.size() > 0) {
            String approvalStatusId = fieldData.get(0).getString("value");
            if (approvalStatusId != null) {
                String translatedApprovalStatus = IndexConstants.resolveJasperNameForDocApprovalStatusById(approvalStatusId);
                value = translatedApprovalStatus;
            } else {
                value = "";
            }
        }
        return value;
    }

}
