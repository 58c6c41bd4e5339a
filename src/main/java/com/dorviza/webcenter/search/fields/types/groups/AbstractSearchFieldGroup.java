/*
 * Holds the state shared by field groups that build their fields on demand from the
 * SearchConfigAPI configuration. Subclasses pass the group id, api and visibility to the
 * constructor, then overwrite the protected dashboard settings, which the getters simply return.
 * Unless changed, a group shows in the dashboard gallery with priority 0, empty category strings
 * and no favorite flag.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;

/**
 * Base of the groups whose fields are made on demand from the configuration that the
 * SearchConfigAPI serves.
 */
public abstract class AbstractSearchFieldGroup implements SearchFieldGroup {

	private static final long serialVersionUID = 1L;

	protected final String groupId;
	protected final SearchConfigAPI api;
	protected final boolean visible;
	/**
	 * The roles and project status groups set this to false in their constructors.
	 */
	protected boolean visibleInDashboardGallery = true;
	/**
	 * Stays 0 unless a subclass sets it; the roles and project status groups use 9.
	 */
	protected int dashboardGalleryPriority;
	protected String fallbackCategory = "";
	protected String fallbackCategoryLabel = "";
	protected String dashboardBlockLabel = "";
	protected boolean isFavorite = false;

	protected AbstractSearchFieldGroup(String groupId, SearchConfigAPI api, boolean visible) {
		this.groupId = groupId;
		this.api = api;
		this.visible = visible;
	}

	@Override
	public String getGroupId() {
		return groupId;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public boolean isVisibleInDashboardGallery() {
		return visibleInDashboardGallery;
	}

	@Override
	public int getDashboardGalleryPriority() {
		return dashboardGalleryPriority;
	}

	@Override
	public String getDashboardBlockLabel() {
		return dashboardBlockLabel;
	}

	@Override
	public String getFallbackDashboardCategory() {
		return fallbackCategory;
	}

	@Override
	public String getFallbackDashboardCategoryLabel() {
		return fallbackCategoryLabel;
	}

	@Override
	public boolean isFavoriteDashboardBlock() {
		return isFavorite;
	}
}
