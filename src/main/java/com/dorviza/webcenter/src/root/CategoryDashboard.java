package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.graph.data.CategoryDashboardType;

/**
 * The link of a dashboard to an attribute category, and how the dashboard is used there.
 */
public class CategoryDashboard extends BaseObject
{
	private String _categoryID = null;
	private String _dashboardID = null;
	private CategoryDashboardType _type = null;

	public String getCategoryID()
	{
		return _categoryID;
	}

	public void setCategoryID(String categoryID)
	{
		_categoryID = categoryID;
		_Modified = true;
	}

	public String getDashboardID()
	{
		return _dashboardID;
	}

	public void setDashboardID(String dashboardID)
	{
		_dashboardID = dashboardID;
		_Modified = true;
	}

	public CategoryDashboardType getType()
	{
		return _type;
	}

	public void setType(CategoryDashboardType type)
	{
		_type = type;
		_Modified = true;
	}

	/**
	 * Refuses a link without category, dashboard or type; new input must not carry an ID yet.
	 */
	public void validateAsInput(boolean isNew)
	{
		if (null == _categoryID || _categoryID.isEmpty())
			throw new IllegalArgumentException("Category ID is missing");
		if (null == _dashboardID || _dashboardID.isEmpty())
			throw new IllegalArgumentException("Dashboard ID is missing");
		if (null == _type)
			throw new IllegalArgumentException("Type is missing");
		if (isNew && null != _ObjectId && !_ObjectId.isEmpty())
			throw new IllegalArgumentException("A new link cannot have an ID");
	}

	/**
	 * The key that matches the same link in two dashboards: category and type.
	 */
	public static String generateMemberKeyForDashboard(CategoryDashboard categoryDashboard)
	{
		return categoryDashboard.getCategoryID() + ":" + categoryDashboard.getType();
	}
}
