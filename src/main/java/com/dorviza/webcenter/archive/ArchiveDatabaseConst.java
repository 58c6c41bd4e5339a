/*
 * Defines the property keys for the archive database settings by joining the wc_archivedb_ prefix
 * to each setting name, so JDBC becomes wc_archivedb_jdbc.
 */
package com.dorviza.webcenter.archive;

// All values here must use the wc_ prefix
public class ArchiveDatabaseConst {
	private static final String WC_ARCHIVEDB = "wc_archivedb_";
	
	public static final String JDBC = WC_ARCHIVEDB + "jdbc";
	public static final String PASSWORD = WC_ARCHIVEDB + "password";
	public static final String MIN_POOL_SIZE = WC_ARCHIVEDB + "minPoolSize";
	public static final String MAX_POOL_SIZE = WC_ARCHIVEDB + "maxPoolSize";
}
