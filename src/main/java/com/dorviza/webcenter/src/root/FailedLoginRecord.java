package com.dorviza.webcenter.src.root;

import java.util.Date;

/**
 * One failed login attempt. The ssoiid, login time, IP address, login method and fail cause are
 * never null once set through the constructor or setters; userName may be null.
 */
public class FailedLoginRecord extends BaseObject
{
	private static final long serialVersionUID = 1L;
	
	//private required vars //$NON-NLS-1$
	private String ssoiid;								//$LOC_OFF$
	private Date loginTime;
	private String userName;
	private String ipAddress;
	private LoginMethod.LoginBy loginBy;
	private LoginMethod.LoginFailBy loginFailBy;
	private String userId;
	
	/**
	 * Default construstor
	 */
	public FailedLoginRecord()
	{
		super();
	}
	
	/**
	 * Constructor Failed Login Record
	 * use for new Failed Login Record
	 * @param ssoiid
	 * @param loginTime
	 * @param ipAddress
	 * @param userName
	 * @param loginMethod
	 * @param loginFailCause the cause of the failed login
	 * @throws IllegalArgumentException if ssoiid,loginTime,ipAddress,loginMethod or loginFailCause is null
	 */
	public FailedLoginRecord(String ssoiid,Date loginTime, String ipAddress, String userName, LoginMethod.LoginBy loginMethod, LoginMethod.LoginFailBy loginFailCause)
	{
		if (ssoiid == null || loginTime == null || ipAddress == null || loginMethod == null || loginFailCause == null)//userName may be null
			throw new IllegalArgumentException("The parameters sssoiid, date, ipAddress, loginBy and loginFailBy can not be null!"); //$NON-NLS-1$
		
		this.ssoiid						= ssoiid; 
		this.loginTime					= loginTime;		
		this.ipAddress					= ipAddress;
		this.loginBy					= loginMethod;
		this.loginFailBy				= loginFailCause;
		this.userName					= userName;
		// A newly built record starts marked modified and not deleted.
		_Modified						= true;
		_Deleted						= false;				
	}

	/**
	 * Gets the session Id of login 
	 * @return the session Id
	 */
	public String getSsoiid() {
		return ssoiid;
	}
	/**
	 * Sets the session Id of the failed login 
	 * @param ssoiid
	 * @throws IllegalArgumentException if ssoiid is null
	 */
	public void setSsoiid(String ssoiid) {
		// Every setter marks the record modified, even when the value is unchanged. All setters
		// except setUserName reject null with IllegalArgumentException.
		if (ssoiid == null)
			throw new IllegalArgumentException("ssoiid can not be null!"); //$NON-NLS-1$
		this.ssoiid = ssoiid;
		this._Modified = true;
	}

	/**
	 * Gets the timestamp of the login
	 * @return the timestamp
	 */
	public Date getLoginTime() {
		return loginTime;
	}
	/**
	 * Sets the timestamp of the login
	 * @param loginTime the time of the login
	 * @throws IllegalArgumentException if loginTime is null
	 */
	public void setLoginTime(Date loginTime) {
		if (loginTime == null)
			throw new IllegalArgumentException("loginTime can not be null!"); //$NON-NLS-1$
		this.loginTime = loginTime;
		this._Modified = true;

	}
	/**
	 * Gets the username of the failed login attempt
	 * @return the username of the failed login attempt
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * sets the userName of the failedlogin
	 * @param userName
	 */
	public void setUserName(String userName) {
		// No null check here, because userName is the one optional field.
		this.userName = userName;
		this._Modified = true;
	}

	/**
	 * gets the ipAddress of the failed login
	 * @return the ipAddress 
	 */
	public String getIpAddress() {
		return ipAddress;
	}
	/**
	 * sets the ip addres of the failed login
	 * @param ipAddress the ip address of the failed login
	 * @throws IllegalArgumentException if ipAddress is null
	 */
	public void setIpAddress(String ipAddress) {
		if (ipAddress == null)
			throw new IllegalArgumentException("ipAddress can not be null!"); //$NON-NLS-1$
		this.ipAddress = ipAddress;
		this._Modified = true;
	}
	/**
	 * Gets the LoginBy of the failed login
	 * @return the LoginBy of the failed login
	 */
	public LoginMethod.LoginBy getLoginMethod() {
		// The accessor names say LoginMethod while the value is a LoginBy. The fail cause pairs
		// setLoginFailedCause with getLoginFailCause.
		return loginBy;
	}
	/**
	 * Sets the LoginBy of the failed login
	 * @param the LoginBy 
	 * @throws IllegalArgumentException if loginBy is null
	 * 
	 */
	public void setLoginMethod(LoginMethod.LoginBy loginBy) {
		if (loginBy == null)
			throw new IllegalArgumentException("loginBy can not be null!"); //$NON-NLS-1$
		this.loginBy = loginBy;
		this._Modified = true;
	}
	/**
	 * Gets the LoginFailBy of the failed login
	 * @return the LoginFailBy of the failed login
	 */
	public LoginMethod.LoginFailBy getLoginFailCause() {
		return loginFailBy;
	}
	/**
	 * Sets the LoginFailBy of the failed login
	 * @param the LoginFailBy 
	 * @throws IllegalArgumentException if loginFailBy is null
	 */
	public void setLoginFailedCause(LoginMethod.LoginFailBy loginFailBy) {
		if (loginFailBy == null)
			throw new IllegalArgumentException("loginFailBy can not be null!"); //$NON-NLS-1$
		this.loginFailBy = loginFailBy;
		this._Modified = true;
	}
	

	/** The SSO instance id as stored: null for a login without one (empty id). */
	public String writeSSOIDValue() {
		return ssoiid == null || ssoiid.isEmpty() ? null : ssoiid;
	}

	/** Takes the stored SSO instance id; a null column gives the empty id. */
	public void loadSSOIDValue(String value) {
		setSsoiid(value == null ? "" : value);
	}
}
