/*
 * Writes each element type as an object with value and displaytxt, through the shared
 * renderValues.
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
 * The element type of a text content statement.
 */
public class SearchSDKCellRendererTextContentElementType implements SearchSDKCellRenderer {

	/**
	 * Lists the key render passes, plus displaytxt; keep both in step.
	 */
	@Override
	public List<Pair<String, String>> document(SearchField field) {
		List<Pair<String, String>> docs = new ArrayList<Pair<String, String>>();
		docs.add(new Pair<>("value", "the element type"));
		docs.add(new Pair<>("displaytxt", "human readable value"));
		return docs;
	}

	/**
	 * An entry without "value" yields no object; otherwise displaytxt repeats it.
	 */
	@Override
	public void render(SearchSDKRenderUtils utils, SearchField field, RFDataRow dataForRow, FOSObjArray cell) throws IOException {
		utils.renderValues(field, dataForRow, cell, "value", "value");
	}
}
