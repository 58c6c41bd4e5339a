/*
 * Records one login session: who logged in, from which IP address, how and when, how it ended, and
 * a snapshot of license usage taken when the session is built. The full constructor reads the
 * license counts from the given license manager. A concurrent manager supplies the three in-use
 * counts, any other manager is treated as named-user and supplies the three user counts, and both
 * kinds supply the SDK session count. The identity and timing setters mark the inherited _Modified
 * flag, and most of them reject null. The license-count setters leave that flag alone. equals
 * compares object IDs only, ignoring case.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.license.ConcurrentLicenseMgr;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.license.NamedUserLicenseMgr;
import com.dorviza.webcenter.log.LogMgr;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SessionTracker
 *
 * Constants, structure and methods for tracking a session
 *
 * @see BaseObject
 */
public class SessionTracker extends BaseObject implements Serializable {
    private static final long serialVersionUID = -8474238488382287827L;

    /** bean properties */
    private String _ssoiid;
    private String _userId;
    private Date _loginTime;
    private Date _logoutTime;
    private LoginMethod.LoginBy _loginMethod;
    private LoginMethod.LogoutBy _logoutMethod;
    private String _ipAddress;

    /**
     * Filled by the constructor only when the license manager is a ConcurrentLicenseMgr, so these
     * three stay 0 for a named-user manager.
     */
    private int _editorLicInUse = 0;
    private int _concurrentLicInUse = 0;
    private int _powerLicInUse = 0;

    /**
     * Captured from any license manager, since getNrSDKSessions is read outside the type branch.
     */
    private int _existingSDKSessions = 0;

    /**
     * Filled only when the license manager is not concurrent; for a concurrent manager these three
     * stay 0.
     */
    private int _existingAdminPMUsers = 0;
    private int _existingRegularUsers = 0;
    private int _existingProjectCreatorUsers = 0;

    /**
     * Not reset by clear(), so a cleared tracker keeps its last fromID.
     */
    private String _fromID = null;

    private final static Logger _logger = LogMgr.getLogger(SessionTracker.class);

    public SessionTracker() {
    }

    /**
     * ssoiid may be null here, unlike in setSsoiid. licenseMgr must be a ConcurrentLicenseMgr or a
     * NamedUserLicenseMgr, because every other value, null included, reaches the cast in the else
     * branch and then a method call, which throws.
     */
    public SessionTracker(String userId, String ssoiid, String ipAddress, LoginMethod.LoginBy loginMethod, LicenseMgr licenseMgr) {
	// Each argument check logs at SEVERE before throwing, so the failure is recorded even if the
	// caller swallows the exception.
	if (userId == null || ipAddress == null || loginMethod == null) {
	    IllegalArgumentException ex = new IllegalArgumentException(
		    "userId, ipAdress, or loginMethod can not be null.");
	    _logger.logp(Level.SEVERE, "SessionTracker", "constructor", ex.getMessage(), ex);
	    throw ex;
	}
	_userId = userId;
	_ipAddress = ipAddress;
	_loginMethod = loginMethod;
	_loginTime = new Date();
	_ssoiid = ssoiid;

	if (licenseMgr instanceof ConcurrentLicenseMgr) {
	    this._editorLicInUse = ((ConcurrentLicenseMgr) licenseMgr).getNrEditorLicsInUse();
	    this._concurrentLicInUse = ((ConcurrentLicenseMgr) licenseMgr).getNrConcurrentLicsInUse();
	    this._powerLicInUse = ((ConcurrentLicenseMgr) licenseMgr).getNrPowerLicsInUse();
	} else {
	    this._existingAdminPMUsers = ((NamedUserLicenseMgr) licenseMgr).getNrAdminPMUsers();
	    this._existingRegularUsers = ((NamedUserLicenseMgr) licenseMgr).getNrRegularUsers();
	    this._existingProjectCreatorUsers = ((NamedUserLicenseMgr) licenseMgr).getNrProjectCreatorUsers();
	}
	this._existingSDKSessions = licenseMgr.getNrSDKSessions();

	this._logoutTime = null;
	// A freshly built session counts as modified, so it is treated as unsaved until the flag is
	// cleared elsewhere.
	this._Modified = true;
    }

    @Override
    public void clear() {
	super.clear();
	this._userId = "";
	this._ssoiid = "";
	this._ipAddress = "";
	this._loginMethod = null;
	this._logoutMethod = null;
	this._loginTime = null;
	this._logoutTime = null;

	this._editorLicInUse = 0;
	this._concurrentLicInUse = 0;
	this._powerLicInUse = 0;

	this._existingSDKSessions = 0;

	this._existingAdminPMUsers = 0;
	this._existingRegularUsers = 0;
	this._existingProjectCreatorUsers = 0;
    }

    public String getUserId() {
	return _userId;
    }

    /**
     * Unlike the constructor, this accepts null.
     */
    public void setUserId(String _userId) {
	this._userId = _userId;
	this._Modified = true;
    }

    public String getSsoiid() {
	return _ssoiid;
    }

    public void setSsoiid(String ssoiid) {
	if (ssoiid == null) {
	    IllegalArgumentException ex = new IllegalArgumentException("ssoiid can not be null.");
	    _logger.logp(Level.SEVERE, "SessionTracker", "setSsoiid", ex.getMessage(), ex);
	    throw ex;
	}
	this._ssoiid = ssoiid;
	this._Modified = true;
    }

