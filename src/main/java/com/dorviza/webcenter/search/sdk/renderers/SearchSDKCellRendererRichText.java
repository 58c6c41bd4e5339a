/*
 * Renders its own values rather than calling renderValues, because displaytxt has to be derived
 * from the HTML instead of copied from a key.
 */
package com.dorviza.webcenter.search.sdk.renderers;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.sdk.streamwriter.FOSObjArray;
import com.dorviza.webcenter.search.sdk.streamwriter.FOSObject;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * A formatted text: the value as written (HTML), its plain text as displaytxt.
 */
public class SearchSDKCellRendererRichText implements SearchSDKCellRenderer {

	/**
	 * Lists the keys render writes; keep both in step.
	 */
	@Override
	public List<Pair<String, String>> document(SearchField field) {
		List<Pair<String, String>> docs = new ArrayList<Pair<String, String>>();
		docs.add(new Pair<>("value", "the text with its formatting (HTML)"));
		docs.add(new Pair<>("displaytxt", "human readable value"));
		return docs;
	}

	/**
	 * Entries without "value" are skipped. Jsoup's text() drops the tags and collapses whitespace,
	 * so "<p>Hello <b>world</b></p>" gives displaytxt "Hello world" while value keeps the markup.
	 */
	@Override
	public void render(SearchSDKRenderUtils utils, SearchField field, RFDataRow dataForRow, FOSObjArray cell) throws IOException {
		List<RFDataValue> values = dataForRow.getDataCell(field.getFieldId()).getValues();
		if (values == null) {
			return;
		}
		for (RFDataValue entry : values) {
			String value = entry.getString("value");
			if (value != null) {
				FOSObject valObj = cell.addObject();
				valObj.putProperty("value", value);
				valObj.putProperty("displaytxt", Jsoup.parse(value).text());
			}
		}
	}
}
