/*
 * Carries the counts gathered for one reporting period: a start date and a scope fixed at
 * construction, plus session, failed-login, licence and user counters that a caller fills through
 * setters and reads back through getters. Every counter starts at zero and no method derives one
 * value from another, so each figure is exactly what was last set. Being Serializable, an instance
 * can be stored or sent whole, counters and truncation flag included.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Date;

/**
 * The system load of one period (an hour, a day or a week from its start): sessions, failed
 * logins, and the licences counted and used.
 */
public class SystemUserLoadInfo implements Serializable
{
	/**
	 * Fixed at 1, so streams written by an earlier build of this class stay readable as long as
	 * field changes keep Java serialization compatible; changing the number makes them unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** The length of the period. */
	public enum Scope
	{
		/**
		 * Enum values serialize by constant name, so renaming a constant makes stored instances
		 * with that scope fail to deserialize.
		 */
		HOURLY, DAILY, WEEKLY
	}

	/**
	 * Start date and scope have no setters, so they stay as the constructor set them; the Date
	 * object itself is kept as passed, not copied.
	 */
	protected Date _StartDate;
	protected Scope _Scope;
	/**
	 * Every counter defaults to 0, so a new DAILY record reports 0 sessions until setTotalSessions
	 * is called; an unset count cannot be told apart from a real zero.
	 */
	protected int _TotalSessions = 0;
	protected int _UniqueSessions = 0;
	protected int _MaxActiveConcurrentSessions = 0;
	protected int _FailedLoginsCount = 0;
	/**
	 * Nothing ties a used count to its matching total; each setter stores its value as given,
	 * negatives included.
	 */
	protected int _TotalAdminPMLics = 0;
	protected int _TotalRegularLics = 0;
	protected int _TotalProjectCreatorLics = 0;
	protected int _TotalSDKLics = 0;
	protected int _TotalNumberOfEditorLicenses = 0;
	protected int _TotalNumberOfConcurrentLicenses = 0;
	protected int _TotalNumberOfPowerLicenses = 0;
	protected int _NumberOfConcurrentLicensesUsed = 0;
	protected int _NumberOfEditorLicensesUsed = 0;
	protected int _NumberOfPowerLicensesUsed = 0;
	protected int _TotalAdminPMUsers = 0;
	protected int _TotalRegularUsers = 0;
	protected int _TotalProjectCreatorUsers = 0;
	protected int _TotalSDKSessions = 0;
	/**
	 * Stays false unless setResultsTruncated(true) is called; the class never sets it itself.
	 */
	protected boolean _ResultsTruncated = false;

	/**
	 * Either argument may be null; both are stored without checks.
	 */
	public SystemUserLoadInfo(Date startDate, Scope scope)
	{
		_StartDate = startDate;
		_Scope = scope;
	}

	public Date getStartDate()
	{
		// Returns the stored Date object itself, so changing it through this reference changes
		// this record's start date.
		return _StartDate;
	}

	public Scope getScope()
	{
		return _Scope;
	}

	public int getTotalSessions()
	{
		return _TotalSessions;
	}

	public void setTotalSessions(int value)
	{
		_TotalSessions = value;
	}

	public int getUniqueSessions()
	{
		return _UniqueSessions;
	}

	public void setUniqueSessions(int value)
	{
		_UniqueSessions = value;
	}

	public int getMaxActiveConcurrentSessions()
	{
		return _MaxActiveConcurrentSessions;
	}

	public void setMaxActiveConcurrentSessions(int value)
	{
		_MaxActiveConcurrentSessions = value;
	}

	public int getFailedLoginsCount()
	{
		return _FailedLoginsCount;
	}

	public void setFailedLoginsCount(int value)
	{
		_FailedLoginsCount = value;
	}

	public int getTotalAdminPMLics()
	{
		return _TotalAdminPMLics;
	}

	public void setTotalAdminPMLics(int value)
	{
		_TotalAdminPMLics = value;
	}

	public int getTotalRegularLics()
	{
		return _TotalRegularLics;
	}

	public void setTotalRegularLics(int value)
	{
		_TotalRegularLics = value;
	}

	public int getTotalProjectCreatorLics()
	{
		return _TotalProjectCreatorLics;
	}

	public void setTotalProjectCreatorLics(int value)
	{
		_TotalProjectCreatorLics = value;
	}

	public int getTotalSDKLics()
	{
		return _TotalSDKLics;
	}

	public void setTotalSDKLics(int value)
	{
		_TotalSDKLics = value;
	}

	public int getTotalNumberOfEditorLicenses()
	{
		return _TotalNumberOfEditorLicenses;
	}

	public void setTotalNumberOfEditorLicenses(int value)
	{
		_TotalNumberOfEditorLicenses = value;
	}

	public int getTotalNumberOfConcurrentLicenses()
	{
		return _TotalNumberOfConcurrentLicenses;
	}

	public void setTotalNumberOfConcurrentLicenses(int value)
	{
		_TotalNumberOfConcurrentLicenses = value;
	}

	public int getTotalNumberOfPowerLicenses()
	{
		return _TotalNumberOfPowerLicenses;
	}

	public void setTotalNumberOfPowerLicenses(int value)
	{
		_TotalNumberOfPowerLicenses = value;
	}

	public int getNumberOfConcurrentLicensesUsed()
	{
		return _NumberOfConcurrentLicensesUsed;
	}

	public void setNumberOfConcurrentLicensesUsed(int value)
	{
		_NumberOfConcurrentLicensesUsed = value;
	}

	public int getNumberOfEditorLicensesUsed()
	{
		return _NumberOfEditorLicensesUsed;
	}

	public void setNumberOfEditorLicensesUsed(int value)
	{
		_NumberOfEditorLicensesUsed = value;
	}

	public int getNumberOfPowerLicensesUsed()
	{
		return _NumberOfPowerLicensesUsed;
	}

	public void setNumberOfPowerLicensesUsed(int value)
	{
		_NumberOfPowerLicensesUsed = value;
	}

	public int getTotalAdminPMUsers()
	{
		return _TotalAdminPMUsers;
	}

	public void setTotalAdminPMUsers(int value)
	{
		_TotalAdminPMUsers = value;
	}

	public int getTotalRegularUsers()
	{
		return _TotalRegularUsers;
	}

	public void setTotalRegularUsers(int value)
	{
		_TotalRegularUsers = value;
	}

	public int getTotalProjectCreatorUsers()
	{
		return _TotalProjectCreatorUsers;
	}

	public void setTotalProjectCreatorUsers(int value)
	{
		_TotalProjectCreatorUsers = value;
	}

	public int getTotalSDKSessions()
	{
		return _TotalSDKSessions;
	}

	public void setTotalSDKSessions(int value)
	{
		_TotalSDKSessions = value;
	}

	public boolean isResultsTruncated()
	{
		return _ResultsTruncated;
	}

	public void setResultsTruncated(boolean value)
	{
		_ResultsTruncated = value;
	}
}
