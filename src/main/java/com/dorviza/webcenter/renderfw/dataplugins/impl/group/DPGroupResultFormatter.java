/*
 * Turns each group ID in a result set into one row. It first writes a fixed info cell holding the
 * typed uid and plain ID, then adds one cell per requested field from the group held in the bulk
 * data.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.group;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.UserInGroup;

import java.util.List;

public class DPGroupResultFormatter  extends DPBaseResultFormatter<DPGroupBulkData>{

	/**
	 * Group rows are always visible, whatever the arguments.
	 */
	@Override
	public boolean hasViewPermission(String id, DPGroupBulkData bulkData, RFDataObjectTypeEnum type,
			RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems) {
		return true;
	}
	
	@Override
	public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPGroupBulkData bulkData, RFDataObjectTypeEnum type) {
	  // Groups have no extended items, so null is returned.
	  return null;
	}

	@Override
	public boolean fillRowCells(String id, RFDataRow row, DPGroupBulkData bulkData, RFDataObjectTypeEnum type,
			RFDataObjectTypeEnum rowType, int indexInRow) {
		// The fixed info cell is written before the lookup, so a row for a missing or deleted
		// group still carries its uid and ID even though the method returns false.
		row.setUid(type.toTypedId(id));
		row.putMetaData("primaryinfo", "fixedinfo");
		RFDataValue basicinfo = row.addCell("fixedinfo").addValue();
		basicinfo.setValue("uid", type.toTypedId(id));
		basicinfo.setValue("id", id);

		Group group = bulkData.groups.get(id);
		if (group == null) {
			// group was not loaded or has been deleted
			return false;
		}

		for (SearchField field : bulkData.fields) {

			String localfieldid = field.getSectionSpecificFieldId();
			String columnid = field.getFieldId();

			RFDataCell cell = row.addCell(columnid);

			// Only the name and member fields get values; any other requested field is left as an
			// empty cell.
			if (localfieldid.equals("db_name")) {
				RFDataValue val = cell.addValue();
				putGroupInColumnEntry(group, val);
			}else   	if (localfieldid.equals("db_group_member")) {
				// One value is added per member, and members are only loaded when the member field
				// is visible.
				for( UserInGroup userInGroup :group.getUserList()) {
					RFDataValue columnentry = cell.addValue();
					putUserInColumnEntry(userInGroup.getUser(),columnentry);	
				}
			}

		}

		return true;
	}
	
	

}
