/*
 * Turns one loaded dashboard into a result row. fillRowCells writes the fixedinfo cell, then
 * returns false if the dashboard is missing or has a blank name. Otherwise each requested field
 * gets a cell: db_name holds the name, and function holds the editingType read from the
 * dashboard's JSON configuration. Every item passes the view check, and no extended ids are
 * reported.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.dashboards;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardConfiguration;
import com.dorviza.webcenter.dashboard.DashboardConfigurationFactory;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class DPDashboardResultFormatter implements DPResultFormatter<DPDashboardBulkData>
{
    @Override
    public boolean hasViewPermission(String requestedItemId, DPDashboardBulkData bulkData, RFDataObjectTypeEnum mainType, RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems)
    {
        return true;
    }

    @Override
    public List<Pair<RFDataObjectTypeEnum,String>> getExtendedIds(String requestedItemId, DPDashboardBulkData bulkData, RFDataObjectTypeEnum rowType)
    {
        // dashboards do not have any mapping to other content
        return null;
    }

    @Override
    public boolean fillRowCells(String requestedItemId, RFDataRow row, DPDashboardBulkData bulkData, RFDataObjectTypeEnum mainRowType, RFDataObjectTypeEnum rowType, int indexInRow)
    {
        row.setUid(mainRowType.toTypedId(requestedItemId));
        row.putMetaData("primaryinfo", "fixedinfo");
        RFDataValue basicinfo = row.addCell("fixedinfo").addValue();
        basicinfo.setValue("uid", mainRowType.toTypedId(requestedItemId));
        basicinfo.setValue("id",requestedItemId);

        Dashboard dashboard = bulkData.values.get(requestedItemId);
        // Unlike the company formatter, a missing or unnamed dashboard returns false, even though
        // the fixedinfo cell is already on the row.
        if(dashboard == null || !StringUtils.checkForValue(dashboard.getName()))
            return false;

        for (SearchField field : bulkData.fields) {
            String localfieldid = field.getSectionSpecificFieldId();
            String columnid = field.getFieldId();
            // Every field gets a cell. Unhandled fields, and a function field with no editingType,
            // therefore leave empty cells.
            RFDataCell cell = row.addCell(columnid);
            if(Objects.equals(localfieldid, "db_name")) {
                RFDataValue val = cell.addValue();
                val.setValue("value", dashboard.getName());
            } else if(Objects.equals(localfieldid, "function")) {
                String function = extractFunction(dashboard);
                if (function != null) {
                    RFDataValue val = cell.addValue();
                    val.setValue("value", function);
                }
            }
        }
        return true;
    }

    /**
     * Returns the editingType setting from the dashboard's configuration JSON. It returns null
     * when the configuration is blank, when parsing or reading the settings throws, or when the
     * key is absent.
     */
    private String extractFunction(Dashboard dashboard) {
        try
        {
            if (!StringUtils.checkForValue(dashboard.getConfiguration()))
                return null;

            JSONObject json = new JSONObject(dashboard.getConfiguration());
            DashboardConfiguration config = DashboardConfigurationFactory.parseDashboard(json);
            JSONObject settings = config.getSettings();
            // Passing null as the fallback makes an absent key return null, and the caller then
            // adds no value.
            return settings.optString("editingType", null);
        } catch (Exception ignored) {
            return null;
        }
    }
}
