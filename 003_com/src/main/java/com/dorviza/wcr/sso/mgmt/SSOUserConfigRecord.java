package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.StringUtils;
import com.dorviza.util.io.GZipUtil;
import com.dorviza.wcr.ssoapi.plugapi.SSOResponse;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserConfig;

import java.io.Serializable;

import javax.annotation.CheckForNull;

/**
 * Row of Tables.SSO_USER_CONFIG, linking an SSO id to a user id.
 */
public class SSOUserConfigRecord extends BaseRecord<SSOUserConfigRecord, SSOUserConfigTable> implements SSOUserConfig, Serializable {

    private static final long serialVersionUID = -6384868786039298944L;

    
    
    public SSOUserConfigRecord() {
        super(Tables.SSO_USER_CONFIG);
    }
    
    @Override
    public String getSsoId() {
        return getValue(TABLE.SSO_ID);
    }
    
    @Override
    public String getUserId() {
        return getValue(TABLE.USER_ID);
    }
    
    @Override
    public String getReverseLookup() {
        return getValue(TABLE.REVERSE_LOOKUP);
    }
    
    /**
     * Follows the same id rule as setConfig: encrypted once an id exists, otherwise only
     * compressed.
     */
    @Override
    public byte[] getConfig() {
        String id = getId();
        if (StringUtils.checkForValue(id)) {
            return safeDecrypt(id, getValue(TABLE.CONFIG));
        } else {
            return safeDecompress(getValue(TABLE.CONFIG));
        }
    }
    
    @Override
    @CheckForNull
    public Boolean getAllow() {
        // ALLOW is stored as a Short and is tri-state. A value of 1 means true, any other non-null
        // value means false, and null stays null.
        Short helper = getValue(TABLE.ALLOW);
        return helper == null ? null : Boolean.valueOf(helper.shortValue() == 1);
    }
    
    public void setSsoId(String ssoId) {
        wsetValue(TABLE.SSO_ID, ssoId);
    }
    
    public void setUserId(String userId) {
        wsetValue(TABLE.USER_ID, userId);
    }
    
    public void setReverseLookup(String reverseLookup) {
        wsetValue(TABLE.REVERSE_LOOKUP, reverseLookup);
    }
    
    public void setConfig(byte[] config) {
        String id = getId();
        if (StringUtils.checkForValue(id)) {
            wsetValue(TABLE.CONFIG, safeEncrypt(id, config));
        } else {
            wsetValue(TABLE.CONFIG, safeCompress(config));
        }
    }
    
    public void setAllow(Boolean allow) {
        // Null clears the column. Otherwise true is stored as 1 and false as 0, matching getAllow.
        if( allow == null ) {
            wsetValue(TABLE.ALLOW, null);
        } else {
            wsetValue(TABLE.ALLOW, (short)(allow.booleanValue() ? 1 : 0) );
        }
    }
    
    @Override
    public String toString() {
        return "SSOUserConfigRecord [getSsoId()=" + getSsoId() + ", getUserId()=" + getUserId() + ", getReverseLookup()=" + getReverseLookup() + ", getId()="
               + getId() + ", isDeleted()=" + isDeleted() + ", getLastModifed()=" + getLastModified() + ", getAllow()=" + getAllow() + "]";
    }
    
    @Override
    public SSOResponse succesResponse() {
        // The success response carries this record's user id.
        return new UserIdSuccesResponse(getUserId());
    }
    
    @Override
    public boolean isEncrypted() {
        byte[] data = getValue(TABLE.CONFIG);
        // A null value or data without a gzip header counts as encrypted.
        return data == null || !GZipUtil.hasGZipHeader(data);
    }
}
