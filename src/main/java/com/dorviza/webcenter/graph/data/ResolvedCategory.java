package com.dorviza.webcenter.graph.data;

import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDashboard;

import java.util.Collection;
import java.util.Collections;

/**
 * A category with the dashboards it owns.
 */
public class ResolvedCategory extends Category {

	private Collection<CategoryDashboard> dashboards;

	/**
	 * Never returns null. An empty list is returned when dashboards were never set.
	 */
	public Collection<CategoryDashboard> getDashboards() {
		return dashboards == null ? Collections.emptyList() : dashboards;
	}

	public void setDashboards(Collection<CategoryDashboard> dashboards) {
		this.dashboards = dashboards;
	}
}
