/*
 * Maps PageListDocProperties to its table: loadData and setupData translate between columns and
 * fields, loadByDocumentID looks up the row of one document, and destroy removes a row by ID.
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
 * Loads and saves the page list properties of documents (table PageList_Document_Properties).
 */
public class PageListDocPropertiesDB extends BaseObjectDB<PageListDocProperties> implements IDestroy
{
	public static final String TABLENAME = "PageList_Document_Properties";

	public class Columns
	{
		public static final String DOC_ID = "Doc_Id";
		public static final String NR_PAGES = "NrPages";
		public static final String BINDING = "Binding";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected PageListDocProperties makeItem()
	{
		return new PageListDocProperties();
	}

	@Override
	protected boolean loadData(ResultSet rs, PageListDocProperties properties) throws SQLException
	{
		// Document fields are read only after the base class accepts the row, and its result is
		// passed back unchanged.
		boolean retval = super.loadData(rs, properties);
		if (retval) {
			properties.setDocID(JdbcUtility.getID(rs, Columns.DOC_ID));
			properties.setNrPages(JdbcUtility.getInt(rs, Columns.NR_PAGES));
			properties.setBinding(JdbcUtility.getShort(rs, Columns.BINDING));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, PageListDocProperties properties)
	{
		formatter.addIdField(Columns.DOC_ID, properties.getDocID());
		formatter.addIntField(Columns.NR_PAGES, properties.getNrPages());
		// Binding has no getter, so the protected field is read directly.
		formatter.addShortField(Columns.BINDING, properties._Binding);
		formatter.addBooleanField(DELETED, properties.isDeleted());
	}

	/**
	 * The page list properties, not deleted, of the document docID, or null.
	 */
	public PageListDocProperties loadByDocumentID(AppContext ctx, String docID) throws SQLException
	{
		// The deleted flag is bound as a parameter set to false rather than written into the SQL
		// text.
		String statementString = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.DOC_ID + " = ? AND " + DELETED
				+ " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, docID);
			pstmt.setBoolean(2, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				// Only the first match is taken; if a document has several such rows, the rest are
				// ignored.
				if (rs.next()) {
					PageListDocProperties properties = new PageListDocProperties();
					if (loadData(rs, properties)) {
						properties.successfulUpdate();
						return properties;
					}
				}
			}
		}
		catch (SQLException ex) {
			// The failing SQL text is logged before the exception is rethrown unchanged, so
			// callers still see the failure.
			LogMgr.getLogger().logp(Level.SEVERE, "PageListDocPropertiesDB", "loadByDocumentID", statementString, ex);
			throw ex;
		}
		return null;
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		// Delegates to the base destroy with this table's name.
		destroy(ctx, Id, TABLENAME);
	}
}
