/*
 * Result formatter for discussion threads that denies view permission, reports no extended ids and
 * fills no row cells. This class therefore never formats a thread into a result row.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.discussionthread;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.List;

class DPDiscussionThreadResultFormatter extends DPBaseResultFormatter<DPDiscussionThreadBulkData> {

	/**
	 * Returns false for every id, type and bulk data, even when extended-item permission is
	 * granted.
	 */
	@Override
	public boolean hasViewPermission(String id, DPDiscussionThreadBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems) {
		return false;
	}

	@Override
	public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPDiscussionThreadBulkData bulkData, RFDataObjectTypeEnum type) {
		// Returns null, not an empty list, for every id.
		return null;
	}

	@Override
	public boolean fillRowCells(String id, RFDataRow row, DPDiscussionThreadBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, int indexInRow) {
		return false;
	}
}
