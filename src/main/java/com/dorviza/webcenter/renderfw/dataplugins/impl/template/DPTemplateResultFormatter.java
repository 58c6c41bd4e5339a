/*
 * Turns loaded templates into result rows. Every row gets a fixedinfo cell with the typed uid and
 * the raw id. When a template was loaded, the row also gets one cell per requested field, and only
 * the db_name field is filled, with the template name. View permission is granted unconditionally,
 * and no extended ids are returned.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.template;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Template;

import java.util.List;
import java.util.Objects;

/**
 * Result formatter for templates.
 */
public class DPTemplateResultFormatter implements DPResultFormatter<DPTemplateBulkData> {

    @Override
    public boolean hasViewPermission(String id, DPTemplateBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems) {
        return true;
    }

    @Override
    public List<Pair<RFDataObjectTypeEnum,String>> getExtendedIds(String id, DPTemplateBulkData bulkData, RFDataObjectTypeEnum type) {
        return null;
    }

    @Override
    public boolean fillRowCells(String id, RFDataRow row, DPTemplateBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, int indexInRow) {
        row.setUid(type.toTypedId(id));
        // The primaryinfo metadata names the fixedinfo cell that is added just below.
        row.putMetaData("primaryinfo", "fixedinfo");

        RFDataValue basicinfo = row.addCell("fixedinfo").addValue();
        basicinfo.setValue("uid", type.toTypedId(id));
        basicinfo.setValue("id", id);

        // An id with no loaded template keeps only its fixedinfo cell, and the method still
        // returns true.
        Template template = bulkData.values.get(id);
        if(template != null) {
            for(SearchField field : bulkData.fields) {
                String localfieldid = field.getSectionSpecificFieldId();
                String columnid = field.getFieldId();
                // A cell is added for every field, so each field other than db_name produces an
                // empty cell under its column id.
                RFDataCell cell = row.addCell(columnid);
                // The match uses the section-specific field id, while the cell is keyed by the
                // general field id.
                if(Objects.equals(localfieldid, "db_name")) {
                    RFDataValue val = cell.addValue();
                    val.setValue("value", template.getName());
                }
            }
        }

        return true;
    }
}
