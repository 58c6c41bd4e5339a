/*
 * Turns an RFDataRow into an org.json object for sending, cell by cell through the private
 * overload, with each value written by RFDataValue.toJSON, which leaves out function values not
 * yet resolved.
 */
package com.dorviza.webcenter.search.model.dataobjects;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dorviza.webcenter.search.SearchConstants;

public class RFDataRowUtils {

	/**
	 * The shape is {"uid":..., "uidlinks":{kind:uid}, "meta":{...}, cellid:{"values":[...],
	 * "meta":{...}}, ...}, so a cell is read as row[fieldId]. Empty uid links and metadata are
	 * left out.
	 */
	public static JSONObject toJSON(RFDataRow row) {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, RFDataCell> entry : row.getDataCells().entrySet()) {
			// Cells go in first, so the uid, uid link and metadata keys put below replace any cell
			// whose id is the same key.
			json.put(entry.getKey(), toJSON(entry.getValue()));
		}
		if (row.getUid() != null) {
			json.put(SearchResultsTableConstants.RF_ROW_UID, row.getUid());
		}
		if (!row.getUidLinks().isEmpty()) {
			json.put(SearchConstants.UIDLINKS, new JSONObject(row.getUidLinks()));
		}
		if (!row.getMetaData().isEmpty()) {
			json.put(SearchResultsTableConstants.RF_CELL_METADATA, new JSONObject(row.getMetaData()));
		}
		return json;
	}

	private static JSONObject toJSON(RFDataCell cell) {
		JSONObject json = new JSONObject();
		JSONArray values = new JSONArray();
		for (RFDataValue value : cell.getValues()) {
			values.put(value.toJSON());
		}
		// The values array is always written, and is empty for a cell with no values, while empty
		// cell metadata is left out.
		json.put(SearchResultsTableConstants.RF_CELL_VALUES, values);
		JSONObject meta = cell.getMetaData().toJSON();
		if (!meta.isEmpty()) {
			json.put(SearchResultsTableConstants.RF_CELL_METADATA, meta);
		}
		return json;
	}
}
