package com.dorviza.webcenter.dashboard.traversal;

import com.dorviza.webcenter.dashboard.DashboardSearcher;

import org.json.JSONObject;

/**
 * Searches one dashboard block for its dependencies, through the searcher's methods.
 */
public interface BlockHandler {
    void process(JSONObject currentBlock, String blockID, DashboardSearcher searcher);
}
