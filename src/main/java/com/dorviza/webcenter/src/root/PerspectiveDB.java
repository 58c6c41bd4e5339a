/*
 * Maps Perspective objects to rows of one table by overriding the BaseObjectDB hooks for the table
 * name, reading a row and filling an update. Most lookups go through loadPerspectives, which takes
 * the context's select formatter, appends a caller's where clause and binds positional values.
 * findByVersionIdAndName copies the first match into the caller's object, and its fetch-handler
 * form runs the same lookup for each requested key. getLucenePerspectives runs its own join
 * against document versions. Deleting and destroying rows are passed on to inherited methods with
 * this table name.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.enums.Perspectives;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves the perspectives of document versions (table Perspectives). A perspective is
 * found by its version and name; its file is stored under the file pointer FP_ID.
 */
public class PerspectiveDB extends BaseObjectDB implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(PerspectiveDB.class);
	public static final String TABLENAME = "Perspectives";

	public static class Columns
	{
		public static final String NAME = "PerspectiveName";
		public static final String FILE_NAME = "FileName";
		public static final String VERSION_ID = "Version_id";
		public static final String FILE_POINTER_ID = "FP_ID";
		public static final String FIRST_DOWNLOADED = "First_Downloaded";
	}

	/**
	 * The base class uses this name for its own loads, deletes and destroys.
	 */
	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		// The common columns are read first, and the perspective columns are read only when that
		// succeeds; FP_ID is not read here.
		boolean retval = super.loadData(rs, object);
		if (retval) {
			Perspective perspective = (Perspective) object;
			perspective.setName(JdbcUtility.getString(rs, Columns.NAME));
			perspective.setFileName(JdbcUtility.getString(rs, Columns.FILE_NAME));
			perspective.setVersionID(JdbcUtility.getID(rs, Columns.VERSION_ID));
			// JDBC returns null for a SQL NULL timestamp, so a perspective that was never
			// downloaded keeps a null time.
			perspective.setFirstDownloaded(rs.getTimestamp(Columns.FIRST_DOWNLOADED));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		Perspective perspective = (Perspective) object;
		formatter.addStringField(Columns.NAME, perspective.getName(), false);
		formatter.addStringField(Columns.FILE_NAME, perspective.getFileName(), false);
		formatter.addIdField(Columns.VERSION_ID, perspective.getVersionID());
		// FP_ID and First_Downloaded are left out of the statement when their value is null.
		if (null != perspective.getRemoteFile())
			formatter.addIdField(Columns.FILE_POINTER_ID, perspective.getRemoteFile().getRemoteID());
		if (null != perspective.getFirstDownloaded())
			formatter.addTimestampField(Columns.FIRST_DOWNLOADED, perspective.getFirstDownloaded());
		formatter.addBooleanField(DELETED, perspective.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * The perspectives whose row matches where (with ? for values).
	 */
	protected Vector<Perspective> loadPerspectives(AppContext ctx, String where, Object... values) throws SQLException
	{
		Vector<Perspective> list = new Vector<Perspective>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// clear() drops whatever an earlier statement left in the formatter taken from the context
		// before the view is set.
		formatter.clear();
		formatter.setView(TABLENAME);
		// The where text is appended as is, so it must start with a space; values bind in order to
		// its ? marks at index i + 1, because JDBC counts from 1.
		String statementString = formatter.getStatement() + where;
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					Perspective perspective = new Perspective();
					// Rows whose loadData returns false are skipped; successfulUpdate runs after
					// the setters in loadData have marked the object modified.
					if (loadData(rs, perspective)) {
						perspective.successfulUpdate();
						list.add(perspective);
					}
				}
			}
		}
		catch (SQLException | RuntimeException ex) {
			// The statement text is logged with the exception, which is rethrown unchanged;
			// runtime exceptions are logged too.
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return list;
	}

	/**
	 * Appends to resultList the ids of the document versions of type docTypeID, not deleted, whose
	 * Lucene perspective, not deleted, changed after timestamp.
	 */
	public void getLucenePerspectives(AppContext ctx, Timestamp timestamp, String docTypeID, Vector<String> resultList)
			throws SQLException
	{
		// The bound values, in order, are the Lucene name, false for both deleted flags, the doc
		// type, and the time, which must be strictly later. DISTINCT lists a version once even
		// when several rows match. resultList is appended to, not cleared.
		String statementString = "SELECT DISTINCT p." + Columns.VERSION_ID + " FROM " + TABLENAME + " p JOIN "
				+ DocVersionDB.TABLENAME + " v ON v." + ID + " = p." + Columns.VERSION_ID + " WHERE p." + Columns.NAME
				+ " = ? AND p." + DELETED + " = ? AND v." + DELETED + " = ? AND v." + DocVersionDB.Columns.DOCTYPE_ID
				+ " = ? AND p." + LAST_MODIFIED + " > ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, DocTypePlugin.Perspective.LUCENE);
			pstmt.setBoolean(2, false);
			pstmt.setBoolean(3, false);
			pstmt.setString(4, docTypeID);
			pstmt.setTimestamp(5, timestamp);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					resultList.add(JdbcUtility.getID(rs, Columns.VERSION_ID));
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}

	public boolean findByVersionIdAndName(AppContext ctx, String versionId, String name, Perspective perspective)
			throws SQLException
	{
		// By default deleted perspectives are excluded.
		return findByVersionIdAndName(ctx, versionId, name, perspective, true);
	}

	/**
	 * Loads into perspective the perspective name of version versionId; with applyDeletedFlag a
	 * deleted one is not found. False when there is none.
	 */
	public boolean findByVersionIdAndName(AppContext ctx, String versionId, String name, Perspective perspective,
			boolean applyDeletedFlag) throws SQLException
	{
		String where = " WHERE " + Columns.VERSION_ID + " = ? AND " + Columns.NAME + " = ?";
		// With the flag, a third condition is added and false is bound to it.
		Vector<Perspective> found = applyDeletedFlag
				? loadPerspectives(ctx, where + " AND " + DELETED + " = ?", versionId, name, false)
				: loadPerspectives(ctx, where, versionId, name);
		// The caller's object is cleared before the check, so it comes back reset even when false
		// is returned.
		perspective.clear();
		if (found.isEmpty())
			return false;
		// With several matches only the first row is used; the query has no ORDER BY, so which row
		// comes first is not fixed.
		Perspective first = found.firstElement();
		// The base fields come from copy and the perspective fields from the setters; the remote
		// file is not carried over.
		perspective.copy(first);
		perspective.setName(first.getName());
		perspective.setFileName(first.getFileName());
		perspective.setVersionID(first.getVersionID());
		perspective.setFirstDownloaded(first.getFirstDownloaded());
		perspective.successfulUpdate();
		return true;
	}

	/**
	 * The perspective name of version versionId that is not deleted, through the fetch handler;
	 * null when there is none.
	 */
	public FetchResult<Perspective> findByVersionIdAndName(FetchHandler fh, AppContext ctx, String versionId, String name)
	{
		// The key pairs the version ID with the name, and the bulk identifier names this lookup
		// for the fetch handler.
		return fh.requestItem(ctx, new Pair<String, String>(versionId, name),
				new Fetcher<AppContext, Pair<String, String>, Perspective>() {
					@Override
					public String getBulkIdentifier()
					{
						return PerspectiveDB.class.getName() + ":findByVersionIdAndName";
					}

					@Override
					public Map<Pair<String, String>, Perspective> load(AppContext c, List<Pair<String, String>> keys)
							throws Exception
					{
						Map<Pair<String, String>, Perspective> result = new HashMap<>();
						// Each key runs its own query with deleted rows excluded, and a key with
						// no match maps to null.
						for (Pair<String, String> key : keys) {
							Perspective perspective = new Perspective();
							result.put(key, findByVersionIdAndName(c, key.getLeft(), key.getRight(), perspective, true)
									? perspective : null);
						}
						return result;
					}
				});
	}

	/**
	 * The perspectives, deleted or not, whose version ID starts with prefix.
	 */
	public Vector<Perspective> loadPerspectiveWithDocversionIdLikeSubString(AppContext ctx, String prefix) throws SQLException
	{
		// "%" is appended for LIKE, so a prefix of "12" matches "123" and "12A"; a "%" or "_"
		// inside the prefix also acts as a wildcard.
		return loadPerspectives(ctx, " WHERE " + Columns.VERSION_ID + " LIKE ?", prefix + "%");
	}

	/**
	 * The perspectives, not deleted, of the proof report download formats (whose names start with
	 * "Proof Report").
	 */
	public List<Perspective> getAllProofReportPerspectives(AppContext ctx) throws SQLException
	{
		// The name pattern is the enum's name followed by "%", and false is bound to the deleted
		// flag.
		return loadPerspectives(ctx, " WHERE " + Columns.NAME + " LIKE ? AND " + DELETED + " = ?",
				Perspectives.PROOF_REPORT.getName() + "%", false);
	}

	/**
	 * Flags the perspective deleted.
	 */
	public void markAsDeletedForce(AppContext ctx, String Id) throws SQLException, Exception
	{
		// This is passed on to the inherited markAsDeleted with this table's name.
		markAsDeleted(ctx, Id, TABLENAME);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws Exception
	{
		// This is passed on to the inherited destroy with this table's name.
		destroy(ctx, Id, TABLENAME);
	}
}
