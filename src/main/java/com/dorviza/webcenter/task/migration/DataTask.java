package com.dorviza.webcenter.task.migration;

import com.valvonex.wc.task.AbstractTask;

import java.nio.charset.IllegalCharsetNameException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base for import tasks. It keeps named JDBC connections, opened on demand through a single
 * connector built from sourceDescriptor.
 */
public abstract class DataTask extends AbstractTask {

	/** Descriptor of the Data source */
	protected DataSourceDescriptor sourceDescriptor;
	/** Indicates whether temp files created during execution should be removed. */
	protected boolean deleteTempFiles = true;
	/** The connection(s) to data sources */
	protected transient Map connections;
	/** The Data Source Connector */
	protected DataSourceConnector dsConnector;

	public DataTask() {
		super();
		typeName = "WebCenter Data Import";
		descriptiveName = "Data import task for WebCenter";
	}

	/**
	 * Additional initialisation. Must be invoked in subClasses.
	 * This implementation creates a connections map.
	 */
	@Override
	public void init() throws Exception {
		super.init();
		// The map stays null until init() runs, so getConnection and close need init first.
		// LinkedHashMap makes close() go through connections in the order they were opened.
		connections = new LinkedHashMap();
	}

	/**
	 * Additional cleaning-up. Must be invoked in subClasses.
	 * This implementation closes the connections.
	 */
	@Override
	public void close() throws Exception {
		Collection collection = connections.values();
		Iterator iterator = collection.iterator();
		while (iterator.hasNext()) {
			// Close errors are swallowed so that one failing connection does not stop the rest
			// from closing or the map from being cleared.
			try {
				((Connection)iterator.next()).close();
			} catch (Exception x) {}
		}
		connections.clear();
		super.close();
	}

	/**
	 * Access to the DataSource connection. It returns the connection that has the
	 * specified name, connecting through the DataSourceConnector when it is missing
	 * or closed.
	 */
	public Connection getConnection(String name) 
		throws IllegalCharsetNameException, SQLException, ClassNotFoundException {
		Connection conn = (Connection) connections.get(name);
		// A closed connection is replaced by a new one under the same name.
		if ((conn == null) || (conn.isClosed())) {
			// Connect...
			if (dsConnector == null) {
				if (sourceDescriptor == null)
					throw new IllegalStateException("null data source descriptor");
				// The connector is built once, so changing the descriptor later does not affect
				// connections made after that.
				dsConnector = new DataSourceConnector(sourceDescriptor);
			}
			conn = dsConnector.connect();
			connections.put(name,conn);
		}
		return conn;
	}

	public DataSourceDescriptor getSourceDescriptor() {
		return sourceDescriptor;
	}

	public void setSourceDescriptor(DataSourceDescriptor descriptor)
	{
		sourceDescriptor = descriptor;
	}

	public boolean isDeleteTempFiles() {
		return deleteTempFiles;
	}
	
	public void setDeleteTempFiles(boolean b) {
		deleteTempFiles = b;
	}

}
