package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.DocVersionAnnotationView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * Loads the annotation comments of a document or document version with their version and user
 * (view DocVersion_AnnotationCommentsQ).
 */
public class AnnotationMgrDB extends BaseMgr
{
	public static final String VIEWNAME = "DocVersion_AnnotationCommentsQ";

	/**
	 * The annotations, not deleted, on all versions of docId in projectId, by version and then
	 * oldest first.
	 */
	public Vector<DocVersionAnnotationView> loadDocAnnotationHistory(AppContext ctx, String projectId, String docId)
			throws SQLException
	{
		return loadViews(ctx, "V_Doc_Id", docId, projectId, -1, "loadDocAnnotationHistory");
	}

	/**
	 * The annotations, not deleted, on docVersionId in projectId (any project when empty), on
	 * page pageIndex only when it is not negative, oldest first.
	 */
	public Vector<DocVersionAnnotationView> loadDocVersionsAnnotationHistory(AppContext ctx, String projectId,
			String docVersionId, int pageIndex) throws SQLException
	{
		return loadViews(ctx, AnnotationDB.ViewColumns.DOCVERSION_ID, docVersionId, projectId, pageIndex,
				"loadDocVersionsAnnotationHistory");
	}

	private Vector<DocVersionAnnotationView> loadViews(AppContext ctx, String keyColumn, String key, String projectId,
			int pageIndex, String method) throws SQLException
	{
		Vector<DocVersionAnnotationView> list = new Vector<DocVersionAnnotationView>();
		List<Object> values = new ArrayList<Object>();
		StringBuilder statement = new StringBuilder("SELECT * FROM " + VIEWNAME + " WHERE " + keyColumn + " = ? AND "
				+ AnnotationDB.ViewColumns.DELETED + " = ?");
		values.add(key);
		values.add(false);
		if (StringUtils.checkForValue(projectId)) {
			statement.append(" AND ").append(AnnotationDB.ViewColumns.PROJECT_ID).append(" = ?");
			values.add(projectId);
		}
		if (pageIndex >= 0) {
			statement.append(" AND ").append(AnnotationDB.ViewColumns.PAGE_INDEX).append(" = ?");
			values.add(pageIndex);
		}
		statement.append(" ORDER BY V_Version_counter, ").append(AnnotationDB.ViewColumns.LAST_MODIFIED);
		String statementString = statement.toString();
		AnnotationDB annotationDB = new AnnotationDB();
		DocVersionDB docVersionDB = new DocVersionDB();
		UserDB userDB = new UserDB();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			for (int i = 0; i < values.size(); i++)
				pstmt.setObject(i + 1, values.get(i));
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					DocVersionAnnotationView view = new DocVersionAnnotationView();
					if (annotationDB.loadDataFromView(rs, view.getAnnotation())) {
						docVersionDB.loadDataFromView(rs, view.getDocVersion());
						userDB.loadDataFromView(rs, view.getUser());
						view.getUser().successfulUpdate();
						list.addElement(view);
					}
				}
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "AnnotationMgrDB", method, statementString, ex);
			throw ex;
		}
		return list;
	}

	/**
	 * Removes the annotations flagged deleted more than age hours ago.
	 */
	public static void cleanup(AppContext ctx, int age, final AtomicBoolean running) throws SQLException, Exception
	{
		cleanup(ctx, age, running, AnnotationDB.TABLENAME, new AnnotationDB());
	}
}
