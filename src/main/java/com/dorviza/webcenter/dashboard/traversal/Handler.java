/*
 * Contract for processing one dashboard JSON block with the dashboard search handler.
 */
package com.dorviza.webcenter.dashboard.traversal;

import com.dorviza.webcenter.dashboard.IDashboardSearchHandler;

import org.json.JSONObject;

public interface Handler {
  void process(JSONObject block, IDashboardSearchHandler dashboardSearchHandler);
}
