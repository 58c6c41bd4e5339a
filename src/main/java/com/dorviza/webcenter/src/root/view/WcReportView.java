/*
 * A serializable holder that pairs one report with a list of group permission entries; callers set
 * and read both through plain accessors, with no checks or copying.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcReportGroupPermissions;

import java.io.Serializable;
import java.util.Vector;

/**
 * A report with the groups that may run it (filled when the permissions are asked for).
 */
public class WcReportView implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts null, so getReport returns null until setReport is called.
	 */
	protected WcReport _Report = null;
	/**
	 * Starts as an empty vector rather than null. setGroupPermissions stores the caller's vector
	 * itself, so a later null makes getGroupPermissions return null.
	 */
	protected Vector<WcReportGroupPermissions> _GroupPermissions = new Vector<WcReportGroupPermissions>();

	public WcReport getReport()
	{
		return _Report;
	}

	public void setReport(WcReport report)
	{
		_Report = report;
	}

	public Vector<WcReportGroupPermissions> getGroupPermissions()
	{
		return _GroupPermissions;
	}

	public void setGroupPermissions(Vector<WcReportGroupPermissions> groupPermissions)
	{
		_GroupPermissions = groupPermissions;
	}
}
