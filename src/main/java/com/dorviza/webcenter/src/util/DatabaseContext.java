package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.sqlformatter.OracleDDLFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlDDLFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerDDLFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.Nullable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class wraps the database context. It manages the general access to
 * the database.
 */
public class DatabaseContext {

	private final static Logger log = LogMgr.getLogger(DatabaseContext.class);

	private DBType dbtype;
	private Connection _con;
	@Nullable
	private com.dorviza.webcenter.src.util.sql.Connection _wrapCon;
	private SqlSelectFormatter sqlSelectFormatter = null;
	private SqlUpdateFormatter sqlUpdateFormatter = null;

	public void setDbtype(final DBType dbtype) {
		this.dbtype = dbtype;
	}

	public DBType getDbtype() {
		return dbtype;
	}

	/**
	 * Returns correct syntax for a stored procedure in the from clause
	 * @param storedProcedure the stored procedure to process
	 * @return correct syntax ready to use in select statement
	 */
	public String prepareStoredProcedureForFromClause(final String storedProcedure) {
		// Oracle needs a table function wrapper, so "fn(1)" becomes "table(fn(1))". SQL Server
		// uses the call as it is.
		switch (dbtype) {
		case ORACLE:
			return String.format("table(%s)", storedProcedure);
		case SQLSERVER:
			return storedProcedure;
		case POSTGRESQL:
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
					"Not implemented for DB Type: " + this.dbtype);
		// The null case turns an unset dbtype into this error instead of a NullPointerException
		// from the switch.
		case null, default:
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
					"Unknown DB Type: " + this.dbtype);
		}
	}

	/**
	 * sets the connection for the context and initializes the according
	 * SqlFormatter instances, in the case of 'newCon' is null, the wrapper
	 * connection will be set to null, too.
	 * @param newCon the new connection to set in the DatabaseContext
	 * @throws SQLException
	 */
	public void setConnection(final Connection newCon) throws SQLException {
		// The raw connection is replaced even when null, so getJDBCConnection and getConnection
		// stay in step.
		_con = newCon;

		if (null != newCon) {
			// Each new wrapper receives clone() of the formatters, not the context's own
			// instances. If no formatter is set, the wrapper gets null.
			SqlSelectFormatter selFormatter = (null != sqlSelectFormatter) ? sqlSelectFormatter.clone() : null;
			SqlUpdateFormatter updFormatter = (null != sqlUpdateFormatter) ? sqlUpdateFormatter.clone() : null;
			_wrapCon = new com.dorviza.webcenter.src.util.sql.Connection(newCon, selFormatter, updFormatter);
		} else {
			_wrapCon = null;
		}
	}

	/**
	 * Returns the wrapper connection of the context
	 * @return the wrapper connection
	 */
	public com.dorviza.webcenter.src.util.sql.Connection getConnection() {
		return _wrapCon;
	}

	/**
	 * @return the SqlSelectFormatter instance for the context
	 */
	public SqlSelectFormatter getSqlSelectFormatter() {
		// Throws NullPointerException if no select formatter has been set.
		return sqlSelectFormatter.clone();
	}

	/**
	 * @return the SqlUpdateFormatter instance for the context
	 */
	public SqlUpdateFormatter getSqlUpdateFormatter() {
		return sqlUpdateFormatter.clone();
	}

	/**
	 * Returns the low-level JDBC database connection.
	 * @return the low-level JDBC database connection
	 */
	public Connection getJDBCConnection() {
		return _con;
	}

	/**
	 * @return the SqlDDLFormatter instance for the context
	 */
	public SqlDDLFormatter getSqlDDLFormatter() {
		// Builds a new formatter on every call, unlike the select and update formatters, which are
		// stored.
		switch (dbtype) {
		case SQLSERVER:
			return new SqlServerDDLFormatter();

		case ORACLE:
			return new OracleDDLFormatter();

		case POSTGRESQL:
			throw new IllegalArgumentException("Not implemented for DB Type: " + this.dbtype);

		case null, default:
			throw new IllegalArgumentException("Not supported database type: " + dbtype);
		}
	}

	/**
	 * sets the select sql formatter to use in this context
	 * @param sqlSelectFormatter the instance to use
	 */
	public void setSqlSelectFormatter(final SqlSelectFormatter sqlSelectFormatter) {
		this.sqlSelectFormatter = sqlSelectFormatter;
		// Keeps the current wrapper in line with the context. A later setConnection clones the
		// stored formatter.
		if (null != this._wrapCon) {
			this._wrapCon.setSqlSelectFormatter(sqlSelectFormatter);
		}
	}

	/**
	 * sets the update sql formatter to use in this context
	 * @param sqlUpdateFormatter the instance to use
	 */
	public void setSqlUpdateFormatter(final SqlUpdateFormatter sqlUpdateFormatter) {
		this.sqlUpdateFormatter = sqlUpdateFormatter;
		if (null != this._wrapCon) {
			this._wrapCon.setSqlUpdateFormatter(sqlUpdateFormatter);

		}
	}

	/**
	 * Checks whether database is connected
	 * @return true if db is connected
	 */
	public boolean isDatabaseConnected() throws SQLException {
		// False both when no connection was set and when the wrapper reports closed.
		return (_wrapCon != null && !_wrapCon.isClosed());
	}

	/**
	 * Releases the connection stored in this context
	 */
	public void releaseConnections() {
		// Never throws. Any failure, including an Error, is only logged, and the connection may
		// then stay set.
		try {
			com.dorviza.webcenter.src.util.sql.Connection c = getConnection();
			if (c != null) {
				if (!c.isClosed()) {
					c.close();
				}
				// Clears both the raw and the wrapper connection, so isDatabaseConnected returns
				// false afterwards.
				setConnection(null);
			}
		} catch (Throwable t) {
			log.log(Level.SEVERE, "Error while releasing connection", t);
		}
	}

}
