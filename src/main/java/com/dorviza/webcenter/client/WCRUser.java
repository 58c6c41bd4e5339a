package com.dorviza.webcenter.client;

/*
 * Default credentials for the JNDI and JMS connections.
 * They can be overridden with the system properties wcr.jndi.user and wcr.jndi.password.
 */
public class WCRUser {
	/**
	 * Read once at class initialisation, so later property changes have no effect.
	 */
	public static final String username = System.getProperty("wcr.jndi.user", "wcrapplicationuser");
	public static final String password = System.getProperty("wcr.jndi.password", "PASSWORD_PLACEHOLDER");
}
