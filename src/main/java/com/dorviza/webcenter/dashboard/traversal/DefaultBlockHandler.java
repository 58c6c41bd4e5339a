/*
 * Passes one dashboard block to each search step of the given DashboardSearcher in a fixed order,
 * from saved searches through to scripts.
 */
package com.dorviza.webcenter.dashboard.traversal;

import com.dorviza.webcenter.dashboard.DashboardSearcher;

import org.json.JSONObject;

public class DefaultBlockHandler implements BlockHandler {

    @Override
    public void process(JSONObject currentBlock, String blockID, DashboardSearcher searcher) {
        // Each step gets the same block id and JSON object, and the handler keeps no state between
        // calls.
        searcher.searchSavedSearchInBlock(blockID, currentBlock);
        searcher.searchApprovalDashboardInBlock(blockID, currentBlock);
        searcher.searchTaskDashboardInBlock(blockID, currentBlock);
        searcher.searchDashboardInBlock(blockID, currentBlock);
        searcher.searchTemplateInBlock(blockID, currentBlock);
        searcher.searchDocumentInBlock(blockID, currentBlock);
        searcher.searchIconInBlock(blockID, currentBlock);
        searcher.searchTaskTypeInBlock(blockID, currentBlock);
        searcher.searchInScripts(blockID, currentBlock);
    }
}
