/*
 * Saves the category-to-dashboard link rows for a dashboard or a category by diffing the incoming
 * links against the stored ones. The two entity overloads take the links from the resolved form of
 * each entity, treating an unresolved entity as having no links. They then stamp the source's
 * object ID on each new link and hand both collections to the diff handler, passing this saver in
 * as well. The boolean returned is the handler's changed flag.
 */
package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedCategory;
import com.dorviza.webcenter.graph.data.ResolvedDashboard;
import com.dorviza.webcenter.graph.saver.diff.CategoryDashboardDiff;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDashboard;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Collections;

/**
 * Class that implements CategoryDashboard table saving logic.
 */
public class CategoryDashboardSaver extends GenericDiffSaver<CategoryDashboard> {

	/**
	 * Filled by Guice field injection, so an instance built without the injector has a null
	 * handler and fails on the first save.
	 */
	@Inject CategoryDashboardDiff diffHandler;

	public boolean saveCategoryDashboards(Collection<CategoryDashboard> newCategories, Collection<CategoryDashboard> existingCategories) {
		// The result is passed back unchanged, so callers see exactly what the diff reports.
		boolean changed = diffHandler.diff(newCategories, existingCategories, this);
		return changed;
	}

	public boolean saveCategoryDashboards(Dashboard source, Dashboard existing) {
		// An empty result from castResolved yields an empty list, so every existing link is diffed
		// against nothing.
		Collection<CategoryDashboard> newCategories = EntityTypes.dashboard.castResolved(source)
				.map(ResolvedDashboard::getCategories).orElse(Collections.emptyList());
		Collection<CategoryDashboard> existingCategories = EntityTypes.dashboard.castResolved(existing)
				.map(ResolvedDashboard::getCategories).orElse(Collections.emptyList());

		// Only the new links are stamped; the existing links keep whatever dashboard ID they were
		// loaded with.
		for (CategoryDashboard categoryDashboard : newCategories) {
			categoryDashboard.setDashboardID(source.getObjectID());
		}
		return saveCategoryDashboards(newCategories, existingCategories);
	}

	public boolean saveCategoryDashboards(Category source, Category existing) {
		Collection<CategoryDashboard> newDashboards = EntityTypes.category.castResolved(source)
				.map(ResolvedCategory::getDashboards).orElse(Collections.emptyList());
		Collection<CategoryDashboard> existingDashboards = EntityTypes.category.castResolved(existing)
				.map(ResolvedCategory::getDashboards).orElse(Collections.emptyList());

		// Same stamping as the dashboard overload, but on the category side of each link.
		for (CategoryDashboard categoryDashboard : newDashboards) {
			categoryDashboard.setCategoryID(source.getObjectID());
		}
		return saveCategoryDashboards(newDashboards, existingDashboards);
	}

}
