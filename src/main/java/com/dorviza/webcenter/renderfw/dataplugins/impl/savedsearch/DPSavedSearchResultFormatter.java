/*
 * Turns one loaded saved search into a result row. Every row, whether its search was found or not,
 * gets a uid and a fixedinfo cell holding the typed id and the plain id. Only when the bulk data
 * holds the search does fillRowCells add one cell per requested field, and only the db_name field
 * gets a value, the name. Every view is allowed, and no extended ids are offered.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.savedsearch;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.SavedSearch;

import java.util.List;
import java.util.Objects;

public class DPSavedSearchResultFormatter implements DPResultFormatter<DPSavedSearchBulkData> {

    @Override
    public boolean hasViewPermission(String id, DPSavedSearchBulkData bulkData, RFDataObjectTypeEnum type,
            RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems) {
        // No check against the user is made, so every saved search in the result is viewable.
        return true;
    }

    @Override
    public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPSavedSearchBulkData bulkData,
            RFDataObjectTypeEnum type) {
        return null;
    }

    @Override
    public boolean fillRowCells(String id, RFDataRow row, DPSavedSearchBulkData bulkData, RFDataObjectTypeEnum type,
            RFDataObjectTypeEnum rowType, int indexInRow) {
        row.setUid(type.toTypedId(id));
        // Names fixedinfo as the row's primary info cell, which is added on the next line.
        row.putMetaData("primaryinfo", "fixedinfo");
        RFDataCell cell = row.addCell("fixedinfo");
        RFDataValue basicinfo = cell.addValue();
        basicinfo.setValue("uid", type.toTypedId(id));
        basicinfo.setValue("id", id);
        SavedSearch data = bulkData.values.get(id);
        // An id the loader did not find still yields a row with only its ids, and the method still
        // returns true.
        if (data != null) {
            for (SearchField field: bulkData.fields) {
                final String localfieldid = field.getSectionSpecificFieldId();
                final String columnid = field.getFieldId();
                // Each field gets its own cell, so the column exists even when it is not db_name
                // and stays empty.
                final RFDataCell cellValue = row.addCell(columnid);
                if (Objects.equals(localfieldid, "db_name")) {
                    RFDataValue val = cellValue.addValue();
                    val.setValue("value", data.getName());
                }
            }
        }
        return true;
    }

}
