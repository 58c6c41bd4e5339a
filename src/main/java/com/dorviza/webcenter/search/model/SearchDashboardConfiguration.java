package com.dorviza.webcenter.search.model;

import com.dorviza.webcenter.dashboard.DashboardConfiguration;

import java.io.Serializable;

/**
 * The dashboard a search shows its results in. A search without one has a null dashboard.
 */
public class SearchDashboardConfiguration implements Serializable
{
	private static final long serialVersionUID = 1L;

	private DashboardConfiguration dashboard;

	public DashboardConfiguration getDashboard()
	{
		return dashboard;
	}

	public void setDashboard(DashboardConfiguration dashboard)
	{
		this.dashboard = dashboard;
	}

	public boolean hasDashboard()
	{
		return dashboard != null;
	}
}
