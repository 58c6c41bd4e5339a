/*
 * Holds the JDBC and database settings read from the migration configuration: user, password, two
 * database names, database type, server, port, driver details, site id and provider. Every string
 * starts as "", catalog use starts as false and the site id starts as -1, and clear() restores
 * exactly these defaults. Apart from clear(), the class is plain getters and setters with no
 * validation.
 */
package com.dorviza.webcenter.task.migration.basic.db;

public class JdbcConfig {
	private String dbUser = "";
	private String dbPassword = "";
	private String artiosCADDbName = "";
	private String webCenterDbName = "";
	private String webCenterDbType = "";

	private String serverName = "";
	private String serverPort = "";
	private String driverName = "";
	private String driverType = "";
	private String driverConnector = "";
	private boolean driverSetCatalog = false;
	/**
	 * Stays -1 until a SiteID element sets it, so -1 means no site id was read.
	 */
	private int siteID = -1;
	/**
	 * The field is named provider, but it is read and written through getDriverProvider and
	 * setDriverProvider.
	 */
	private String provider = "";
	
	/**
	 * Provider names kept as constants; setDriverProvider accepts any string, not only these.
	 */
	public static final String MICROSOFT_PROVIDER = "MS";
	public static final String ORACLE_PROVIDER = "Oracle";
	public static final String DATADIRECT_PROVIDER = "DataDirect";
	public static final String INET_PROVIDER = "INET";

	public JdbcConfig() {
		super();
	}

	/**
	 * Each field here must match its initialiser above, so a field added to the class also needs
	 * resetting here.
	 */
	public void clear() {
		dbUser = "";
		dbPassword = "";
		artiosCADDbName = "";
		webCenterDbName = "";
		webCenterDbType = "";

		serverName = "";
		serverPort = "";
		driverName = "";
		driverType = "";
		driverConnector = "";
		driverSetCatalog = false;
		siteID = -1;
		provider = "";
	}

	public String getArtiosCADDbName() {
		return artiosCADDbName;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public String getDbUser() {
		return dbUser;
	}

	public String getDriverConnector() {
		return driverConnector;
	}

	public String getDriverName() {
		return driverName;
	}

	/**
	 * Uses the get prefix rather than is for this boolean.
	 */
	public boolean getDriverSetCatalog() {
		return driverSetCatalog;
	}

	public String getDriverType() {
		return driverType;
	}

	public String getServerName() {
		return serverName;
	}

	/**
	 * The port is a string, so "" means it was never set.
	 */
	public String getServerPort() {
		return serverPort;
	}

	public String getWebCenterDbName() {
		return webCenterDbName;
	}

	public String getWebCenterDbType() {
		return webCenterDbType;
	}

	public void setArtiosCADDbName(String artiosCADDbName) {
		this.artiosCADDbName = artiosCADDbName;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}

	public void setDriverConnector(String driverConnector) {
		this.driverConnector = driverConnector;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public void setDriverSetCatalog(boolean driverSetCatalog) {
		this.driverSetCatalog = driverSetCatalog;
	}

	public void setDriverType(String driverType) {
		this.driverType = driverType;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public void setWebCenterDbName(String webCenterDbName) {
		this.webCenterDbName = webCenterDbName;
	}

	public void setWebCenterDbType(String webCenterDbType) {
		this.webCenterDbType = webCenterDbType;
	}

	public int getSiteID() {
		return siteID;
	}

	/**
	 * Any int is accepted, including the -1 default.
	 */
	public void setSiteID(int siteID) {
		this.siteID = siteID;
	}

	public String getDriverProvider() {
		return provider;
	}
	
	/**
	 * The value is stored without checking it against the provider constants.
	 */
	public void setDriverProvider(String provider) {
		this.provider = provider;
	}


}
