/*
 * Renders one row per menu id from the menus the loader fetched. Each row gets a fixedinfo cell
 * with the typed uid and id, then one cell per requested field keyed by its column id. Only a
 * field whose section-specific id is db_name receives a value, the menu name. Every item is
 * viewable, and no extended ids are given.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.menu;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Menu;

import java.util.List;
import java.util.Objects;

public class DPMenuResultFormatter implements DPResultFormatter<DPMenuBulkData> {


    @Override
    public boolean hasViewPermission(String id, DPMenuBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems) {
        return true;
    }

    @Override
    public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPMenuBulkData bulkData, RFDataObjectTypeEnum type) {
        return null;
    }

    @Override
    public boolean fillRowCells(String id, RFDataRow row, DPMenuBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, int indexInRow) {
        row.setUid(type.toTypedId(id));
        row.putMetaData("primaryinfo", "fixedinfo");

        RFDataValue basicinfo = row.addCell("fixedinfo").addValue();
        basicinfo.setValue("uid", type.toTypedId(id));
        basicinfo.setValue("id", id);

        Menu menu = bulkData.values.get(id);
        // A menu that failed to load or has a blank name is reported as not filled, but its row
        // keeps the fixedinfo cell written above.
        if(menu == null || !StringUtils.checkForValue(menu.getMenuName())) {
            return false;
        }

        for (SearchField field : bulkData.fields) {
            String localfieldid = field.getSectionSpecificFieldId();
            String columnid = field.getFieldId();

            // The cell is added for every field, so fields other than db_name show as empty cells;
            // for example, fields db_name and another give two cells, and only one holds the menu
            // name.
            RFDataCell cell = row.addCell(columnid);
            if(Objects.equals(localfieldid, "db_name")) {
                RFDataValue value = cell.addValue();
                value.setValue("value", menu.getMenuName());
            }
        }
        return true;
    }
}
