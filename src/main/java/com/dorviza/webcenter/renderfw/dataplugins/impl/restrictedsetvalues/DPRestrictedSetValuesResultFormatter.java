/*
 * Turns loaded restricted set values into result rows. Each row gets a fixedinfo cell with typed
 * uid and raw id, then one cell per requested field. The db_value field is filled with the value's
 * string form, and db_value_image also carries an image function value derived from that same
 * string.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.restrictedsetvalues;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueImageMetadata;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.RestrictedSetValue;

import java.util.List;
import java.util.Objects;

public class DPRestrictedSetValuesResultFormatter implements DPResultFormatter<DPRestrictedSetValuesBulkData> {

    @Override
    public boolean hasViewPermission(String id, DPRestrictedSetValuesBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems) {
        // Every id is reported viewable.
        return true;
    }

    @Override
    public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(
            String id,
            DPRestrictedSetValuesBulkData bulkData,
            RFDataObjectTypeEnum type) {
        // Null, not an empty list: this plugin contributes no extended ids.
        return null;
    }

    @Override
    public boolean fillRowCells(
            String id,
            RFDataRow row,
            DPRestrictedSetValuesBulkData bulkData,
            RFDataObjectTypeEnum type,
            RFDataObjectTypeEnum rowType,
            int indexInRow) {
        row.setUid(type.toTypedId(id));
        row.putMetaData("primaryinfo", "fixedinfo");
        final RFDataValue basicinfo = row.addCell("fixedinfo").addValue();
        basicinfo.setValue("uid", type.toTypedId(id));
        basicinfo.setValue("id", id);
        // Looked up once per row. A missing id leaves every field cell empty, though the cells are
        // still added.
        final RestrictedSetValue restrictedSetValue = bulkData.items.get(id);
        for (SearchField field : bulkData.fields) {
            final String localfieldid = field.getSectionSpecificFieldId();
            // Unlike the restricted set formatter, cells here are keyed by the section-specific
            // field id.
            final RFDataCell cell = row.addCell(localfieldid);
            if (restrictedSetValue != null && Objects.equals(localfieldid, "db_value")) {
                final RFDataValue val = cell.addValue();
                val.setValue("value", restrictedSetValue.getValueAsString());
            }else if (restrictedSetValue != null && Objects.equals(localfieldid, "db_value_image")) {
                final RFDataValue val = cell.addValue();
                val.setValue("value", restrictedSetValue.getValueAsString());
                // The image metadata is looked up by name, using the value string itself, the same
                // text stored under value.
                val.setFunctionValue("image", FunctionValueImageMetadata.byName(restrictedSetValue.getValueAsString()));
            }
        }
        return true;
    }

}
