/*
 * Property keys for the LDAP connection settings in stored SSO instance configuration.
 */
package com.dorviza.wcr.sso.defaultimpl;

public class LDAPConst {

	public static final String SERVER = "server";
	public static final String USERDN = "userdn";
	public static final String PASSWORD = "password";
	public static final String SSL = "ssl";
}
