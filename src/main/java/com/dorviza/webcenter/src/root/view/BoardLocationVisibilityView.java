package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.BoardLocationVisibility;

/**
 * That a board is visible by default at a location, with the board's code and description and
 * the location's and its company's names (a row of board_location_def_visQ).
 */
public class BoardLocationVisibilityView extends BoardLocationVisibility
{
	private static final long serialVersionUID = 1L;

	protected String _BoardCode = "";
	protected String _BoardDescription = "";
	protected String _LocationName = "";
	protected String _CompanyID = "";
	protected String _CompanyName = "";

	public String getBoardCode()
	{
		return _BoardCode;
	}

	public void setBoardCode(String boardCode)
	{
		_BoardCode = boardCode;
	}

	public String getBoardDescription()
	{
		return _BoardDescription;
	}

	public void setBoardDescription(String boardDescription)
	{
		_BoardDescription = boardDescription;
	}

	public String getLocationName()
	{
		return _LocationName;
	}

	public void setLocationName(String locationName)
	{
		_LocationName = locationName;
	}

	public String getCompanyID()
	{
		return _CompanyID;
	}

	public void setCompanyID(String companyID)
	{
		_CompanyID = companyID;
	}

	public String getCompanyName()
	{
		return _CompanyName;
	}

	public void setCompanyName(String companyName)
	{
		_CompanyName = companyName;
	}
}
