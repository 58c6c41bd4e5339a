/*
 * Every setter also sets the inherited _Modified flag, even when the new value equals the old one.
 */
package com.dorviza.webcenter.passwords;

import com.dorviza.webcenter.src.root.BaseObject;

/**
 * One earlier password of a user (table Password_History): the hash version, salt and hash value.
 */
public class PasswordHistory extends BaseObject {

    /**
     * Fields start as empty strings and zero rather than null, so getters return non-null values
     * until a setter stores null.
     */
    protected String _UserID = "";
    protected int _HashVersion = 0;
    protected String _HashSalt = "";
    protected String _HashValue = "";

    public String getUserID() {
        return _UserID;
    }

    public void setUserID(String userID) {
        _UserID = userID;
        _Modified = true;
    }

    public int getHashVersion() {
        return _HashVersion;
    }

    public void setHashVersion(int hashVersion) {
        _HashVersion = hashVersion;
        _Modified = true;
    }

    public String getHashSalt() {
        return _HashSalt;
    }

    public void setHashSalt(String hashSalt) {
        _HashSalt = hashSalt;
        _Modified = true;
    }

    public String getHashValue() {
        return _HashValue;
    }

    public void setHashValue(String hashValue) {
        _HashValue = hashValue;
        _Modified = true;
    }
}