    public Date getLoginTime() {
	return _loginTime;
    }

    public void setLoginTime(Date loginTime) {
	if (loginTime == null) {
	    IllegalArgumentException ex = new IllegalArgumentException("loginTime can not be null.");
	    _logger.logp(Level.SEVERE, "SessionTracker", "setLoginTime", ex.getMessage(), ex);
	    throw ex;
	}
	this._loginTime = loginTime;
	this._Modified = true;
    }

    public Date getLogoutTime() {
	return _logoutTime;
    }

    public void setLogoutTime(Date logoutTime) {
	// Null is accepted, which lets a caller put the session back to having no logout time.
	this._logoutTime = logoutTime;
	this._Modified = true;
    }

    public LoginMethod.LoginBy getLoginMethod() {
	return _loginMethod;
    }

    public void setLoginMethod(LoginMethod.LoginBy loginMethod) {
	if (loginMethod == null) {
	    IllegalArgumentException ex = new IllegalArgumentException("loginMethod can not be null.");
	    _logger.logp(Level.SEVERE, "SessionTracker", "setLoginMethod", ex.getMessage(), ex);
	    throw ex;
	}
	this._loginMethod = loginMethod;
	this._Modified = true;
    }

    public LoginMethod.LogoutBy getLogoutMethod() {
	return _logoutMethod;
    }

    public void setLogoutMethod(LoginMethod.LogoutBy logoutMethod) {
	if (logoutMethod == null) {
	    IllegalArgumentException ex = new IllegalArgumentException("logoutMethod can not be null.");
	    _logger.logp(Level.SEVERE, "SessionTracker", "setLogoutMethod", ex.getMessage(), ex);
	    throw ex;
	}
	this._logoutMethod = logoutMethod;
	this._Modified = true;
    }

    public String getIPAddress() {
	return _ipAddress;
    }

    public void setIPAddress(String ipAddress) {
	if (ipAddress == null) {
	    IllegalArgumentException ex = new IllegalArgumentException("ipAddress can not be null.");
	    _logger.logp(Level.SEVERE, "SessionTracker", "setIpAddress", ex.getMessage(), ex);
	    throw ex;
	}
	this._ipAddress = ipAddress;
	this._Modified = true;
    }

    public int getEditorLicInUse() {
	return _editorLicInUse;
    }

    public void setEditorLicInUse(int editorLicInUse) {
	// None of the license-count setters touch _Modified, so changing only counts does not mark the
	// tracker as changed.
	this._editorLicInUse = editorLicInUse;
    }

    public int getConcurrentLicInUse() {
	return _concurrentLicInUse;
    }

    public void setConcurrentLicInUse(int concurrentLicInUse) {
	this._concurrentLicInUse = concurrentLicInUse;
    }

    public int getPowerLicInUse() {
	return _powerLicInUse;
    }

    public void setPowerLicInUse(int powerLicInUse) {
	this._powerLicInUse = powerLicInUse;
    }

    public int getSDKSessions() {
	return _existingSDKSessions;
    }

    public void setSDKSessions(int sessionsInUse) {
	this._existingSDKSessions = sessionsInUse;
    }

    public int getAdminPMUsers() {
	return _existingAdminPMUsers;
    }

    public void setAdminPMUsers(int adminPMUsers) {
	this._existingAdminPMUsers = adminPMUsers;
    }

    public int getProjectCreatorUsers() {
	return _existingProjectCreatorUsers;
    }

    public void setProjectCreatorUsers(int projectCreatorUsers) {
	this._existingProjectCreatorUsers = projectCreatorUsers;
    }

    public int getRegularUsers() {
	return this._existingRegularUsers;
    }

    public void setRegularUsers(int regularUsers) {
	this._existingRegularUsers = regularUsers;
    }

    /**
     * Only the object ID takes part, so two trackers with the same ID in different case, such as
     * "ab" and "AB", are equal whatever their user, times or counts.
     */
    @Override
    public boolean equals(Object o) {
	// 1) same reference is equal
	if (o == this)
	    return true;
	// 2) null is never equal
	if (o == null)
	    return false;
	// 3) different classes not equal
	if (o.getClass() != this.getClass())
	    return false;
	// 4) when *.class is common, object equality can be determined
	SessionTracker obj = (SessionTracker) o;
	// object IDs are compared case-insensitively
	if (!(this.getObjectID().equalsIgnoreCase(obj.getObjectID())))
	    return false;
	return true;
    }

    public void setFromID(String fromID) {
	// Objects.equals handles null on either side. Setting "x" twice marks the tracker modified
	// only the first time, and going from null to null leaves the flag alone.
	if (!Objects.equals(fromID, this._fromID)) {
	    this._fromID = fromID;
	    this._Modified = true;
	}
    }

    public String getFromID() {
	return this._fromID;
    }

	/** The SSO instance id as stored: null for a login without one (empty id). */
	public String writeSSOIDValue() {
		// An empty or null id both come out as null. For example, "" gives null and "s1" gives
		// "s1".
		return _ssoiid == null || _ssoiid.isEmpty() ? null : _ssoiid;
	}

	/** Takes the stored SSO instance id; a null column gives the empty id. */
	public void loadSSOIDValue(String value) {
		// This is the inverse of writeSSOIDValue: a null column becomes "". Because it goes
		// through setSsoiid, loading also sets _Modified.
		setSsoiid(value == null ? "" : value);
	}
}
