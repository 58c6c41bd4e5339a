/*
 * Writes a user's company and location as one object per value, through the shared renderValues.
 */
package com.dorviza.webcenter.search.sdk.renderers;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.sdk.streamwriter.FOSObjArray;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The company and location of a user (author, owner, project manager).
 */
public class SearchSDKCellRendererCompanyLocation implements SearchSDKCellRenderer {

	/**
	 * Lists the four keys render passes, plus displaytxt; keep both in step.
	 */
	@Override
	public List<Pair<String, String>> document(SearchField field) {
		List<Pair<String, String>> docs = new ArrayList<Pair<String, String>>();
		docs.add(new Pair<>("company_id", "the company id"));
		docs.add(new Pair<>("company_name", "the name of the company"));
		docs.add(new Pair<>("location_id", "the location id"));
		docs.add(new Pair<>("location_name", "the name of the location"));
		docs.add(new Pair<>("displaytxt", "human readable value"));
		return docs;
	}

	/**
	 * displaytxt is company_name, but when that is missing it falls back to the entry's "value", a
	 * key that is never written itself. An entry with only location_id gets that key and whatever
	 * value holds, or "".
	 */
	@Override
	public void render(SearchSDKRenderUtils utils, SearchField field, RFDataRow dataForRow, FOSObjArray cell) throws IOException {
		utils.renderValues(field, dataForRow, cell, "company_name", "company_id", "company_name", "location_id", "location_name");
	}
}
