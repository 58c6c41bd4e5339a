/*
 * Holds mail server settings as typed entries in a TypeAwareProperties map under wc_mailsettings_
 * keys. The no-argument constructor seeds each key that has an accessor with a default, so the
 * getters find a value before any settings are loaded. The map constructor then lays caller
 * entries over those defaults, and each getter/setter pair reads or writes one key.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.shared.util.TypeAwareProperties;

import java.io.Serializable;
import java.util.Map;

public class EmailConfig extends TypeAwareProperties implements Serializable {

	private static final long serialVersionUID = -8850425673617811227L;

	public static final boolean DEFAULT_ENABLED = true;
	public static final boolean DEFAULT_DEBUG = false;
	public static final String DEFAULT_PROTOCOL = "smtp";
	public static final String DEFAULT_TLSVERSION = "";
	public static final String DEFAULT_HOSTURL = "";
	public static final String DEFAULT_FROMADDRESS = "";
	public static final int DEFAULT_HOSTPORT = 25;
	public static final boolean DEFAULT_AUTHENTICATE = false;
	public static final String DEFAULT_USERNAME = "";
	public static final String DEFAULT_PASSWORD = "";
	public static final String DEFAULT_FROM_ADDRESS = "";
	
	
	
	public EmailConfig() {
		super();

		// initialize
		super.put("wc_mailsettings_enabled", DEFAULT_ENABLED);		
		super.put("wc_mailsettings_debug", DEFAULT_DEBUG);
		super.put("wc_mailsettings_protocol", DEFAULT_PROTOCOL);
		super.put("wc_mailsettings_tlsversion", DEFAULT_TLSVERSION);
		super.put("wc_mailsettings_host_url", DEFAULT_HOSTURL);
		super.put("wc_mailsettings_host_port", DEFAULT_HOSTPORT);
		super.put("wc_mailsettings_from_address", DEFAULT_FROMADDRESS);
		super.put("wc_mailsettings_authenticate", DEFAULT_AUTHENTICATE);
		super.put("wc_mailsettings_user_name", DEFAULT_USERNAME);
		// Unlike the other keys, the password is stored through the three-argument put with true;
		// what that flag does is defined in TypeAwareProperties.
		super.put("wc_mailsettings_user_password", DEFAULT_PASSWORD, true);
	}

	/**
	 * Defaults go in first, so keys missing from m keep their defaults and keys present in m
	 * replace them. For example, a map holding only wc_mailsettings_host_port=587 yields port 587
	 * with protocol smtp.
	 */
	public EmailConfig(Map<? extends String, ? extends Object> m) {
		this();
		this.putAll(m);
	}

	public boolean isAuthenticate() {
		// Passes DEFAULT_AUTHENTICATE as the fallback argument to get; the getters further down
		// pass none and depend on the key seeded by the constructor.
		return this.get("wc_mailsettings_authenticate", Boolean.class, DEFAULT_AUTHENTICATE);
	}

	public void setAuthenticate(boolean newAuthenticate) {
		this.put("wc_mailsettings_authenticate", newAuthenticate);
	}

	public int getHostPort() {
		return this.get("wc_mailsettings_host_port", Integer.class, DEFAULT_HOSTPORT);
	}

	public void setHostPort(int hostPort) {
		this.put("wc_mailsettings_host_port", hostPort);
	}

	public String getHostUrl() {
		return this.get("wc_mailsettings_host_url", String.class, DEFAULT_HOSTURL);
	}

	public void setHostURL(String hostURL) {
		this.put("wc_mailsettings_host_url", hostURL);
	}

	public String getPassword() {
		return this.get("wc_mailsettings_user_password", String.class, DEFAULT_PASSWORD);
	}

	public void setPassword(String password) {
		this.put("wc_mailsettings_user_password", password);
	}

	public String getProtocol() {
		return this.get("wc_mailsettings_protocol", String.class);
	}

	public void setProtocol(String protocol) {
		this.put("wc_mailsettings_protocol", protocol);
	}

	public String getUsername() {
		return this.get("wc_mailsettings_user_name", String.class);
	}

	public void setUsername(String username) {
		this.put("wc_mailsettings_user_name", username);
	}

	public String getFromAddress() {
		return this.get("wc_mailsettings_from_address", String.class);
	}

	public void setFromAddress(String fromAddress) {
		this.put("wc_mailsettings_from_address", fromAddress);
	}

	public boolean isEnabled() {
		// Unboxes the result directly, so the entry must hold a Boolean; the constructor's default
		// supplies one until a setter or putAll replaces it.
		return this.get("wc_mailsettings_enabled", Boolean.class).booleanValue();
	}

	public void setEnabled(boolean enabled) {
		this.put("wc_mailsettings_enabled", enabled);
	}

	public boolean isDebug() {
		// Same unboxing requirement as isEnabled, for the debug key.
		return this.get("wc_mailsettings_debug", Boolean.class).booleanValue();
	}

	public void setDebug(boolean debug) {
		this.put("wc_mailsettings_debug", debug);
	}

	public String getTLSVersion() {
		return this.get("wc_mailsettings_tlsversion", String.class);
	}

	public void setTLSVersion(String tlsVersion) {
		this.put("wc_mailsettings_tlsversion", tlsVersion);
	}
	
}
