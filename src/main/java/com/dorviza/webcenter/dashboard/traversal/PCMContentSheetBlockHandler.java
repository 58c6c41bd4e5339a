/*
 * Processes a dashboard block by handing each document reference's "data" object, in array order,
 * to the searcher's search handler, then searching the block's scripts.
 */
package com.dorviza.webcenter.dashboard.traversal;

import com.dorviza.webcenter.dashboard.DashboardSearcher;
import com.dorviza.webcenter.dashboard.IDashboardSearchHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class PCMContentSheetBlockHandler implements BlockHandler {
	public static final String BLOCK_TYPE = "dashboard/blocks/wcr/PCMContentSheetBlock";
	
	@Override
	public void process(JSONObject currentBlock, String blockID, DashboardSearcher searcher) {
		IDashboardSearchHandler searchHandler = searcher.getSearchHandler();
		
		// optJSONArray gives null when the key is missing or not an array, so such blocks skip
		// straight to the script search.
		JSONArray arr = currentBlock.optJSONArray( "docRefsOrder");
		
		if( arr != null) {
			for( int i=0,len=arr.length(); i<len; i++) {
				JSONObject docRef = arr.optJSONObject( i);
				// Entries that are not objects, or lack a "data" object, are skipped silently.
				if( docRef != null) {
					JSONObject docRefData = docRef.optJSONObject("data");
					if( docRefData != null) {
						searchHandler.handlePCMDocRefData(docRefData);
					}
				}
			}
		}
		
		searcher.searchInScripts(blockID, currentBlock);
	}

}
