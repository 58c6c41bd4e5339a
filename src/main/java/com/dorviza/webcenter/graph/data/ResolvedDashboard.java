/*
 * Dashboard extended with the category dashboards resolved for it; getCategories returns an empty
 * list while no categories were set, so callers need no null check.
 */
package com.dorviza.webcenter.graph.data;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.src.root.CategoryDashboard;

import java.util.Collection;
import java.util.Collections;

public class ResolvedDashboard extends Dashboard {
	
	private Collection<CategoryDashboard> categories;
	
	public Collection<CategoryDashboard> getCategories()
	{
		if (categories == null)
		{
			return Collections.emptyList();
		}
		else
		{
			return categories;
		}
	}

	public void setCategories(Collection<CategoryDashboard> categories) {
		this.categories = categories;
	}

}
