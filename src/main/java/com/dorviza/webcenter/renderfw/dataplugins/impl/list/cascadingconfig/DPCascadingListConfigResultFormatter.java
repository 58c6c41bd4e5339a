/*
 * Turns one cascading list config and its parent list into a result row. A row is built only when
 * both objects were loaded. The fixedinfo cell then carries the ids, and each requested field gets
 * a cell with one value, taken from the config or from the parent list.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.list.cascadingconfig;

import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.WcList;

import java.util.List;
import java.util.Objects;

public class DPCascadingListConfigResultFormatter extends DPBaseResultFormatter<DPCascadingListConfigBulkData> {

	@Override
	public boolean fillRowCells(String id, RFDataRow row, DPCascadingListConfigBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType,
			int indexInRow) {

		CascadingListConfig listConfig = bulkData.cascadingListConfigs.get(id);
		// The method returns false before touching the row, so a config that was not loaded, or
		// whose parent list is missing, produces no filled row.
		if (listConfig == null) {
			return false;
		}

		WcList parentWcList = bulkData.parentWCLists.get(listConfig.getListID());
		if (parentWcList == null) {
			return false;
		}

		row.setUid(type.toTypedId(id));

		row.putMetaData("primaryinfo", "fixedinfo");

		RFDataValue basicinfo = row.addCell("fixedinfo").addValue();
		basicinfo.setValue("uid", type.toTypedId(id));
		basicinfo.setValue("id", id);

		for (SearchField field : bulkData.fields) {
			String localfieldid = field.getSectionSpecificFieldId();
			String columnid = field.getFieldId();
			RFDataCell cell = row.addCell(columnid);
			// Unlike the plain list formatter, a value is added for every field, so an unmatched
			// field still gets an empty value object.
			RFDataValue val = cell.addValue();
			if (Objects.equals(localfieldid, "db_name")) {
				val.setValue("value", listConfig.getName());
				val.setValue("id", id);
			} else if (Objects.equals(localfieldid, "db_description")) {
				val.setValue("value", listConfig.getDescription());
			} else if (Objects.equals(localfieldid, "db_modDate")) {
				putDateInColumnEntry(listConfig.getModTimeStamp(), val);
			} else if (Objects.equals(localfieldid, "db_list_name")) {
				// A config whose getListID is L1 finds the list stored under L1 and shows that
				// list's name together with its object id.
				val.setValue("value", parentWcList.getName());
				val.setValue("id", parentWcList.getObjectID());
			}
		}
		return true;
	}

	@Override
	public boolean hasViewPermission(String id, DPCascadingListConfigBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType,
			boolean hasPermissionExtendedItems) {
		return true;
	}

	@Override
	public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPCascadingListConfigBulkData bulkData, RFDataObjectTypeEnum type) {
		return null;
	}

}
