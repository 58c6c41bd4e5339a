/*
 * Maps PageListDocVersionProperties to its table: loadData and setupData move the three fields
 * between columns and object, loadByDocVersionID fetches the row of one version, and destroy
 * deletes by ID.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Loads and saves where a document version stands in its page list (table
 * PageList_DocVersion_Properties): the 1-based index of its first page and its page count.
 */
public class PageListDocVersionPropertiesDB extends BaseObjectDB<PageListDocVersionProperties> implements IDestroy
{
	public static final String TABLENAME = "PageList_DocVersion_Properties";

	public class Columns
	{
		public static final String DOCVERSION_ID = "DocVersion_Id";
		/**
		 * The index column is named IndexInPageList in the table but maps to the index field and
		 * getIndex.
		 */
		public static final String INDEX = "IndexInPageList";
		public static final String VERSION_NR_PAGES = "VersionNrPages";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected PageListDocVersionProperties makeItem()
	{
		return new PageListDocVersionProperties();
	}

	@Override
	protected boolean loadData(ResultSet rs, PageListDocVersionProperties properties) throws SQLException
	{
		// Version fields are filled only when the base read succeeds; on false they stay at their
		// defaults.
		boolean retval = super.loadData(rs, properties);
		if (retval) {
			properties.setDocVersionID(JdbcUtility.getID(rs, Columns.DOCVERSION_ID));
			properties.setIndex(JdbcUtility.getInt(rs, Columns.INDEX));
			properties.setVersionNrPages(JdbcUtility.getInt(rs, Columns.VERSION_NR_PAGES));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, PageListDocVersionProperties properties)
	{
		formatter.addIdField(Columns.DOCVERSION_ID, properties.getDocVersionID());
		formatter.addIntField(Columns.INDEX, properties.getIndex());
		formatter.addIntField(Columns.VERSION_NR_PAGES, properties.getVersionNrPages());
		formatter.addBooleanField(DELETED, properties.isDeleted());
	}

	/**
	 * The page list properties, not deleted, of the document version docVersionID, or null.
	 */
	public PageListDocVersionProperties loadByDocVersionID(AppContext ctx, String docVersionID) throws SQLException
	{
		// Both values are bound as parameters; the deleted flag is bound to false so soft-deleted
		// rows are skipped.
		String statementString = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.DOCVERSION_ID + " = ? AND "
				+ DELETED + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, docVersionID);
			pstmt.setBoolean(2, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				// At most one row is used; further rows for the same version are never read.
				if (rs.next()) {
					PageListDocVersionProperties properties = new PageListDocVersionProperties();
					if (loadData(rs, properties)) {
						properties.successfulUpdate();
						return properties;
					}
				}
			}
		}
		catch (SQLException ex) {
			// Logged with the statement text, then rethrown so the caller still handles the
			// failure.
			LogMgr.getLogger().logp(Level.SEVERE, "PageListDocVersionPropertiesDB", "loadByDocVersionID",
					statementString, ex);
			throw ex;
		}
		// Reached when no row matches or the base read rejects the first one.
		return null;
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		// Delegates to the base destroy for this table.
		destroy(ctx, Id, TABLENAME);
	}
}
