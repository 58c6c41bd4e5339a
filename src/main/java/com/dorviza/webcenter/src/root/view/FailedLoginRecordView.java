/*
 * Holds a failed login record together with copied user columns (ID, names, email, deleted flag,
 * end of activity), and works out from the last two whether the account is still active.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.FailedLoginRecord;
import java.sql.Timestamp;

/**
 * A failed login with the user it was made for, as the failed login queries read it.
 */
public class FailedLoginRecordView implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the user fields start as empty strings, not deleted, and with no end date.
     */
    protected FailedLoginRecord _FailedLoginRecord = null;
    protected String _UserId = "";
    protected String _UserFirstName = "";
    protected String _UserLastName = "";
    protected String _UserEmail = "";
    protected boolean _UserDeleted = false;
    /**
     * Null means no end date, which isUserActive treats as active with no limit.
     */
    protected Timestamp _UserActiveUntil = null;

    public FailedLoginRecord getFailedLoginRecord() {
        return _FailedLoginRecord;
    }

    public void setFailedLoginRecord(FailedLoginRecord value) {
        _FailedLoginRecord = value;
    }

    public String getUserId() {
        return _UserId;
    }

    public void setUserId(String value) {
        _UserId = value;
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

    public void setUserDeleted(boolean value) {
        _UserDeleted = value;
    }

    public Timestamp getUserActiveUntil() {
        return _UserActiveUntil;
    }

    public void setUserActiveUntil(Timestamp value) {
        _UserActiveUntil = value;
    }

    /**
     * True when the user is not deleted and has no end date or one still to come.
     */
    public boolean isUserActive() {
        // Compared against the clock at each call, and Timestamp.after is strict: an end date
        // equal to now counts as inactive and one a minute ahead as active, while a deleted user
        // is inactive whatever the date.
        return !_UserDeleted && (_UserActiveUntil == null || _UserActiveUntil.after(new Timestamp(System.currentTimeMillis())));
    }
}
