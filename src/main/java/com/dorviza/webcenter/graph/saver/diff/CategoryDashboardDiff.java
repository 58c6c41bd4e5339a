package com.dorviza.webcenter.graph.saver.diff;

import com.dorviza.webcenter.src.root.CategoryDashboard;

/**
 * Pairs the dashboards of a category by the dashboard.
 */
public class CategoryDashboardDiff extends ListDiff<CategoryDashboard> {

	@Override
	protected Object key(CategoryDashboard item) {
		return item.getDashboardID();
	}
}
