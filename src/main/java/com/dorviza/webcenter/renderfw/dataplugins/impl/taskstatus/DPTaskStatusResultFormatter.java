/*
 * Builds one result row per task status from the loaded bulk data. fillRowCells first writes the
 * uid and the fixedinfo cell with the ids, then returns false if the status was not loaded.
 * Otherwise it adds one cell with one value per requested field. For db_name it fills the
 * translation, id, name and icon data, and for db_displayorder it fills the order as text. Every
 * view is allowed, and no extended ids are offered.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.taskstatus;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueCheckTaskStatusIcon;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueTranslated;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.WcStatus;

import java.util.List;

public class DPTaskStatusResultFormatter implements DPResultFormatter<DPTaskStatusBulkData> {

    @Override
    public boolean hasViewPermission(String id, DPTaskStatusBulkData bulkData, RFDataObjectTypeEnum type,
            RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems) {
        return true;
    }

    @Override
    public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPTaskStatusBulkData bulkData,
            RFDataObjectTypeEnum type) {
        return null;
    }

    @Override
    public boolean fillRowCells(String id, RFDataRow row, DPTaskStatusBulkData bulkData, RFDataObjectTypeEnum type,
            RFDataObjectTypeEnum rowType, int indexInRow) {
        row.setUid(type.toTypedId(id));
        // Names fixedinfo as the primary info cell, which is added on the next line.
        row.putMetaData("primaryinfo", "fixedinfo");
        RFDataValue basicinfo = row.addCell("fixedinfo").addValue();
        basicinfo.setValue("uid", type.toTypedId(id));
        basicinfo.setValue("id", id);

        final WcStatus wcStatus = bulkData.taskStatuses.get(id);
        // The id cells are already on the row when false is returned, so a missing status still
        // leaves a row carrying its uid and ids. Unlike the saved-search formatter, this formatter
        // reports that case as false.
        if (wcStatus == null) return false;

        for (SearchField field: bulkData.fields) {
            final String localfieldid = field.getSectionSpecificFieldId();
            final String columnid = field.getFieldId();
            final RFDataCell cell = row.addCell(columnid);
            // Each field gets a cell and an empty value, even when its field id is neither of the
            // two handled below.
            RFDataValue val = cell.addValue();
            if (localfieldid.equals("db_name")) {
                val.setFunctionValue("translation",
                        FunctionValueTranslated.translate(wcStatus.getLanguageTag(), wcStatus.getStatusName()));
                // id holds the status's own object id, which is also the key the loader stored it
                // under.
                val.setValue("id", wcStatus.getObjectID());
                val.setValue("value", wcStatus.getStatusName());
                val.setValue("icon_name", wcStatus.getIconName());
                val.setFunctionValue("icon_available", FunctionValueCheckTaskStatusIcon.check(wcStatus.getStatusName()));
            } else if (localfieldid.equals("db_displayorder")) {
                // The display order is stored as a decimal string, so 3 becomes "3".
                val.setValue("value", Integer.toString(wcStatus.getDisplayOrder()));
            }
        }

        return true;
    }

}
