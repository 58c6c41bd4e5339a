/*
 * Adds to the generic dashboard entity loader a lookup of the category entries attached to one
 * dashboard.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.src.root.CategoryDashboard;

import java.util.Collection;

public interface IDashboardLoader extends IEntityLoader<Dashboard> {

	Collection<CategoryDashboard> loadCategories(Dashboard dashboard);
}
