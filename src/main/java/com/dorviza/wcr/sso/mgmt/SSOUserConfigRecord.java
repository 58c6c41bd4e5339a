/*
 * Holds one SSO-to-user link as a mutable record with an optional allow flag. Every setter raises
 * the inherited _Modified flag, even when the value is unchanged, so the record counts as changed
 * after any set. succesResponse answers with only the user id, and isEncrypted judges the config
 * bytes by their header alone.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.io.GZipUtil;
import com.dorviza.wcr.ssoapi.plugapi.SSOResponse;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserConfig;
import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;

import javax.annotation.CheckForNull;

/**
 * Row of the SSO_USER_CONFIG table, linking an SSO id to a user id.
 */
public class SSOUserConfigRecord extends BaseObject implements SSOUserConfig, Serializable {

    private static final long serialVersionUID = -6384868786039298944L;

    
    
    private String ssoId;
    private String userId;
    private String reverseLookup;
    /** the plain configuration; SSOUserConfigDB encrypts it with the object ID in the table */
    private byte[] config;
    /**
     * Null means no allow value has been set.
     */
    private Boolean allow;
    
    public String getSsoId() {
        return ssoId;
    }
    
    @Override
    public String getUserId() {
        return userId;
    }
    
    @Override
    public String getReverseLookup() {
        return reverseLookup;
    }
    
    @Override
    public byte[] getConfig() {
        return config;
    }
    
    @CheckForNull
    public Boolean getAllow() {
        return allow;
    }
    
    public void setSsoId(String ssoId) {
        this.ssoId = ssoId;
        _Modified = true;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
        _Modified = true;
    }
    
    public void setReverseLookup(String reverseLookup) {
        this.reverseLookup = reverseLookup;
        _Modified = true;
    }
    
    /**
     * The array is stored as given, not copied, so later changes by the caller show up in this
     * record.
     */
    public void setConfig(byte[] config) {
        this.config = config;
        _Modified = true;
    }
    
    public void setAllow(Boolean allow) {
        this.allow = allow;
        _Modified = true;
    }
    
    @Override
    public String toString() {
        return "SSOUserConfigRecord [getSsoId()=" + getSsoId() + ", getUserId()=" + getUserId() + ", getReverseLookup()=" + getReverseLookup() + ", getObjectID()="
               + getObjectID() + ", isDeleted()=" + isDeleted() + ", getLastModifed()=" + getModTimeStamp() + ", getAllow()=" + getAllow() + "]";
    }
    
    @Override
    public SSOResponse succesResponse() {
        return new UserIdSuccesResponse(getUserId());
    }
    
    /**
     * A null config counts as encrypted. Bytes that start with a gzip header count as plain, and
     * any other bytes count as encrypted.
     */
    public boolean isEncrypted() {
        byte[] data = config;
        return data == null || !GZipUtil.hasGZipHeader(data);
    }
}
