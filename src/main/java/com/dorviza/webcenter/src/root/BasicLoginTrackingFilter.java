package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Date;

/**
 * Which login tracking data to report: the time range and the length of its periods.
 */
public class BasicLoginTrackingFilter implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected Date _StartDate;
	protected Date _EndDate;
	protected SystemUserLoadInfo.Scope _Scope = SystemUserLoadInfo.Scope.DAILY;
	protected boolean _DoTruncate = false;

	public Date getStartDate()
	{
		return _StartDate;
	}

	public void setStartDate(Date startDate)
	{
		_StartDate = startDate;
	}

	public Date getEndDate()
	{
		return _EndDate;
	}

	public void setEndDate(Date endDate)
	{
		_EndDate = endDate;
	}

	public SystemUserLoadInfo.Scope getScope()
	{
		return _Scope;
	}

	public void setScope(SystemUserLoadInfo.Scope scope)
	{
		_Scope = scope;
	}

	/** True when a result with more rows than asked for is cut off rather than refused. */
	public boolean doTruncate()
	{
		return _DoTruncate;
	}

	public void setDoTruncate(boolean doTruncate)
	{
		_DoTruncate = doTruncate;
	}
}
