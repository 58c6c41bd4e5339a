/*
 * Turns loaded restricted sets into result rows. Every row gets a fixedinfo cell carrying its
 * typed uid and raw id, then one cell per requested field, and only the db_name field is filled,
 * with the set's name.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.restrictedset;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.RestrictedSet;

import java.util.List;
import java.util.Objects;

public class DPRestrictedSetResultFormatter implements DPResultFormatter<DPRestrictedSetBulkData> {

    @Override
    public boolean hasViewPermission(String id, DPRestrictedSetBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems) {
        // Any id is viewable, and no check is made against the bulk data.
        return true;
    }

    @Override
    public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(
            String id,
            DPRestrictedSetBulkData bulkData,
            RFDataObjectTypeEnum type) {
        // Returns null rather than a list, so callers get no extended items from this plugin.
        return null;
    }

    @Override
    public boolean fillRowCells(
            String id,
            RFDataRow row,
            DPRestrictedSetBulkData bulkData,
            RFDataObjectTypeEnum type,
            RFDataObjectTypeEnum rowType,
            int indexInRow) {
        row.setUid(type.toTypedId(id));
        // Marks fixedinfo, the cell added next, as the row's primary-info cell.
        row.putMetaData("primaryinfo", "fixedinfo");
        final RFDataValue basicinfo = row.addCell("fixedinfo").addValue();
        basicinfo.setValue("uid", type.toTypedId(id));
        basicinfo.setValue("id", id);
        for (SearchField field : bulkData.fields) {
            String localfieldid = field.getSectionSpecificFieldId();
            String columnid = field.getFieldId();
            // Cells are keyed by the global field id, while the match below uses the
            // section-specific id. A cell is added even when nothing fills it, so fields [db_name,
            // x] give two cells with only the first holding a value.
            final RFDataCell cell = row.addCell(columnid);
            final RestrictedSet restrictedSet = bulkData.restrictedSets.get(id);
            if (restrictedSet != null && Objects.equals(localfieldid, "db_name")) {
                final RFDataValue val = cell.addValue();
                val.setValue("value", restrictedSet.getName());
            }
        }
        return true;
    }
}
