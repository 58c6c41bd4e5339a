package com.dorviza.webcenter.task.migration;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The DataSourceConnector is responsible to establish a connection to a database described
 * by the DataSourceDescriptor.
 * Every DataSourceConnector has a DataSourceDescriptor. Is is 'bound' to this data source.
 * <p>
 * The connect() method accepts no arguments. To change the datasource, one should create 
 * a new DataSourceConnector instance.
 */
public class DataSourceConnector {

	private DataSourceDescriptor dsDescriptor;

	/**
	 * @param dsd the not-null DataSourceDescriptor
	 */
	public DataSourceConnector (DataSourceDescriptor dsd) {
		if (dsd == null) 
			throw new IllegalArgumentException("null argument not allowed");
		dsDescriptor = dsd;
	}

	/**
	 * Connects to the datasource.
	 */
	public Connection connect() 
		throws SQLException, ClassNotFoundException, IllegalCharsetNameException {
		// Loading the driver class lets older JDBC drivers register with DriverManager before
		// getConnection; a missing driver throws ClassNotFoundException.
		Class.forName (dsDescriptor.getDriver());
		Properties info = new Properties();
		String charset = dsDescriptor.getCharset();
		// A null or unsupported charset is simply left out. A malformed name makes isSupported
		// throw IllegalCharsetNameException.
		if (charset != null && Charset.isSupported(charset)) {
			info.put("charSet",charset);
		}
		// Credentials are sent only when the descriptor asks for a login.
		if (dsDescriptor.isLoginRequired()) {
			info.put("user",dsDescriptor.getLogin());
			info.put("password",dsDescriptor.getPassword());
		}
		return DriverManager.getConnection(dsDescriptor.getUrl(),info);
	}

}
