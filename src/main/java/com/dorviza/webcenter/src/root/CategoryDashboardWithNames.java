package com.dorviza.webcenter.src.root;

/**
 * A category/dashboard link with the names of both, as the joined query reads it.
 */
public class CategoryDashboardWithNames extends CategoryDashboard
{
	private String _categoryName = null;
	private String _dashboardName = null;

	public String getCategoryName()
	{
		return _categoryName;
	}

	public void setCategoryName(String categoryName)
	{
		_categoryName = categoryName;
		_Modified = true;
	}

	public String getDashboardName()
	{
		return _dashboardName;
	}

	public void setDashboardName(String dashboardName)
	{
		_dashboardName = dashboardName;
		_Modified = true;
	}
}
