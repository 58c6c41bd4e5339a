/*
 * Maps PageListPageProperties to its table and offers lookups by version: one page by index, all
 * pages of a version keyed by index, and a check for a page with a given approval status.
 * loadPageListPageDocVersionViewByDocId works differently: it passes a batch fetcher to a
 * FetchHandler, and that fetcher builds each document's page list through PageListUtils rather
 * than querying this table itself.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.pagelist.PageListUtils;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Loads and saves the pages of page list document versions (table PageList_Page_Properties); a
 * page is found by its version and its 0-based index in that version.
 */
public class PageListPagePropertiesDB extends BaseObjectDB<PageListPageProperties> implements IDestroy
{
	public static final String TABLENAME = "PageList_Page_Properties";

	public class Columns
	{
		public static final String DOCVERSION_ID = "DocVersion_Id";
		public static final String APPROVAL_STATUS = "Approval_Status";
		public static final String PAGE_NAME = "PageName";
		public static final String VERSION_PAGE_INDEX = "VersionPageIndex";
		public static final String SOURCE_ID = "SourceID";
		public static final String SHEET_NAME = "SheetName";
		public static final String SHEET_SIDE = "SheetSide";
		public static final String BLANK = "Blank";
		/**
		 * Unlike the other column names this one is lower case; it holds the annotation value
		 * stored as an int.
		 */
		public static final String ANNOTATION = "annotation";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected PageListPageProperties makeItem()
	{
		return new PageListPageProperties();
	}

	@Override
	protected boolean loadData(ResultSet rs, PageListPageProperties page) throws SQLException
	{
		// Page fields are read only after the base class accepts the row; its result is returned
		// unchanged.
		boolean retval = super.loadData(rs, page);
		if (retval) {
			page.setDocVersionID(JdbcUtility.getID(rs, Columns.DOCVERSION_ID));
			// The approval status is read with getID, the same reader used for the version ID,
			// though it is written below as a plain string.
			page.setApprovalStatus(JdbcUtility.getID(rs, Columns.APPROVAL_STATUS));
			page.setPageName(JdbcUtility.getString(rs, Columns.PAGE_NAME));
			page.setVersionPageIndex(JdbcUtility.getInt(rs, Columns.VERSION_PAGE_INDEX));
			page.setSourceID(JdbcUtility.getString(rs, Columns.SOURCE_ID));
			page.setSheetName(JdbcUtility.getString(rs, Columns.SHEET_NAME));
			page.setSheetSide(JdbcUtility.getString(rs, Columns.SHEET_SIDE));
			page.setBlank(JdbcUtility.getInt(rs, Columns.BLANK));
			page.setHasAnnotation(JdbcUtility.getInt(rs, Columns.ANNOTATION));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, PageListPageProperties page)
	{
		formatter.addIdField(Columns.DOCVERSION_ID, page.getDocVersionID());
		formatter.addStringField(Columns.APPROVAL_STATUS, page.getApprovalStatus(), false);
		formatter.addStringField(Columns.PAGE_NAME, page.getPageName(), false);
		formatter.addIntField(Columns.VERSION_PAGE_INDEX, page.getVersionPageIndex());
		formatter.addStringField(Columns.SOURCE_ID, page.getSourceID(), false);
		// Sheet name, sheet side and blank have no getters on the page, so their protected fields
		// are written directly.
		formatter.addStringField(Columns.SHEET_NAME, page._SheetName, false);
		formatter.addStringField(Columns.SHEET_SIDE, page._SheetSide, false);
		formatter.addIntField(Columns.BLANK, page._Blank);
		formatter.addIntField(Columns.ANNOTATION, page.getHasAnnotation());
		formatter.addBooleanField(DELETED, page.isDeleted());
	}

	/**
	 * The page, not deleted, at 0-based index pageNr of docVersionID, or null.
	 */
	public PageListPageProperties loadByDocVersionIDandPageNr(AppContext ctx, String docVersionID, int pageNr)
			throws SQLException
	{
		// Three bound parameters: the version, the page index, and false for the deleted flag.
		String statementString = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.DOCVERSION_ID + " = ? AND "
				+ Columns.VERSION_PAGE_INDEX + " = ? AND " + DELETED + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, docVersionID);
			pstmt.setInt(2, pageNr);
			pstmt.setBoolean(3, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				// Only the first matching row is used; null follows when there is none or the base
				// read rejects it.
				if (rs.next()) {
					PageListPageProperties page = new PageListPageProperties();
					if (loadData(rs, page)) {
						page.successfulUpdate();
						return page;
					}
				}
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "PageListPagePropertiesDB", "loadByDocVersionIDandPageNr",
					statementString, ex);
			throw ex;
		}
		return null;
	}

