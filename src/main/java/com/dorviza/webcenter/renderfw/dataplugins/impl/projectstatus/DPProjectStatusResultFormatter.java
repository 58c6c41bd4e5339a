/*
 * Builds one search result row per project status. Each row gets a fixed info cell, plus one cell
 * for each requested field, filled from the status in the bulk data. No permission filtering
 * happens here, and no extended ids are produced.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.projectstatus;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueTranslated;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.CustomProjectStatus;

import java.util.List;

/**
 * BulkData := DPProjectStatusBulkData
 * 
 */
public class DPProjectStatusResultFormatter extends
		DPBaseResultFormatter<DPProjectStatusBulkData> {

	/**
	 * Every project status is visible, whatever its id or the bulk data.
	 */
	@Override
	public boolean hasViewPermission(String id,
			DPProjectStatusBulkData bulkData, RFDataObjectTypeEnum type,
			RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems) {
		return true;
	}

	@Override
	public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(
			String session, DPProjectStatusBulkData bulkData,
			RFDataObjectTypeEnum type) {
		// Returns null, not an empty list, so project statuses add no extended items.
		return null;
	}

	@Override
	public boolean fillRowCells(String id, RFDataRow row,
			DPProjectStatusBulkData bulkData, RFDataObjectTypeEnum type,
			RFDataObjectTypeEnum rowType, int indexInRow) {

		// The row's metadata "primaryinfo" names the "fixedinfo" cell. That cell holds both the
		// typed uid and the raw id.
		row.setUid(type.toTypedId(id));
		row.putMetaData("primaryinfo", "fixedinfo");

		RFDataValue basicinfo = row.addCell("fixedinfo").addValue();
		basicinfo.setValue("uid", type.toTypedId(id));
		basicinfo.setValue("id", id);
		CustomProjectStatus status = bulkData.projectStatuses.get(id);
		for (SearchField field : bulkData.fields) {
			// If the status was not loaded, no field cells are added, yet the method still returns
			// true. The row then carries only fixedinfo.
			if (status != null) {
				String columnid = field.getFieldId();
				RFDataCell cell = row.addCell(columnid);
				RFDataValue columnentry = cell.addValue();
				String localfieldid = field.getSectionSpecificFieldId();

				// Fields are matched on the section-specific id, while the cell is keyed by the
				// full field id. A field id that matches no branch still gets a cell with one
				// empty value.
				if (localfieldid.equals("db_name")) {

					columnentry.setValue("value", status.getStatusName());
					columnentry.setFunctionValue("translation",
							FunctionValueTranslated.translate(
									status.getTranslationTag(),
									status.getStatusName()));

					columnentry.setValue("id", id);
					columnentry.setValue("status_name", status.getStatusName());

			
					columnentry.setValue("icon_url", status.getIconURL());
					columnentry.setValue("color_rgb", status.getColorRGB());
				} else {

					if (localfieldid.equals("db_projstatus_type")) {

						// The status type is looked up in two static maps, one for the stored key
						// and one for the label tag that is translated. A type missing from either
						// map gives null.
						String key = CustomProjectStatus.statusTypesK
								.get(status.getProjectStatusType());
						String labeltag = CustomProjectStatus.statusTypesM
								.get(status.getProjectStatusType());
						columnentry.setValue("value", key);
						columnentry.setFunctionValue("translation",
								FunctionValueTranslated.translate(labeltag));

					} else if (localfieldid.equals("db_color")) {

						columnentry.setValue("value", status.getColorRGB());

					} else if (localfieldid.equals("db_deleted")) {

						// The deleted flag is written as the string "1" or "0".
						columnentry.setValue("value",
								status.isDeleted() ? "1" : "0");

					} else if (localfieldid.equals("db_displayorder")) {

						columnentry.setValue("value", "" +
								status.getDisplayOrder());

					}
				}
			}
		}
		return true;
	}

}
