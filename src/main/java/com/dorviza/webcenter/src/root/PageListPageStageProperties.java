/*
 * Holds per-page stage properties: an approval info ID, a page ID, an approval status ID, a
 * current-stage flag and an approval cycle that starts at -1. clear() restores the same defaults
 * as the field initializers. Every setter sets _Modified only on a real change. The string setters
 * accept null to clear a value and compare case-insensitively, so a value that differs only in
 * letter case is not stored.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

public class PageListPageStageProperties extends BaseObject implements Serializable 
{
	protected String _DVAI_ID = "";
	
	protected String _Page_ID = "";
	
	protected String _AppStatus_ID = "00001_0000000002";
	
	protected boolean _isCurrentStage = false;
	
	protected short _AppCycle = -1;
	
	@Override
	public void clear()
	{
		super.clear();
		
		_DVAI_ID = "";
		_Page_ID = "";
		_AppStatus_ID = "00001_0000000002";
		_isCurrentStage = false;
		_AppCycle = -1;
	}
	
	public String getDocVersionApprovalInfoID()
	{
		return _DVAI_ID;
	}

	public String getPageID()
	{
		return _Page_ID;
	}
	
	public String getAppStatusID()
	{
		return _AppStatus_ID;
	}
	
	public boolean isCurrent()
	{
		return _isCurrentStage;
	}
	
	public short getApprovalCycle()
	{
		return _AppCycle;
	}
	
	public void setIsCurrent(boolean value)
	{
		if (_isCurrentStage != value)
		{
			_isCurrentStage = value;
			_Modified = true;
		}
	}
	
	public void setAppCycle(short value)
	{
		if (_AppCycle != value)
		{
			_AppCycle = value;
			_Modified = true;
		}
	}
	
	public void setDocVersionAppInfoID(String value)
	{
		if (null == value)
		{
			if ( null == _DVAI_ID )
			{
				return;
			}
			_DVAI_ID = null;
			_Modified = true;
			return;
		}
		// equalsIgnoreCase also returns false when the current value is null, so a non-null value
		// always replaces a null one.
		if (value.equalsIgnoreCase(_DVAI_ID)) return;
		_DVAI_ID = value;
		_Modified = true;
	}
	
	public void setPageID(String value)
	{
		if (null == value)
		{
			if ( null == _Page_ID )
			{
				return;
			}
			_Page_ID = null;
			_Modified = true;
			return;
		}
		if (value.equalsIgnoreCase(_Page_ID)) return;
		_Page_ID = value;
		_Modified = true;
	}
	
	public void setAppStatusID(String value)
	{
		if (null == value)
		{
			if ( null == _AppStatus_ID )
			{
				return;
			}
			_AppStatus_ID = null;
			_Modified = true;
			return;
		}
		if (value.equalsIgnoreCase(_AppStatus_ID)) return;
		_AppStatus_ID = value;
		_Modified = true;
	}
}
