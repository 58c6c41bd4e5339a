/*
 * Gives dashboard savers a default createEmpty that builds a dashboard named after the reference
 * key, with an empty configuration.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.graph.EntityReference;

import java.util.Optional;

/**
 * Interface to create and save dashboards
 */
public interface IDashboardSaver extends IEntitySaver<Dashboard> {

	default Dashboard createEmpty(EntityReference ref, Optional<Dashboard> sourceData) {
		Dashboard dashboard = new Dashboard();
		dashboard.setName(ref.getKey());
		// The configuration is stored in its string form.
		dashboard.setConfiguration(Dashboard.getEmptyDashboardConfiguration().toString());
		return dashboard;
	}
}
