/*
 * Turns one loaded dashboard script into a result row. It first fills a fixedinfo cell with the
 * typed UID and the raw ID. Then it adds one cell per requested field, matched to a script
 * property by the field's section-specific ID. Every item counts as viewable, and no extended IDs
 * are returned.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.dashboardscripts;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.List;
import java.util.Objects;

public class DPDashboardScriptResultFormatter implements DPResultFormatter<DPDashboardScriptBulkData> {
	/**
	 * Always grants view; no per-item or per-user check happens here.
	 */
	@Override
	public boolean hasViewPermission(String id, DPDashboardScriptBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType,
									 boolean hasPermissionExtendedItems) {
		return true;
	}

	@Override
	public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPDashboardScriptBulkData bulkData, RFDataObjectTypeEnum type) {
		// Returns null rather than an empty list.
		return null;
	}

	@Override
	public boolean fillRowCells(String id, RFDataRow row, DPDashboardScriptBulkData bulkData, RFDataObjectTypeEnum type,
								RFDataObjectTypeEnum rowType, int indexInRow) {
		// UID, metadata and the fixedinfo cell are written before the lookup, so even a rejected
		// row carries its identity.
		row.setUid(type.toTypedId(id));
		row.putMetaData("primaryinfo", "fixedinfo");

		{
			//Add the basic info that must always be filled in
			RFDataValue basicinfo = row.addCell("fixedinfo").addValue();
			basicinfo.setValue("uid", type.toTypedId(id));
			basicinfo.setValue("id", id);
		}

		DashboardScript dashboardScript = bulkData.values.get(id);
		// Returns false, leaving the field cells unfilled, for a script absent from bulk data or
		// one whose name fails checkForValue.
		if (dashboardScript == null || !StringUtils.checkForValue(dashboardScript.getName())) {
			return false;
		}

		// A cell is added for every requested field, keyed by the field's global ID, while
		// matching uses the section-specific ID. Fields not matched below keep an empty cell.
		for (SearchField field : bulkData.fields) {
			String localfieldid = field.getSectionSpecificFieldId();
			String columnid = field.getFieldId();
			RFDataCell cell = row.addCell(columnid);

			if (Objects.equals(localfieldid, "db_name")) {
				RFDataValue val = cell.addValue();
				val.setValue("value", dashboardScript.getName());
			} else if (Objects.equals(localfieldid, "db_description")) {
				RFDataValue val = cell.addValue();
				val.setValue("value", dashboardScript.getDescription());
			} else if (Objects.equals(localfieldid, "db_dashboard_script_context")) {
				RFDataValue val = cell.addValue();
				val.setValue("value", dashboardScript.getContext().getContextName());
			} else if (Objects.equals(localfieldid, "db_dashboard_script_type")) {
				RFDataValue val = cell.addValue();
				val.setValue("value", dashboardScript.getType().getTypeName());
			} else if (Objects.equals(localfieldid, "db_dashboard_script")) {
				RFDataValue val = cell.addValue();
				// Script content goes under "script" rather than "value", matching the key the
				// delta saver reads from script deltas.
				val.setValue("script", dashboardScript.getScript());
			}
		}

		return true;
	}
}
