/*
 * Holds the criteria for listing sessions or failed logins, set through plain getters and setters
 * that store each value as given, with no checks or conversion. It extends
 * BasicLoginTrackingFilter, whose shown part is only its name, and adds the method and cause
 * kinds, the sign-on ID, a user query, company, location, two exclusion flags, one sort order for
 * each list and paging. Unset text and kind fields stay null, the flags false, both orders newest
 * login first, and paging at page 1 of 50.
 */
package com.dorviza.webcenter.src.root;

/**
 * Which sessions or failed logins to list: the time range with the login, logout and failure
 * kinds, the sign-on ID, a user name query, company and location, the records to leave out, the
 * order and the page.
 */
public class AdvancedLoginTrackingFilter extends BasicLoginTrackingFilter
{
	private static final long serialVersionUID = 1L;

	/** The orders of the session list. */
	public enum STOrdering
	{
		USER_ASC, USER_DESC, SSOI_ASC, SSOI_DESC, IP_ADDRESS_ASC, IP_ADDRESS_DESC, LOGIN_METHOD_ASC,
		LOGIN_METHOD_DESC, LOGOUT_METHOD_ASC, LOGOUT_METHOD_DESC, LOGIN_TIME_ASC, LOGIN_TIME_DESC,
		LOGOUT_TIME_ASC, LOGOUT_TIME_DESC
	}

	/** The orders of the failed login list. */
	public enum FLOrdering
	{
		USER_ASC, USER_DESC, SSOI_ASC, SSOI_DESC, LOGIN_METHOD_ASC, LOGIN_METHOD_DESC, LOGIN_FAIL_CAUSE_ASC,
		LOGIN_FAIL_CAUSE_DESC, LOGIN_TIME_ASC, LOGIN_TIME_DESC
	}

	/**
	 * The login, logout and failure kinds start null, as do the four text fields below, until a
	 * setter is called.
	 */
	protected LoginMethod.LoginBy _LoginMethod = null;
	protected LoginMethod.LogoutBy _LogoutMethod = null;
	protected LoginMethod.LoginFailBy _LoginFailCause = null;
	protected String _SsoiId = null;
	protected String _UserQuery = null;
	protected String _CompanyId = null;
	protected String _LocationId = null;
	protected boolean _IgnoreSystemUsers = false;
	protected boolean _IgnoreAnonymousRecords = false;
	/**
	 * Only one of the two orders fits a given list: _STOrdering for sessions and _FLOrdering for
	 * failed logins, so both are kept and each defaults to the newest login time first.
	 */
	protected STOrdering _STOrdering = STOrdering.LOGIN_TIME_DESC;
	protected FLOrdering _FLOrdering = FLOrdering.LOGIN_TIME_DESC;
	/**
	 * With these defaults the first 50 records are covered; page 3 at size 50 would cover records
	 * 101 to 150.
	 */
	protected int _PageNumber = 1;
	protected int _PageSize = 50;

	public LoginMethod.LoginBy getLoginMethod()
	{
		return _LoginMethod;
	}

	public void setLoginMethod(LoginMethod.LoginBy loginMethod)
	{
		_LoginMethod = loginMethod;
	}

	public LoginMethod.LogoutBy getLogoutMethod()
	{
		return _LogoutMethod;
	}

	public void setLogoutMethod(LoginMethod.LogoutBy logoutMethod)
	{
		_LogoutMethod = logoutMethod;
	}

	public LoginMethod.LoginFailBy getLoginFailCause()
	{
		return _LoginFailCause;
	}

	public void setLoginFailCause(LoginMethod.LoginFailBy loginFailCause)
	{
		_LoginFailCause = loginFailCause;
	}

	public String getSsoiId()
	{
		return _SsoiId;
	}

	public void setSsoiId(String ssoiId)
	{
		_SsoiId = ssoiId;
	}

	/** Matched against user name, first and last name. */
	public String getUserQuery()
	{
		return _UserQuery;
	}

	public void setUserQuery(String userQuery)
	{
		_UserQuery = userQuery;
	}

	public String getCompanyId()
	{
		return _CompanyId;
	}

	public void setCompanyId(String companyId)
	{
		_CompanyId = companyId;
	}

	public String getLocationId()
	{
		return _LocationId;
	}

	public void setLocationId(String locationId)
	{
		_LocationId = locationId;
	}

	/**
	 * Read as a plain boolean with no "get" prefix, unlike the other getters.
	 */
	public boolean ignoreSystemUsers()
	{
		return _IgnoreSystemUsers;
	}

	public void setIgnoreSystemUsers(boolean ignore)
	{
		_IgnoreSystemUsers = ignore;
	}

	public boolean ignoreAnonymousRecords()
	{
		return _IgnoreAnonymousRecords;
	}

	public void setIgnoreAnonymousRecords(boolean ignore)
	{
		_IgnoreAnonymousRecords = ignore;
	}

	public STOrdering getSTOrdering()
	{
		return _STOrdering;
	}

	public void setSTOrdering(STOrdering ordering)
	{
		_STOrdering = ordering;
	}

	public FLOrdering getFLOrdering()
	{
		return _FLOrdering;
	}

	public void setFLOrdering(FLOrdering ordering)
	{
		_FLOrdering = ordering;
	}

	/** The page to list, counting from 1. */
	public int getPageNumber()
	{
		return _PageNumber;
	}

	/**
	 * Stored as given, with no lower bound, so the caller keeps the number at 1 or more.
	 */
	public void setPageNumber(int pageNumber)
	{
		_PageNumber = pageNumber;
	}

	public int getPageSize()
	{
		return _PageSize;
	}

	/**
	 * Stored as given, like the page number, so zero or a negative size is not refused here.
	 */
	public void setPageSize(int pageSize)
	{
		_PageSize = pageSize;
	}
}
