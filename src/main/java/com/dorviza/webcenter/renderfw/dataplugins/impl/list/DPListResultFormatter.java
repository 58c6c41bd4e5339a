/*
 * Turns one loaded list into a result row: a fixedinfo cell holding the typed and plain id, then
 * one cell per requested field, filled from the list found in the bulk data.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.list;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.WcList;

import java.util.List;
import java.util.Objects;

public class DPListResultFormatter implements DPResultFormatter<DPListBulkData> {

	@Override
	public boolean hasViewPermission(String id, DPListBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType,
			boolean hasPermissionExtendedItems) {
		// Every id counts as viewable, because no permission check is made here.
		return true;
	}

	@Override
	public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPListBulkData bulkData, RFDataObjectTypeEnum type) {
		return null;
	}

	@Override
	public boolean fillRowCells(String id, RFDataRow row, DPListBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType,
			int indexInRow) {

		row.setUid(type.toTypedId(id));
		// The primaryinfo metadata names the fixedinfo cell that is added just below.
		row.putMetaData("primaryinfo", "fixedinfo");

		RFDataValue basicinfo = row.addCell("fixedinfo").addValue();
		basicinfo.setValue("uid", type.toTypedId(id));
		basicinfo.setValue("id", id);


		// An id absent from wclists still yields a row: every field gets an empty cell, and the
		// method still returns true.
		WcList wcList = bulkData.wclists.get(id);

		for (SearchField field : bulkData.fields) {
			String localfieldid = field.getSectionSpecificFieldId();
			String columnid = field.getFieldId();
			RFDataCell cell = row.addCell(columnid);

			if (wcList != null) {
				// Only db_name and db_list_columns are filled; any other field, such as a
				// description column, keeps an empty cell with no value.
				if (Objects.equals(localfieldid, "db_name")) {
					RFDataValue val = cell.addValue();
					val.setValue("value", wcList.getName());
				} else if (Objects.equals(localfieldid, "db_list_columns")) {
					RFDataValue val = cell.addValue();
					val.setValue("value", wcList.getColumnInfoXMLString());
				}
			}
		}

		return true;
	}
}
