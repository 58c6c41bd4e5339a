/*
 * Holds one session record together with the user, second-user, SSO instance, company and location
 * values read alongside it, in flat fields that setters fill one by one and getters return
 * unchanged. The session record starts null, every text field starts as an empty string, every
 * flag starts false and every timestamp starts null, so a text getter returns null only if null
 * was stored. Nothing here ties the flat fields to the session record, so they keep whatever the
 * caller last set, even after setSessionTracker swaps the record.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.SessionTracker;
import java.sql.Timestamp;

/**
 * A session with its user, the user it was opened for (delegation), the SSO instance and the company and location of the user, as the session queries read it.
 */
public class SessionTrackerView implements java.io.Serializable {

    /**
     * Java serialization rejects data written under a different value, so keep this value unless
     * older serialized instances must be refused.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until setSessionTracker is called, so a caller must set it or check for null before
     * reading from it.
     */
    protected SessionTracker _SessionTracker = null;
    protected String _UserName = "";
    protected String _UserFirstName = "";
    protected String _UserLastName = "";
    protected String _UserEmail = "";
    protected boolean _UserDeleted = false;
    protected Timestamp _ActiveUntil = null;
    protected boolean _Registered = false;
    /**
     * The From fields mirror the user fields above one for one, for the session's second user. The
     * two sets are filled independently.
     */
    protected String _FromUserName = "";
    protected String _FromUserFirstName = "";
    protected String _FromUserLastName = "";
    protected String _FromUserEmail = "";
    protected boolean _FromUserDeleted = false;
    protected Timestamp _FromUserActiveUntil = null;
    protected boolean _FromRegisteredUser = false;
    /**
     * The SSO instance name and its deleted flag are filled separately from the user fields.
     */
    protected String _SsoiName = "";
    protected boolean _SSOIDeleted = false;
    /**
     * Company and location fields are flat values. Their deleted flags start false, so a flag that
     * was never set reads as not deleted.
     */
    protected String _CompanyId = "";
    protected String _CompanyName = "";
    protected String _CompanyLegalName = "";
    protected boolean _CompanyDeleted = false;
    protected String _LocationId = "";
    protected String _LocationName = "";
    protected String _LocationShortName = "";
    protected boolean _LocationDeleted = false;

    public SessionTracker getSessionTracker() {
        return _SessionTracker;
    }

    public void setSessionTracker(SessionTracker value) {
        _SessionTracker = value;
    }

    public String getUserName() {
        return _UserName;
    }

    public void setUserName(String value) {
        _UserName = value;
    }

    public String getUserFirstName() {
        return _UserFirstName;
    }

    public void setUserFirstName(String value) {
        _UserFirstName = value;
    }

    public String getUserLastName() {
        return _UserLastName;
    }

    public void setUserLastName(String value) {
        _UserLastName = value;
    }

    public String getUserEmail() {
        return _UserEmail;
    }

    public void setUserEmail(String value) {
        _UserEmail = value;
    }

    public boolean isUserDeleted() {
        return _UserDeleted;
    }

    /**
     * The user, registered and SSO flag setters carry an Is prefix, while the From, company and
     * location flag setters do not; all the flag getters start with is.
     */
    public void setIsUserDeleted(boolean value) {
        _UserDeleted = value;
    }

    public Timestamp getActiveUntil() {
        return _ActiveUntil;
    }

    public void setActiveUntil(Timestamp value) {
        _ActiveUntil = value;
    }

    public boolean isRegistered() {
        return _Registered;
    }

    public void setIsRegistered(boolean value) {
        _Registered = value;
    }

    public String getFromUserName() {
        return _FromUserName;
    }

    public void setFromUserName(String value) {
        _FromUserName = value;
    }

    public String getFromUserFirstName() {
        return _FromUserFirstName;
    }

    public void setFromUserFirstName(String value) {
        _FromUserFirstName = value;
    }

    public String getFromUserLastName() {
        return _FromUserLastName;
    }

    public void setFromUserLastName(String value) {
        _FromUserLastName = value;
    }

    public String getFromUserEmail() {
        return _FromUserEmail;
    }

    public void setFromUserEmail(String value) {
        _FromUserEmail = value;
    }

    public boolean isFromUserDeleted() {
        return _FromUserDeleted;
    }

    public void setFromUserDeleted(boolean value) {
        _FromUserDeleted = value;
    }

    public Timestamp getFromUserActiveUntil() {
        return _FromUserActiveUntil;
    }

    public void setFromUserActiveUntil(Timestamp value) {
        _FromUserActiveUntil = value;
    }

    public boolean isFromRegisteredUser() {
        return _FromRegisteredUser;
    }

    public void setFromRegisteredUser(boolean value) {
        _FromRegisteredUser = value;
    }

    public String getSsoiName() {
        return _SsoiName;
    }

    public void setSsoiName(String value) {
        _SsoiName = value;
    }

    public boolean isSSOIDeleted() {
        return _SSOIDeleted;
    }

    public void setIsSSOIDeleted(boolean value) {
        _SSOIDeleted = value;
    }

    public String getCompanyId() {
        return _CompanyId;
    }

    public void setCompanyId(String value) {
        _CompanyId = value;
    }

    public String getCompanyName() {
        return _CompanyName;
    }

    public void setCompanyName(String value) {
        _CompanyName = value;
    }

    public String getCompanyLegalName() {
        return _CompanyLegalName;
    }

    public void setCompanyLegalName(String value) {
        _CompanyLegalName = value;
    }

    public boolean isCompanyDeleted() {
        return _CompanyDeleted;
    }

    public void setCompanyDeleted(boolean value) {
        _CompanyDeleted = value;
    }

    public String getLocationId() {
        return _LocationId;
    }

    public void setLocationId(String value) {
        _LocationId = value;
    }

    public String getLocationName() {
        return _LocationName;
    }

    public void setLocationName(String value) {
        _LocationName = value;
    }

    public String getLocationShortName() {
        return _LocationShortName;
    }

    public void setLocationShortName(String value) {
        _LocationShortName = value;
    }

    public boolean isLocationDeleted() {
        return _LocationDeleted;
    }

    public void setLocationDeleted(boolean value) {
        _LocationDeleted = value;
    }
}
