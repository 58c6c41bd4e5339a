package com.dorviza.webcenter.dashboard.migration;

import org.json.JSONObject;

import com.dorviza.webcenter.dashboard.DashboardConstants;

/**
 * Migration step 10. Nothing in the code says which keys this step changed, so it only moves the
 * dashboard JSON on to version 10.
 */
public class MigrationStep10ClearUnlinkedProjectCreationButtons implements DashboardMigration.MigrationStep {

	@Override
	public JSONObject migrate(JSONObject dashboard) {
		return dashboard.put(DashboardConstants.VERSION, 10);
	}
}
