package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.DBType;
import com.dorviza.webcenter.src.util.sqlformatter.OracleSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.OracleSqlUpdateFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlUpdateFormatter;
import com.dorviza.webcenter.task.migration.DataSourceConnector;
import com.dorviza.webcenter.task.migration.DataSourceDescriptor;
import com.dorviza.webcenter.task.migration.basic.db.JDBCContentHandler;
import com.dorviza.webcenter.task.migration.basic.db.JdbcConfig;
import com.dorviza.webcenter.task.migration.basic.db.SitesIdGenerator;

import java.sql.Connection;

/**
 * Base of the legacy import jobs. A job reads its export files from importPathName and writes
 * through _ctx: either both are handed in by a server bean, or readMigrationConfig takes them from
 * a migration config file and connects to the WebCenter database itself.
 */
public abstract class BasicImportMgr {

	protected AppContext _ctx = new AppContext();
	protected String importPathName = "";

	public abstract void readExportFile();

	public void setAppContext(AppContext ctx) {
		_ctx = ctx;
	}

	public void setImportPathName(String importPathName) {
		this.importPathName = importPathName;
	}

	/**
	 * Reads the ImportDir, the site and the database settings of the config file and opens the
	 * connection of the context. The URL is the driver's connector followed by the server and its
	 * port; the database is chosen by setCatalog when the driver asks for it, else it closes the
	 * URL in the form of the provider.
	 */
	public void readMigrationConfig(String configPathName) throws Exception {
		JDBCContentHandler handler = new JDBCContentHandler();
		handler.readConfigurationFile(configPathName);
		JdbcConfig config = handler.getJdbcConfig();
		importPathName = handler.getImportDir();

		StringBuilder url = new StringBuilder(config.getDriverConnector()).append(config.getServerName());
		if (config.getServerPort().length() > 0)
			url.append(':').append(config.getServerPort());
		if (!config.getDriverSetCatalog() && config.getWebCenterDbName().length() > 0) {
			if (JdbcConfig.ORACLE_PROVIDER.equalsIgnoreCase(config.getDriverProvider()))
				url.append(':').append(config.getWebCenterDbName());
			else
				url.append(";databaseName=").append(config.getWebCenterDbName());
		}

		DataSourceDescriptor descriptor = new DataSourceDescriptor();
		descriptor.setDriver(config.getDriverName());
		descriptor.setUrl(url.toString());
		descriptor.setLoginRequired(config.getDbUser().length() > 0);
		descriptor.setLogin(config.getDbUser());
		descriptor.setPassword(config.getDbPassword());
		Connection connection = new DataSourceConnector(descriptor).connect();
		if (config.getDriverSetCatalog()) {
			try {
				connection.setCatalog(config.getWebCenterDbName());
			} catch (Exception e) {
				connection.close();
				throw e;
			}
		}

		AppContext ctx = new AppContext();
		ctx.setSiteID(config.getSiteID());
		if (config.getWebCenterDbType().equalsIgnoreCase("ORACLE")) {
			ctx.setDbtype(DBType.ORACLE);
			ctx.setSqlSelectFormatter(new OracleSqlSelectFormatter());
			ctx.setSqlUpdateFormatter(new OracleSqlUpdateFormatter());
		} else {
			ctx.setSqlSelectFormatter(new SqlServerSqlSelectFormatter());
			ctx.setSqlUpdateFormatter(new SqlServerSqlUpdateFormatter());
		}
		ctx.setConnection(connection);
		ctx.setIdGenerator(new SitesIdGenerator(connection));
		_ctx = ctx;
	}
}
