/*
 * Turns one loaded company into a result row. fillRowCells first writes a fixedinfo cell with the
 * typed uid and the raw id. If the company was loaded, it then adds one cell per requested field,
 * filling db_name with the names and db_company_location with one value per location. Every item
 * passes the view check, and no extended ids are reported.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.companies;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Location;

import java.util.List;
import java.util.Objects;

public class DPCompanyResultFormatter implements DPResultFormatter<DPCompanyBulkData>
{
    @Override
    public boolean hasViewPermission(String requestedItemId, DPCompanyBulkData bulkData, RFDataObjectTypeEnum mainType, RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems)
    {
        return true;
    }

    @Override
    public List<Pair<RFDataObjectTypeEnum,String>> getExtendedIds(String requestedItemId, DPCompanyBulkData bulkData, RFDataObjectTypeEnum rowType)
    {
        // companies do not have any mapping
        return null;
    }

    @Override
    public boolean fillRowCells(String requestedItemId, RFDataRow row, DPCompanyBulkData bulkData, RFDataObjectTypeEnum mainRowType, RFDataObjectTypeEnum rowType, int indexInRow)
    {
        // The fixedinfo cell is written before the company lookup, so even an id that failed to
        // load yields a row carrying its uid and id.
        row.setUid(mainRowType.toTypedId(requestedItemId));
        row.putMetaData("primaryinfo", "fixedinfo");
        RFDataValue basicinfo = row.addCell("fixedinfo").addValue();
        basicinfo.setValue("uid", mainRowType.toTypedId(requestedItemId));
        basicinfo.setValue("id",requestedItemId);

        Company company = bulkData.companies.get(requestedItemId);
        // A missing company leaves the row holding only fixedinfo, yet the method still returns
        // true.
        if (company != null)
        {
            for (SearchField field : bulkData.fields)
            {
                String localfieldid = field.getSectionSpecificFieldId();
                String columnid = field.getFieldId();
                // A cell is added for every field, so fields other than db_name and
                // db_company_location end up as empty cells.
                RFDataCell cell = row.addCell(columnid);
                if(Objects.equals(localfieldid, "db_name"))
                {
                    RFDataValue val = cell.addValue();
                    val.setValue("value", company.getName());
                    val.setValue("company_name", company.getName());
                    val.setValue("legal_name",company.getLegalName());
                }
                else if(Objects.equals(localfieldid, "db_company_location"))
                {
                    List<Location> locations = bulkData.locations.get(requestedItemId);
                    // This is null only when the loader stored no list for this id; an empty list
                    // gives a cell with no values.
                    if(locations!= null)
                    {
                        // Example: a company with two locations yields two values in this one
                        // cell, and each repeats the company names and id next to its own
                        // location.
                        for (Location location : locations)
                        {
                            RFDataValue val = cell.addValue();
                            val.setValue("company_name", company.getName());
                            val.setValue("legal_name",company.getLegalName());
                            val.setValue("location_id", location.getObjectID());
                            val.setValue("location_name", location.getName());
                            val.setValue("company_id",requestedItemId);
                            val.setValue("value", location.getName());
                        }
                    }
                }
            }
        }
        return true;
    }
}
