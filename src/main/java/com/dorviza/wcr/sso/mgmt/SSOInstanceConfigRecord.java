/*
 * Holds one SSO instance's settings (type class, name, priority, flags and configuration bytes),
 * with the id stored as the BaseObject object ID. Setters other than setLicenseOk mark the record
 * modified through the inherited _Modified flag. License state is tri-valued: it stays null until
 * setLicenseOk runs, and isLicenseOk throws until then. isEncrypted classifies the config bytes by
 * whether they begin with a gzip header.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.io.GZipUtil;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceConfig;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.log.LogMgr;

import java.io.Serializable;
import java.util.logging.Logger;

public class SSOInstanceConfigRecord extends BaseObject implements SSOInstanceConfig, Serializable {

	/**
	 * Fixed ids of built-in instances. SSOUtil.decryptInstanceConfig treats ESKO_SERVICE_LOGIN_ID
	 * differently from all other ids.
	 */
	public static final String LOCAL_OVERRIDE_INSTANCE_ID = "00001_0000000001";
	public static final String LOCAL_OVERRIDE_INSTANCE_NAME = "Localhost Password Override";

	public static final String SWITCH_TO_USER_ID = "00001_0000000002";
	public static final String SWITCH_TO_USER_NAME = "Switch to user";

	public static final String ESKO_SERVICE_LOGIN_ID = "00001_0000000003";
	public static final String ESKO_SERVICE_LOGIN_NAME = "Acme Service Login";
	
	/**
	 * Null means not yet set; isLicenseOk throws IllegalStateException in that state rather than
	 * returning a default.
	 */
	private Boolean licenseOk = null;

	private String typeClass;
	private String name;
	/**
	 * Boxed, so it reads as null until setPriority runs, even though setPriority itself takes a
	 * primitive int.
	 */
	private Integer priority;
	private boolean enabled;
	private boolean listed;
	private boolean bypass;
	/** the plain configuration; SSOInstanceConfigDB encrypts it with the object ID in the table */
	private byte[] config;
	private boolean allow;

	private static final Logger log = LogMgr.getLogger(SSOInstanceConfigRecord.class);

	private static final long serialVersionUID = -2054016660658402049L;

	@Override
	public String getId() {
		// The id is the inherited object ID, so getId and setId both go through BaseObject.
		return getObjectID();
	}

	public void setId(String id) {
		setObjectID(id);
	}

	public String getTypeClass() {
		return typeClass;
	}

	public String getName() {
		return name;
	}

	public Integer getPriority() {
		return priority;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isListed() {
		return listed;
	}

	/**
	 * @return the passwordBypass
	 */
	public boolean isBypass() {
		return bypass;
	}

	public boolean isLicenseOk() throws IllegalStateException{
		if(licenseOk == null) {
			throw new IllegalStateException("isLicenseOk called on SSOInstanceConfigRecord which is not loaded by a call that supports license checks.");
		}
		return licenseOk;
	}

	@Override
	public byte[] getConfig() {
		return config;
	}

	public boolean getAllow() {
		return allow;
	}

	public void setTypeClass(final String typeClass) {
		this.typeClass = typeClass;
		_Modified = true;
	}

	public void setName(final String name) {
		this.name = name;
		_Modified = true;
	}

	public void setPriority(final int priority) {
		this.priority = priority;
		_Modified = true;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
		_Modified = true;
	}

	public void setListed(final boolean listed) {
		this.listed = listed;
		_Modified = true;
	}

	public void setBypass(final boolean passwordBypass) {
		this.bypass = passwordBypass;
		_Modified = true;
	}

	/**
	 * Unlike every other setter here, this leaves _Modified untouched.
	 */
	public void setLicenseOk(final boolean licenseOk) {
		this.licenseOk = licenseOk;
	}

	public void setConfig(final byte[] config) {
		this.config = config;
		_Modified = true;
	}

	public void setAllow(final boolean allow) {
		this.allow = allow;
		_Modified = true;
	}

	@Override
	public String toString() {
		// Omits config, bypass and licenseOk; calling isLicenseOk here would throw for records
		// whose license state was never set.
		return "SSOInstanceConfigImpl [getTypeClass()=" + getTypeClass() + ", getName()=" + getName() + ", getPriority()=" + getPriority()
				+ ", isEnabled()=" + isEnabled() + ", isListed()=" + isListed() + ", getId()=" + getId() + ", isDeleted()=" + isDeleted()
				+ ", getLastModifed()=" + getModTimeStamp() + ", getAllow()=" + getAllow() + "]";
	}

	/**
	 * A null config and any bytes lacking a gzip header both count as encrypted; only gzip-headed
	 * data returns false.
	 */
	public boolean isEncrypted() {
		byte[] data = config;
		return (data == null || !GZipUtil.hasGZipHeader(data));
	}
}
