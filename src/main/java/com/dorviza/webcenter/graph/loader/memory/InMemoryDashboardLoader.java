/*
 * Keeps dashboards in the in-memory store through InMemorySaver, filing them under the DASHBOARD
 * type and saving them by copying the source into the stored target.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.loader.IDashboardLoader;
import com.dorviza.webcenter.graph.saver.IDashboardSaver;
import com.dorviza.webcenter.src.root.CategoryDashboard;

import java.util.Collection;

public class InMemoryDashboardLoader extends InMemorySaver<Dashboard> implements IDashboardLoader, IDashboardSaver {

	@Override
	protected EntityType getType() {
		return EntityType.DASHBOARD;
	}

	@Override
	protected void copy(Dashboard source, Dashboard target) {
		target.copy(source);
	}

	@Override
	public Collection<CategoryDashboard> loadCategories(Dashboard dashboard) {
		// Categories come from the dashboard object itself after it is cast to its resolved form;
		// the graph is not consulted.
		return EntityTypes.dashboard.safeCastResolved(dashboard).getCategories();
	}
}
