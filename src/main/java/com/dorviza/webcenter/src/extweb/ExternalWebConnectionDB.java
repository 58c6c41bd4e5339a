/*
 * Maps ExternalWebConnection objects to table rows through the BaseObjectDB hooks. tableName and
 * makeItem tell the base class what to load, loadData reads this class's columns after the base
 * fields, and setupData lists the columns to write. The private query helper runs a parameterized
 * SELECT, builds one connection per row and keeps only the rows loadData accepts. findByName and
 * loadList both go through query and select only rows whose DELETED column is 0.
 */
package com.dorviza.webcenter.src.extweb;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves ExternalWebConnection rows of the table ExternalWeb_Configurations.
 */
public class ExternalWebConnectionDB extends BaseObjectDB<ExternalWebConnection>
{
	private static final Logger log = LogMgr.getLogger(ExternalWebConnectionDB.class);

	/**
	 * Also written literally into the SELECT statements below.
	 */
	public static final String TABLENAME = "ExternalWeb_Configurations";

	public class Columns
	{
		public static final String NAME = "Name";
		public static final String URL = "Url";
		public static final String TYPE = "Type";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected ExternalWebConnection makeItem()
	{
		return new ExternalWebConnection();
	}

	@Override
	protected boolean loadData(ResultSet rs, ExternalWebConnection connection) throws SQLException
	{
		// The columns of this class are read only when the base fields loaded; a false result
		// makes query drop the row.
		boolean retval = super.loadData(rs, connection);
		if (retval) {
			connection.setName(JdbcUtility.getString(rs, Columns.NAME));
			connection.setUrl(JdbcUtility.getString(rs, Columns.URL));
			// getInt returns 0 for an SQL NULL, which is the same as the default type.
			connection.setType(rs.getInt(Columns.TYPE));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ExternalWebConnection connection)
	{
		formatter.addBooleanField(DELETED, connection.isDeleted());
		formatter.addStringField(Columns.NAME, connection.getName(), false);
		formatter.addStringField(Columns.URL, connection.getUrl(), false);
		// The type is written as a short, while loadData reads it back with getInt.
		formatter.addShortField(Columns.TYPE, (short) connection.getType());
	}

	public boolean load(AppContext ctx, String id, ExternalWebConnection connection) throws SQLException
	{
		return super.load(ctx, TABLENAME, id, connection);
	}

	/**
	 * The non deleted connection with the given name; null when there is none.
	 */
	public ExternalWebConnection findByName(AppContext ctx, String name) throws SQLException
	{
		// The name is bound as a statement parameter, not joined into the SQL text. When several
		// rows match, the first one returned is taken; with no ORDER BY, the database decides
		// which row comes first.
		List<ExternalWebConnection> found = query(ctx, "SELECT * FROM " + TABLENAME + " WHERE " + DELETED + " = 0 AND " + Columns.NAME + " = ?", name);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Adds every non deleted connection to list, ordered by name.
	 */
	public void loadList(AppContext ctx, List<ExternalWebConnection> list) throws SQLException
	{
		// Appends to list without clearing it, so entries already in the list remain.
		list.addAll(query(ctx, "SELECT * FROM " + TABLENAME + " WHERE " + DELETED + " = 0 ORDER BY " + Columns.NAME));
	}

	private List<ExternalWebConnection> query(AppContext ctx, String statementString, Object... values) throws SQLException
	{
		List<ExternalWebConnection> result = new ArrayList<ExternalWebConnection>();
		// Only the statement and the result set are closed here; the connection from ctx is left
		// open.
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			// JDBC parameter positions start at 1, hence i + 1.
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					ExternalWebConnection connection = new ExternalWebConnection();
					if (loadData(rs, connection)) {
						// The setters in loadData mark the object modified, and successfulUpdate
						// is called on each loaded row before it is returned.
						connection.successfulUpdate();
						result.add(connection);
					}
				}
			}
		} catch (SQLException ex) {
			// The statement text is logged and the exception is thrown again, so callers still see
			// the failure.
			log.logp(Level.SEVERE, ExternalWebConnectionDB.class.getSimpleName(), "query", statementString, ex);
			throw ex;
		}
		return result;
	}

	public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception
	{
		markAsDeleted(ctx, id, TABLENAME, Columns.NAME, false);
	}
}
