/*
 * Hands out one loader per configuration type. Each loader is created on first request through
 * Guava's Suppliers.memoize and then reused. Because every loader keeps its own ID cache, callers
 * that use the same resolver share loaded objects, while two resolvers load and cache
 * independently. The loaders do not depend on each other; the resolver only groups them.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.migration.compare.resolver.AccessorLoader;
import com.dorviza.webcenter.migration.compare.resolver.CategoryLoader;
import com.dorviza.webcenter.migration.compare.resolver.DashboardLoader;
import com.dorviza.webcenter.migration.compare.resolver.ListLoader;
import com.dorviza.webcenter.migration.compare.resolver.SavedSearchLoader;
import com.dorviza.webcenter.migration.compare.resolver.TaskTypeLoader;
import com.dorviza.webcenter.migration.compare.resolver.UserLoader;
import com.dorviza.webcenter.migration.compare.resolver.ViewerWorkspaceLoader;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public class ConfigResolver {
	/**
	 * Suppliers.memoize runs the constructor at most once, on the first get(), and returns that
	 * same instance afterwards, even when the first calls happen concurrently.
	 */
	private final Supplier<CategoryLoader> categoryResolver = Suppliers.memoize(() -> new CategoryLoader());
	private final Supplier<ListLoader> listLoader = Suppliers.memoize(() -> new ListLoader());
	private final Supplier<UserLoader> userLoader = Suppliers.memoize(() -> new UserLoader());
	private final Supplier<ViewerWorkspaceLoader> workspaceLoader = Suppliers.memoize(() -> new ViewerWorkspaceLoader());
	private final Supplier<TaskTypeLoader> tasktypeLoader = Suppliers.memoize(() -> new TaskTypeLoader());
	private final Supplier<DashboardLoader> dashboardLoader = Suppliers.memoize(() -> new DashboardLoader());
	private final Supplier<SavedSearchLoader> savedSearchLoader = Suppliers.memoize(() -> new SavedSearchLoader());
	private final Supplier<AccessorLoader> accessorLoader = Suppliers.memoize(() -> new AccessorLoader());

	/**
	 * Each getter returns the same loader on every call, so objects cached by that loader stay
	 * shared between callers.
	 */
	public CategoryLoader getCategoryLoader() {
		return categoryResolver.get();
	}

	public ListLoader getListLoader() {
		return listLoader.get();
	}

	public UserLoader getUserLoader() {
		return userLoader.get();
	}

	public ViewerWorkspaceLoader getViewerWorkspaceLoader() {
		return workspaceLoader.get();
	}

	public TaskTypeLoader getTaskTypeLoader() {
		return tasktypeLoader.get();
	}

	public DashboardLoader getDashboardLoader() {
		return dashboardLoader.get();
	}

	public SavedSearchLoader getSavedSearchLoader() {
		return savedSearchLoader.get();
	}

	public AccessorLoader getAccessorLoader() {
		return accessorLoader.get();
	}

}
