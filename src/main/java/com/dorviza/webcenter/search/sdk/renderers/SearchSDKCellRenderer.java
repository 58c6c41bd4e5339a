package com.dorviza.webcenter.search.sdk.renderers;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.sdk.streamwriter.FOSObjArray;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.IOException;
import java.util.List;

/**
 * Writes the values of one cell of a search result row into a Search SDK answer (one object per
 * value), as the field's SDK render type asks.
 */
public interface SearchSDKCellRenderer {

	/** The keys render puts on each value object, with what they hold. */
	List<Pair<String, String>> document(SearchField field);

	void render(SearchSDKRenderUtils utils, SearchField field, RFDataRow dataForRow, FOSObjArray cell) throws IOException;
}
