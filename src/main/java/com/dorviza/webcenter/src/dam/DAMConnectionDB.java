/*
 * Maps DAMConnection objects to and from rows of the DAMConnections table, building SQL with the
 * context's select formatter and reading rows through one private query helper. loadData copies
 * the four columns onto a connection after the base class reads its own, and setupData writes them
 * back together with the deleted flag. findByName, loadList and loadByIDs each clear the formatter
 * before building, so no clauses from an earlier use carry over. Deleting takes two steps:
 * markAsDeleted flags a row, while destroy removes it along with its document links.
 */
package com.dorviza.webcenter.src.dam;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves DAMConnection rows of the table DAMConnections.
 */
public class DAMConnectionDB extends BaseObjectDB<DAMConnection> implements IDestroy
{
	private static final Logger log = LogMgr.getLogger(DAMConnectionDB.class);

	public static final String TABLENAME = "DAMConnections";

	public class Columns
	{
		public static final String NAME = "Name";
		public static final String URL = "Url";
		public static final String PROVIDER = "Provider";
		public static final String DATA = "Data";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected DAMConnection makeItem()
	{
		return new DAMConnection();
	}

	@Override
	protected boolean loadData(ResultSet rs, DAMConnection connection) throws SQLException
	{
		// The base class reads its own columns first, and the DAM columns are read only when it
		// reports success. The same flag is returned so the caller can skip the row. Because the
		// setters ignore null, a null Name, Url or Provider column leaves the empty-string
		// default.
		boolean retval = super.loadData(rs, connection);
		if (retval) {
			connection.setName(JdbcUtility.getString(rs, Columns.NAME));
			connection.setUrl(JdbcUtility.getString(rs, Columns.URL));
			connection.setProvider(JdbcUtility.getString(rs, Columns.PROVIDER));
			connection.setData(JdbcUtility.getBytes(rs, Columns.DATA));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DAMConnection connection)
	{
		formatter.addBooleanField(DELETED, connection.isDeleted());
		formatter.addStringField(Columns.NAME, connection.getName(), false);
		formatter.addStringField(Columns.URL, connection.getUrl(), false);
		formatter.addStringField(Columns.PROVIDER, connection.getProvider(), false);
		formatter.addPreparedByteArrayField(Columns.DATA, connection.getData());
	}

	public boolean load(AppContext ctx, String id, DAMConnection connection) throws SQLException
	{
		return super.load(ctx, TABLENAME, id, connection);
	}

	/**
	 * The connection with the given name, deleted or not; null when there is none.
	 */
	public DAMConnection findByName(AppContext ctx, String name) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addStringWhereField(name, Columns.NAME);
		// No order is set, so if several rows share the name (deleted ones included), the database
		// decides which row comes first and is returned.
		List<DAMConnection> found = query(ctx, formatter.getStatement(), "findByName");
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Fills connections with every non deleted connection, ordered by name.
	 */
	public boolean loadList(AppContext ctx, List<DAMConnection> connections) throws SQLException
	{
		return loadList(ctx, connections, null);
	}

	/**
	 * Fills connections with the non deleted connections, ordered by name, whose provider is one of
	 * providers; all of them when providers is null or empty. True when the query ran.
	 */
	public boolean loadList(AppContext ctx, List<DAMConnection> connections, Collection<String> providers)
			throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addBooleanWhereField(false, DELETED);
		// A null or empty providers collection adds no provider condition. For example, passing
		// providers A and B keeps only rows whose Provider is A or B.
		if (CollectionUtils.checkForValue(providers))
			formatter.addStringSetWhereField(providers, Columns.PROVIDER);
		formatter.addOrderByField(Columns.NAME);
		// Results are appended, so entries already in connections stay. The method returns true or
		// throws; it never returns false.
		connections.addAll(query(ctx, formatter.getStatement(), "loadList"));
		return true;
	}

	/**
	 * The connections with the given IDs, deleted or not.
	 */
	public List<DAMConnection> loadByIDs(AppContext ctx, Collection<String> ids) throws SQLException
	{
		// A null or empty ID collection returns a new empty list without running a query.
		if (!CollectionUtils.checkForValue(ids))
			return new ArrayList<DAMConnection>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addIdSetWhereField(ids, ID);
		return query(ctx, formatter.getStatement(), "loadByIDs");
	}

	private List<DAMConnection> query(AppContext ctx, String statementString, String method) throws SQLException
	{
		List<DAMConnection> result = new ArrayList<DAMConnection>();
		try (Statement s = ctx.getConnection().createStatement();
			 ResultSet rs = s.executeQuery(statementString)) {
			while (rs.next()) {
				DAMConnection connection = new DAMConnection();
				// Rows that the base loadData rejects are dropped. successfulUpdate is called on
				// kept rows because the setters in loadData have just marked the object as
				// modified.
				if (loadData(rs, connection)) {
					connection.successfulUpdate();
					result.add(connection);
				}
			}
		} catch (SQLException ex) {
			// The SQL text and the calling method's name are logged at SEVERE, and then the same
			// exception is rethrown to the caller.
			log.logp(Level.SEVERE, DAMConnectionDB.class.getSimpleName(), method, statementString, ex);
			throw ex;
		}
		return result;
	}

	public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception
	{
		markAsDeleted(ctx, id, TABLENAME, Columns.NAME, false);
	}

	@Override
	public void destroy(AppContext ctx, String id) throws Exception
	{
		// Document_DAM_Link rows whose DAMID points at this connection are destroyed before the
		// connection row itself, so no link is left referring to a missing connection.
		destroyByForeignKey(ctx, DocumentDAMLinkDB.Columns.DAMID, id, DocumentDAMLinkDB.TABLENAME);
		destroy(ctx, id, TABLENAME);
	}

	/**
	 * Destroys the connections that were marked as deleted more than age ago, with their document
	 * links.
	 */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		// A fresh DAMConnectionDB is handed to BaseMgr.cleanup, so callers need no instance. The
		// running flag is passed through unchanged.
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new DAMConnectionDB());
	}
}
