/*
 * Maps Annotation objects to rows of annotation_comment by filling in the hooks of BaseObjectDB:
 * the table name, a new item, reading a row and writing a row. loadData reads table rows after the
 * base class has read the common fields, while loadDataFromView reads rows of the view
 * DocVersion_AnnotationCommentsQ, whose columns carry their own prefixed names. Deletion here is
 * mostly a flag: markAsDeleted and markAsDeletedByUser set the inherited DELETED column, and
 * loadByDocumentVersionID lists only rows where it is false. Failing SQL is logged with the
 * statement text and then rethrown.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Loads and saves the annotation comments users make on document versions (table
 * annotation_comment).
 */
public class AnnotationDB extends BaseObjectDB<Annotation> implements IDestroy
{
	public static final String TABLENAME = "annotation_comment";

	/**
	 * Column names of the table itself, used both to read rows and to write them.
	 */
	public class Columns
	{
		public static final String DOCVERSION_ID = "Doc_Version_ID";
		public static final String USER_ID = "User_ID";
		public static final String PROJECT_ID = "Project_ID";
		public static final String ANNOTATION_TEXT = "Annotation_Text";
		public static final String PAGE_INDEX = "Version_Page_Index";
		public static final String DELEGATE_ID = "Delegate_Id";
	}

	/**
	 * Columns of the view DocVersion_AnnotationCommentsQ.
	 */
	public class ViewColumns
	{
		public static final String ID = "DVANNC_Id";
		public static final String DELETED = "DVANNC_Deleted";
		public static final String LAST_MODIFIED = "DVANNC_Last_Modified";
		public static final String USER_ID = "DVANNC_User_ID";
		public static final String DELEGATE_ID = "DVANNC_Delegate_ID";
		public static final String PROJECT_ID = "DVANNC_Project_ID";
		public static final String DOCVERSION_ID = "DVANNC_DocVer_ID";
		public static final String ANNOTATION_TEXT = "DVANNC_Annotation_Text";
		public static final String PAGE_INDEX = "DVANNC_Page_Index";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected Annotation makeItem()
	{
		return new Annotation();
	}

	@Override
	protected boolean loadData(ResultSet rs, Annotation annotation) throws SQLException
	{
		// The base class reads the common columns first; only when it returns true are the
		// annotation's own columns read, and its result is passed on unchanged.
		boolean retval = super.loadData(rs, annotation);
		if (retval) {
			annotation._DocVerID = JdbcUtility.getID(rs, Columns.DOCVERSION_ID);
			annotation._UserID = JdbcUtility.getID(rs, Columns.USER_ID);
			annotation._ProjectID = JdbcUtility.getID(rs, Columns.PROJECT_ID);
			annotation._AnnotationText = JdbcUtility.getString(rs, Columns.ANNOTATION_TEXT);
			annotation._PageIndex = JdbcUtility.getInt(rs, Columns.PAGE_INDEX);
			annotation._DelegateID = JdbcUtility.getID(rs, Columns.DELEGATE_ID);
		}
		return retval;
	}

	/**
	 * Fills annotation from a row of DocVersion_AnnotationCommentsQ.
	 */
	public boolean loadDataFromView(ResultSet rs, Annotation annotation) throws SQLException
	{
		// View rows use the DVANNC_ names, so the common fields are set here through setters
		// instead of the base loadData.
		annotation.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
		annotation.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
		annotation.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
		annotation._DocVerID = JdbcUtility.getID(rs, ViewColumns.DOCVERSION_ID);
		annotation._UserID = JdbcUtility.getID(rs, ViewColumns.USER_ID);
		annotation._ProjectID = JdbcUtility.getID(rs, ViewColumns.PROJECT_ID);
		annotation._AnnotationText = JdbcUtility.getString(rs, ViewColumns.ANNOTATION_TEXT);
		annotation._PageIndex = JdbcUtility.getInt(rs, ViewColumns.PAGE_INDEX);
		annotation._DelegateID = JdbcUtility.getID(rs, ViewColumns.DELEGATE_ID);
		// Called once all fields are set, as loadByDocumentVersionID also does after each
		// loadData.
		annotation.successfulUpdate();
		// True only when the row had a non-empty ID; a row whose DVANNC_Id is empty still fills
		// the object but returns false.
		return 0 != annotation.getObjectID().length();
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, Annotation annotation)
	{
		formatter.addIdField(Columns.DOCVERSION_ID, annotation._DocVerID);
		formatter.addIdField(Columns.USER_ID, annotation._UserID);
		formatter.addIdField(Columns.PROJECT_ID, annotation._ProjectID);
		formatter.addStringField(Columns.ANNOTATION_TEXT, annotation._AnnotationText, false);
		formatter.addIntField(Columns.PAGE_INDEX, annotation._PageIndex);
		formatter.addIdField(Columns.DELEGATE_ID, annotation._DelegateID);
		// DELETED is the inherited column name, written together with the annotation's own fields.
		formatter.addBooleanField(DELETED, annotation.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, Annotation annotation) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, annotation);
	}

	/**
	 * The annotations, not deleted, on the document version docVersionID, oldest first.
	 */
	public List<Annotation> loadByDocumentVersionID(AppContext ctx, String docVersionID) throws SQLException
	{
		List<Annotation> result = new ArrayList<Annotation>();
		// Only constants go into the SQL text; the version ID and the deleted flag are bound as
		// parameters, and the ascending sort on LAST_MODIFIED puts the least recently changed row
		// first.
		String statementString = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.DOCVERSION_ID + " = ? AND "
				+ DELETED + " = ? ORDER BY " + LAST_MODIFIED;
		// The connection belongs to ctx and stays open; only the statement and the result set are
		// closed here.
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, docVersionID);
			// Binding false leaves out soft-deleted rows.
			pstmt.setBoolean(2, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					Annotation annotation = new Annotation();
					// A row for which loadData returns false is skipped, not added.
					if (loadData(rs, annotation)) {
						annotation.successfulUpdate();
						result.add(annotation);
					}
				}
			}
		}
		catch (SQLException ex) {
			// The statement text is logged with the exception, then the exception is rethrown so
			// the caller still sees the failure.
			LogMgr.getLogger().logp(Level.SEVERE, "AnnotationDB", "loadByDocumentVersionID", statementString, ex);
			throw ex;
		}
		return result;
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		super.markAsDeleted(ctx, Id, TABLENAME);
	}

	/**
	 * Flags deleted every annotation of userId on docVersionId in projectId.
	 */
	public void markAsDeletedByUser(AppContext ctx, String docVersionId, String projectId, String userId)
			throws SQLException
	{
		// Matching on DELETED = false means rows already deleted keep their old LAST_MODIFIED; if
		// no row matches, nothing changes and no error is raised, since the update count is
		// ignored.
		String statementString = "UPDATE " + TABLENAME + " SET " + DELETED + " = ?, " + LAST_MODIFIED + " = ? WHERE "
				+ Columns.DOCVERSION_ID + " = ? AND " + Columns.PROJECT_ID + " = ? AND " + Columns.USER_ID + " = ? AND "
				+ DELETED + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setBoolean(1, true);
			// LAST_MODIFIED is set from the JVM clock at the moment the update is prepared.
			pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(3, docVersionId);
			pstmt.setString(4, projectId);
			pstmt.setString(5, userId);
			pstmt.setBoolean(6, false);
			pstmt.executeUpdate();
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "AnnotationDB", "markAsDeletedByUser", statementString, ex);
			throw ex;
		}
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		// Passes this table's name to the base class's three-argument destroy.
		destroy(ctx, Id, TABLENAME);
	}
}
