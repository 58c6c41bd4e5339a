/*
 * Turns one loaded attribute into a result row. A fixed info cell carries the typed uid and plain
 * ID, and each requested field adds a cell that is filled for three known field IDs. The
 * permission and extended-ID hooks return fixed answers, so every attribute row is visible and has
 * no extended items.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.attributes;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueTranslated;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.search.AttributeTypeConstant;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;

import java.util.List;
import java.util.Objects;

public class DPAttributeResultFormatter extends DPBaseResultFormatter<DPAttributeBulkData> {

    @Override
    public boolean fillRowCells(String id, RFDataRow row, DPAttributeBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, int indexInRow) {
        // The row's uid and the fixed cell both use the typed ID, so each row is tied to its
        // object type.
        row.setUid(type.toTypedId(id));
        row.putMetaData("primaryinfo", "fixedinfo");

        // basic info
        RFDataValue basicinfo = row.addCell("fixedinfo").addValue();
        basicinfo.setValue("uid", type.toTypedId(id));
        basicinfo.setValue("id", id);

        // A cell is added for every requested field even when it stays empty: for an unknown field
        // ID, or when no attribute was loaded for this ID.
        for (SearchField field : bulkData.fields) {
            String localfieldid = field.getSectionSpecificFieldId();
            String columnid = field.getFieldId();
            RFDataCell cell = row.addCell(columnid);

            Attribute attr = bulkData.items.get(id);
            // The name field stores the plain name and, as its translation, either label entries
            // decoded from the language tag or, with no tag, the name again.
            if (attr != null && Objects.equals(localfieldid, "db_name")) {
                RFDataValue val = cell.addValue();
                val.setValue("value", attr.getName());
                val.setValue("id", id);
                if (StringUtils.checkForValue(attr.getLanguageTag())) {
                    val.setFunctionValue("translation", new FunctionValueTranslated(LabelEntryEncodingUtil.convertStringToLabelEntries(attr.getLanguageTag())));
                } else {
                    val.setValue("translation", attr.getName());
                }
            } else if (attr != null && localfieldid.equals("db_attr_type")) {
                RFDataValue val = cell.addValue();
                val.setValue("value", AttributeTypeConstant.ATTRTYPE.get(attr.getUnitTypeID()));
            } else if (attr != null && "referenceCategory".equals(localfieldid)) {
                RFDataValue val = cell.addValue();
                val.setValue("value", attr.getReferenceCategoryName());
                val.setValue("id", attr.getReferenceCategoryID());
            }
        }

        // Returns true for every ID, including one whose attribute was not found.
        return true;
    }

    @Override
    public boolean hasViewPermission(String id, DPAttributeBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems) {
        // No per-item check is done, so every attribute is treated as viewable.
        return true;
    }

    @Override
    public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPAttributeBulkData bulkData, RFDataObjectTypeEnum type) {
        // Returns null rather than an empty list when there are no extended IDs.
        return null;
    }
}
