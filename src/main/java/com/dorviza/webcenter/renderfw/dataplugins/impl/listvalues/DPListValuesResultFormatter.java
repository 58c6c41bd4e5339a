/*
 * Builds one result row per list-value item from the properties the loader parsed. Each row first
 * gets a fixedinfo cell with the typed uid and raw id. It then gets one cell for each requested
 * field whose section-specific id matches an id derived from one of the item's columns, in a plain
 * or an image-bearing form. Every item is viewable, and no extended ids are reported.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.listvalues;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.types.ListValuesSearchInformationProvider;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueImageMetadata;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DPListValuesResultFormatter implements DPResultFormatter<DPListValuesBulkData> {


    @Override
    public boolean hasViewPermission(String id, DPListValuesBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems) {
        return true;
    }

    @Override
    public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPListValuesBulkData bulkData, RFDataObjectTypeEnum type) {
        return null;
    }

    @Override
    public boolean fillRowCells(String id, RFDataRow row, DPListValuesBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, int indexInRow) {
        // The uid and fixedinfo cell are written before the lookup below, so an item with no
        // parsed data still carries its uid and id even though false is returned.
        row.setUid(type.toTypedId(id));
        row.putMetaData("primaryinfo", "fixedinfo");

        RFDataValue basicinfo = row.addCell("fixedinfo").addValue();
        basicinfo.setValue("uid", type.toTypedId(id));
        basicinfo.setValue("id", id);

        // Items are keyed by the exact string the loader received, and an item whose JSON failed
        // to parse has no entry.
        Properties listValues = bulkData.items.get(id);
        if (listValues == null) {
            return false;
        }
        // Every field is checked against every column, and a field that matches no column gets no
        // cell.
        for (SearchField field : bulkData.fields) {
            String localfieldid = field.getSectionSpecificFieldId();
            for (Map.Entry<Object, Object> listEntry : listValues.entrySet()) {

                // The cast holds because the loader fills these properties from a JSON object,
                // whose keys are strings.
                String listColumn = (String) listEntry.getKey();

                String fieldIdOptionNoImages = ListValuesSearchInformationProvider.getFieldIdForColumn(listColumn, false);
                String fieldIdOptionWithImages = ListValuesSearchInformationProvider.getFieldIdForColumn(listColumn, true);

                if (localfieldid.equals(fieldIdOptionNoImages) || localfieldid.equals(fieldIdOptionWithImages)) {
                    RFDataCell cell = row.addCell(localfieldid);

                    // The plain id is tested first, so if both derived ids were equal the value
                    // would be added without an image.
                    if (localfieldid.equals(fieldIdOptionNoImages)) {
                        RFDataValue val = cell.addValue();
                        val.setValue("value", String.valueOf(listEntry.getValue()));
                    } else if (localfieldid.equals(fieldIdOptionWithImages)) {
                        RFDataValue val = cell.addValue();
                        val.setValue("value", String.valueOf(listEntry.getValue()));
                        // The image is looked up by name from the same stringified value: a column
                        // value red gives value red and the image named red.
                        val.setFunctionValue("image", FunctionValueImageMetadata.byName(String.valueOf(listEntry.getValue())));
                    }
                }
            }
        }

        return true;
    }

}
