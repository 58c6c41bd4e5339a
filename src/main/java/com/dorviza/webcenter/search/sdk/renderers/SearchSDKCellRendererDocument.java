/*
 * Writes a search field's document values into a result cell as output objects, and describes the
 * properties those objects carry. document() lists id, value, displaytxt and document_id with
 * their meanings, while render() fills them from each value's value, docversionid and document_id
 * strings.
 */
package com.dorviza.webcenter.search.sdk.renderers;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.sdk.streamwriter.FOSObjArray;
import com.dorviza.webcenter.search.sdk.streamwriter.FOSObject;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchSDKCellRendererDocument implements SearchSDKCellRenderer {

	@Override
	public List<Pair<String,String>> document(SearchField field) {
		List<Pair<String,String>> docs = new ArrayList<Pair<String, String>>();
		docs.add(new Pair<>("id", "the doc version id of the document"));
		docs.add(new Pair<>("value", "the name of the document"));
		docs.add(new Pair<>("displaytxt", "human readable value"));
		docs.add(new Pair<>("document_id", "the document id of the document"));
		return docs;
	}

	@Override
	public void render(SearchSDKRenderUtils utils, SearchField field, RFDataRow dataForRow, FOSObjArray cell) throws IOException {
		String fieldId = field.getFieldId();
		List<RFDataValue> fieldData = dataForRow.getDataCell(fieldId).getValues();
		// A null value list leaves the cell untouched.
		if (fieldData != null) {
    		for (RFDataValue entry : fieldData) {
    			String name = entry.getString("value");
    			String id = entry.getString("docversionid");
    			// Values whose docversionid fails StringUtils.checkForValue are skipped, so the
    			// cell can hold fewer objects than fieldData has entries.
    			if (StringUtils.checkForValue(id)) {
    			    FOSObject valObj = cell.addObject(); 
    			    valObj.putProperty("id", id);
    			    valObj.putProperty("value", name);
    			    // The name serves as both the value and the display text.
    			    valObj.putProperty("displaytxt", name);
    			    
    			    String documentId = entry.getString("document_id");
    			    // document_id is optional: it is left out rather than written when absent.
    			    if(StringUtils.checkForValue(documentId)) {
                        valObj.putProperty("document_id", documentId);
                    }
    			}
    		}
		}
	}

}
