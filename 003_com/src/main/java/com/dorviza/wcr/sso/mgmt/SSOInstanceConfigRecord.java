package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.StringUtils;
import com.dorviza.util.io.GZipUtil;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceConfig;
import com.dorviza.webcenter.log.LogMgr;

import java.io.Serializable;
import java.util.logging.Logger;

public class SSOInstanceConfigRecord extends BaseRecord<SSOInstanceConfigRecord, SSOInstanceConfigTable> implements SSOInstanceConfig, Serializable {

	/**
	 * Fixed ids of built-in instances. getConfig treats ESKO_SERVICE_LOGIN_ID differently from all
	 * other ids.
	 */
	public static final String LOCAL_OVERRIDE_INSTANCE_ID = "00001_0000000001";
	public static final String LOCAL_OVERRIDE_INSTANCE_NAME = "Localhost Password Override";

	public static final String SWITCH_TO_USER_ID = "00001_0000000002";
	public static final String SWITCH_TO_USER_NAME = "Switch to user";

	public static final String ESKO_SERVICE_LOGIN_ID = "00001_0000000003";
	public static final String ESKO_SERVICE_LOGIN_NAME = "Acme Service Login";
	
	/**
	 * Stays null until setLicenseOk is called. isLicenseOk relies on that to reject records loaded
	 * without a license check.
	 */
	private Boolean licenseOk = null;

	private static final Logger log = LogMgr.getLogger(SSOInstanceConfigRecord.class);

	private static final long serialVersionUID = -2054016660658402049L;

	public SSOInstanceConfigRecord() {
		super(Tables.SSO_INSTANCE_CONFIG);
	}

	public String getTypeClass() {
		return (String) getValue(TABLE.TYPECLASS);
	}

	public String getName() {
		return getValue(TABLE.NAME);
	}

	public int getPriority() {
		// Unboxes the column value, so a null priority throws.
		return getValue(TABLE.PRIORITY);
	}

	public boolean isEnabled() {
		return getValue(TABLE.ENABLED);
	}

	public boolean isListed() {
		return getValue(TABLE.LISTED);
	}

	/**
	 * @return the passwordBypass
	 */
	public boolean isBypass() {
		return getValue(TABLE.BYPASS);
	}

	public boolean isLicenseOk() throws IllegalStateException{
		if(licenseOk == null) {
			throw new IllegalStateException("isLicenseOk called on SSOInstanceConfigRecord which is not loaded by a call that supports license checks.");
		}
		return licenseOk;
	}

	@Override
	public byte[] getConfig() {
		// The record id is the encryption key. setId must come before setConfig, and the id must
		// not change afterwards, or the stored bytes no longer decrypt and null comes back.
		var id = getId();
		if (ESKO_SERVICE_LOGIN_ID.equals(id)) {
			// This config must also carry a valid signature, not just decrypt.
			return BaseRecord.safeDecryptAndValidateSignature(id, (byte[]) getValue(TABLE.CONFIG));
		}
		else if (StringUtils.checkForValue(id)) {
			return BaseRecord.safeDecrypt(id, (byte[]) getValue(TABLE.CONFIG));
		} else {
			// a new Instance to add, without an id to encrypt with
			return BaseRecord.safeDecompress((byte[]) getValue(TABLE.CONFIG));
		}
	}

	public boolean getAllow() {
		return (Boolean) getValue(TABLE.ALLOW);
	}

	@Override
	public void setTypeClass(final String typeClass) {
		wsetValue(TABLE.TYPECLASS, typeClass);
	}

	@Override
	public void setName(final String name) {
		wsetValue(TABLE.NAME, name);
	}

	@Override
	public void setPriority(final int priority) {
		wsetValue(TABLE.PRIORITY, priority);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		wsetValue(TABLE.ENABLED, enabled);
	}

	@Override
	public void setListed(final boolean listed) {
		wsetValue(TABLE.LISTED, listed);
	}

	@Override
	public void setBypass(final boolean passwordBypass) {
		wsetValue(TABLE.BYPASS, passwordBypass);
	}

	@Override
	public void setLicenseOk(final boolean licenseOk) {
		this.licenseOk = licenseOk;
	}

	@Override
	public void setConfig(final byte[] config) {
		var id = getId();
		if (StringUtils.checkForValue(id)) {
			// Encrypted with the id when there is one; otherwise only compressed. safeDecrypt
			// later recognises the compressed form by its gzip header.
			wsetValue(TABLE.CONFIG, BaseRecord.safeEncrypt(id, config));
		} else {
			// a new Instance to add, without an id to encrypt with
			wsetValue(TABLE.CONFIG, BaseRecord.safeCompress(config));
		}
	}

	@Override
	public void setAllow(final boolean allow) {
		wsetValue(TABLE.ALLOW, allow);
	}

	@Override
	public String toString() {
		return "SSOInstanceConfigImpl [getTypeClass()=" + getTypeClass() + ", getName()=" + getName() + ", getPriority()=" + getPriority()
				+ ", isEnabled()=" + isEnabled() + ", isListed()=" + isListed() + ", getId()=" + getId() + ", isDeleted()=" + isDeleted()
				+ ", getLastModifed()=" + getLastModified() + ", getAllow()=" + getAllow() + "]";
	}

	public boolean isEncrypted() {
		byte[] data = getValue(TABLE.CONFIG);
		// A null config counts as encrypted. Any data without a gzip header is taken as
		// ciphertext.
		return (data == null || !GZipUtil.hasGZipHeader(data));
	}
}