	/**
	 * The pages, not deleted, of docVersionID by their 0-based index in the version.
	 */
	public Hashtable<Integer, PageListPageProperties> loadByDocVersionID(AppContext ctx, String docVersionID)
			throws SQLException
	{
		// Keyed by VersionPageIndex; when two rows share an index, only the one read last is kept.
		Hashtable<Integer, PageListPageProperties> pages = new Hashtable<Integer, PageListPageProperties>();
		String statementString = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.DOCVERSION_ID + " = ? AND "
				+ DELETED + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, docVersionID);
			pstmt.setBoolean(2, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					PageListPageProperties page = new PageListPageProperties();
					// A row that the base read rejects is skipped, so the table can hold fewer
					// pages than the rows returned.
					if (loadData(rs, page)) {
						page.successfulUpdate();
						pages.put(page.getVersionPageIndex(), page);
					}
				}
			}
		}
		catch (SQLException ex) {
			// The failing statement is logged and the exception rethrown, so a partly filled table
			// is never returned.
			LogMgr.getLogger().logp(Level.SEVERE, "PageListPagePropertiesDB", "loadByDocVersionID", statementString, ex);
			throw ex;
		}
		return pages;
	}

	/**
	 * Requests the pages of a page list document (see PageListUtils.buildPageList); pages that no
	 * version holds are left out, and a document without page list properties gets no result.
	 */
	public FetchResult<List<PageListPageDocVersionView>> loadPageListPageDocVersionViewByDocId(FetchHandler fh, AppContext ctx, String documentId)
	{
		// requestItem receives the context, this document ID and a Fetcher whose load works on a
		// list of IDs and returns its results keyed by ID.
		return fh.requestItem(ctx, documentId, new Fetcher<AppContext, String, List<PageListPageDocVersionView>>() {
			@Override
			public String getBulkIdentifier()
			{
				// The identifier is the same fixed string on every call, built from this class
				// name and a suffix.
				return PageListPagePropertiesDB.class.getName() + ":pagesByDocumentId";
			}

			@Override
			public Map<String, List<PageListPageDocVersionView>> load(AppContext ctx, List<String> documentIds) throws Exception
			{
				Map<String, List<PageListPageDocVersionView>> result = new HashMap<>();
				// Each ID in the batch is built separately, with one PageListUtils.buildPageList
				// call per document; the false argument is passed as is.
				for (String docId : documentIds) {
					Vector<PageListPageDocVersionView> pages = PageListUtils.buildPageList(ctx, docId, false);
					// A null page list means no entry is put in the map for that ID.
					if (pages != null) {
						// Null entries are removed from the returned vector in place before it is
						// stored.
						pages.removeIf(Objects::isNull);
						result.put(docId, pages);
					}
				}
				return result;
			}
		});
	}

	/**
	 * True when a page of docVersionID, not deleted, has the approval status approvalStatusID.
	 */
	public boolean existPageWithApprovalStatus(AppContext ctx, String docVersionID, String approvalStatusID)
			throws SQLException, Exception
	{
		// The key maps column names to required values; both the version and the status must
		// match.
		java.util.Map<String, String> key = new java.util.HashMap<String, String>();
		key.put(Columns.DOCVERSION_ID, docVersionID);
		key.put(Columns.APPROVAL_STATUS, approvalStatusID);
		return existByForeignKey(ctx, TABLENAME, key);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		// Delegates to the base destroy for this table.
		destroy(ctx, Id, TABLENAME);
	}
}
