package com.dorviza.webcenter.savedsearch.visibility;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

/**
 * A rule that makes a global saved search visible to a group, or to a company (optionally only
 * one of its locations). A global saved search without rules is visible to everyone.
 */
public class SavedSearchVisibility extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The group whose members are the administrators. */
	private static final String ADMINISTRATORS_GROUP_ID = "00001_0000000001";

	protected String _SavedSearchID;
	protected String _GroupID;
	protected String _CompanyID;
	protected String _LocationID;

	public SavedSearchVisibility()
	{
	}

	public SavedSearchVisibility(String savedSearchID, String groupID, String companyID, String locationID)
	{
		_SavedSearchID = savedSearchID;
		_GroupID = groupID;
		_CompanyID = companyID;
		_LocationID = locationID;
	}

	/** The rules that show the saved search to the administrators only. */
	public static Vector<SavedSearchVisibility> createAdminOnlyVisibilityList(String savedSearchID)
	{
		Vector<SavedSearchVisibility> list = new Vector<SavedSearchVisibility>(1);
		list.add(new SavedSearchVisibility(savedSearchID, ADMINISTRATORS_GROUP_ID, null, null));
		return list;
	}

	@Override
	public void clear()
	{
		super.clear();
		_SavedSearchID = null;
		_GroupID = null;
		_CompanyID = null;
		_LocationID = null;
	}

	public String getSavedSearchID()
	{
		return _SavedSearchID;
	}

	public void setSavedSearchID(String value)
	{
		_SavedSearchID = value;
		_Modified = true;
	}

	public String getGroupID()
	{
		return _GroupID;
	}

	public void setGroupID(String value)
	{
		_GroupID = value;
		_Modified = true;
	}

	public String getCompanyID()
	{
		return _CompanyID;
	}

	public void setCompanyID(String value)
	{
		_CompanyID = value;
		_Modified = true;
	}

	public String getLocationID()
	{
		return _LocationID;
	}

	public void setLocationID(String value)
	{
		_LocationID = value;
		_Modified = true;
	}

	/**
	 * Two rules are equal when they show the same search to the same group, company and location,
	 * whatever their record ids.
	 */
	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof SavedSearchVisibility))
			return false;
		SavedSearchVisibility that = (SavedSearchVisibility) other;
		return Objects.equals(_SavedSearchID, that._SavedSearchID) && Objects.equals(_GroupID, that._GroupID)
				&& Objects.equals(_CompanyID, that._CompanyID) && Objects.equals(_LocationID, that._LocationID);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(_SavedSearchID, _GroupID, _CompanyID, _LocationID);
	}

	/**
	 * The key of a rule within its saved search: its group, company and location.
	 */
	public static String generateKey(SavedSearchVisibility visibility)
	{
		return String.format("%s|%s|%s", visibility._GroupID, visibility._CompanyID, visibility._LocationID);
	}
}
