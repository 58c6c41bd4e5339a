package com.dorviza.webcenter.savedsearch.visibility;

/**
 * A visibility rule with the names of its group, company and location, as they are shown and
 * exported.
 */
public class SavedSearchVisibilityView extends SavedSearchVisibility
{
	private static final long serialVersionUID = 1L;

	protected String _GroupName;
	protected String _CompanyName;
	protected String _LocationName;

	public String getGroupName()
	{
		return _GroupName;
	}

	public void setGroupName(String value)
	{
		_GroupName = value;
	}

	public String getCompanyName()
	{
		return _CompanyName;
	}

	public void setCompanyName(String value)
	{
		_CompanyName = value;
	}

	public String getLocationName()
	{
		return _LocationName;
	}

	public void setLocationName(String value)
	{
		_LocationName = value;
	}
}
