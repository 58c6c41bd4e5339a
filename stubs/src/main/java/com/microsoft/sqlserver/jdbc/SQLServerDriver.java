package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the SQL Server JDBC driver, which the archive data source loads by name. SQL Server
 * cannot run on this machine; its stand-in is H2 in SQL Server mode. This driver takes the SQL
 * Server URLs jdbc:sqlserver://host[:port][;databaseName=name][;user=...][;password=...] and opens
 * the H2 database of that name on the H2 server at host:port (port 1433 when none is given), in SQL
 * Server mode with the schema webcenter as the default schema. The user and password come from the
 * connection properties, else from the URL.
 */
public class SQLServerDriver implements Driver {
    private static final String PREFIX = "jdbc:sqlserver://";
    private static final String H2_SETTINGS = ";MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE;SCHEMA=webcenter";

    static {
        try {
            DriverManager.registerDriver(new SQLServerDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Driver h2 = new org.h2.Driver();

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    /** The H2 URL of a SQL Server URL, with the URL's user and password moved into properties. */
    private static String toH2Url(String url, Properties properties) throws SQLException {
        String[] parts = url.substring(PREFIX.length()).split(";");
        String server = parts[0].isEmpty() ? "localhost" : parts[0];
        String database = null;
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq <= 0)
                continue;
            String key = parts[i].substring(0, eq).trim().toLowerCase();
            String value = parts[i].substring(eq + 1).trim();
            if (key.equals("databasename") || key.equals("database"))
                database = value;
            else if (key.equals("user") || key.equals("password"))
                properties.putIfAbsent(key, value);
        }
        if (database == null)
            throw new SQLException("No databaseName in " + url);
        return "jdbc:h2:tcp://" + (server.contains(":") ? server : server + ":1433") + "/" + database + H2_SETTINGS;
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        Properties properties = new Properties();
        if (info != null)
            properties.putAll(info);
        return h2.connect(toH2Url(url, properties), properties);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
