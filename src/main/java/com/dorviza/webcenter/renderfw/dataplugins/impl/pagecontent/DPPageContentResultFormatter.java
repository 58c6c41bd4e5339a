/*
 * Turns a page content search hit back into a result row. The id is split into its version id and
 * page number, and these fill the db_page_docVersion and db_page_number cells. View permission is
 * always granted, and no extended ids are reported.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.pagecontent;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.List;

class DPPageContentResultFormatter implements DPResultFormatter<Void> {
	@Override
	public boolean hasViewPermission(String id, Void bulkData, RFDataObjectTypeEnum dataTypeToFormat,
			RFDataObjectTypeEnum rootDataObjectType, boolean hasPermissionExtendedItems) {
		return true;
	}

	@Override
	public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id,
			Void bulkData, RFDataObjectTypeEnum dataTypeToFormat) {
		return null;
	}

	@Override
	public boolean fillRowCells(String id, RFDataRow row, Void bulkData, RFDataObjectTypeEnum dataTypeToFormat,
			RFDataObjectTypeEnum rootDataObjectType, int resultSize) {
		boolean rowToAdd = false;

		// Ids not in IdGenerator format produce no row: false is returned and the row is left
		// untouched.
		if (!IdGenerator.isIDFormat(id)) {
			return rowToAdd;
		} else {
			rowToAdd = true;
			// Reverses the id built by DPPageContentUtility.getID in the crawl loader.
			String docVersionId = DPPageContentUtility.getDocVersionID(id);
			int pageIndex = DPPageContentUtility.getPageIndex(id);

			row.addCell("db_page_docVersion").addValue().setValue("docversionid", docVersionId);
			// The page number is stored as a string value.
			row.addCell("db_page_number").addValue().setValue("value", "" + pageIndex);
		}
		return rowToAdd;
	}

}
