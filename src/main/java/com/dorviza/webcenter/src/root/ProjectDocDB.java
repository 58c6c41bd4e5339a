package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjDocGroupVPermView;
import com.dorviza.webcenter.src.root.view.ProjDocUserVPermView;
import com.dorviza.webcenter.src.root.view.ProjectDocView;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves the documents placed in projects (table Project_Docs). The views that join a
 * project document name its columns pd_* (ProjectDocumentQ, ...) or PFDV_* (Project_DocumentsQ).
 */
public class ProjectDocDB extends BaseObjectDB implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(ProjectDocDB.class);
	public static final String TABLENAME = "Project_Docs";
	/** Project documents with their document (D_DocName, ...), columns pd_*. */
	public static final String DOCUMENTVIEWNAME = "ProjectDocumentQ";

	public static class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
		public static final String FOLDER_ID = "Folder_Id";
		public static final String DOC_ID = "Doc_Id";
		public static final String VERSION_ID = "Version_Id";
		public static final String PUSH_THROUGH_STATUS = "PushThroughStatus";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		boolean retval = super.loadData(rs, object);
		if (retval) {
			ProjectDoc projectDoc = (ProjectDoc) object;
			projectDoc.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			projectDoc.setFolderID(JdbcUtility.getID(rs, Columns.FOLDER_ID));
			projectDoc.setDocumentID(JdbcUtility.getID(rs, Columns.DOC_ID));
			projectDoc.setVersionID(JdbcUtility.getID(rs, Columns.VERSION_ID));
			projectDoc.setPushThroughStatus((short) JdbcUtility.getInt(rs, Columns.PUSH_THROUGH_STATUS));
		}
		return retval;
	}

	/**
	 * Reads the pd_* columns of a view row. False when the row has no project document.
	 */
	protected boolean loadViewData(ResultSet rs, ProjectDoc projectDoc) throws SQLException
	{
		return readView(rs, projectDoc, "pd_");
	}

	/**
	 * Reads the PFDV_* columns of a Project_DocumentsQ row that ProjectDB selects (the placement,
	 * without its push-through status).
	 */
	public boolean loadProjDocQViewData(ResultSet rs, ProjectDoc projectDoc) throws SQLException
	{
		return readView(rs, projectDoc, "PFDV_");
	}

	private static boolean readView(ResultSet rs, ProjectDoc projectDoc, String prefix) throws SQLException
	{
		projectDoc.setObjectID(JdbcUtility.getID(rs, prefix + ID));
		projectDoc.setDeleted(JdbcUtility.getBoolean(rs, prefix + DELETED));
		projectDoc.setModTimeStamp(rs.getTimestamp(prefix + LAST_MODIFIED));
		projectDoc.setProjectID(JdbcUtility.getID(rs, prefix + Columns.PROJECT_ID));
		projectDoc.setFolderID(JdbcUtility.getID(rs, prefix + Columns.FOLDER_ID));
		projectDoc.setDocumentID(JdbcUtility.getID(rs, prefix + Columns.DOC_ID));
		projectDoc.setVersionID(JdbcUtility.getID(rs, prefix + Columns.VERSION_ID));
		boolean retval = null != projectDoc.getObjectID() && projectDoc.getObjectID().length() > 0;
		if (retval)
			projectDoc.successfulUpdate();
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		ProjectDoc projectDoc = (ProjectDoc) object;
		formatter.addIdField(Columns.PROJECT_ID, projectDoc.getProjectID());
		formatter.addIdField(Columns.FOLDER_ID, projectDoc.getFolderID());
		formatter.addIdField(Columns.DOC_ID, projectDoc.getDocumentID());
		formatter.addIdField(Columns.VERSION_ID, projectDoc.getVersionID());
		formatter.addShortField(Columns.PUSH_THROUGH_STATUS, projectDoc.getPushThroughStatus());
		formatter.addBooleanField(DELETED, projectDoc.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Loads the placement of document documentId in project projectId that is not deleted.
	 */
	public boolean load(AppContext ctx, String projectId, String documentId, ProjectDoc projectDoc) throws SQLException
	{
		return findProjectIdAndDocId(ctx, projectId, documentId, projectDoc, true);
	}

	/**
	 * Loads into projectDoc the first row of view that matches where (with ? for values); false
	 * when there is none.
	 */
	private boolean loadFirst(AppContext ctx, String view, boolean viewColumns, String where, ProjectDoc projectDoc,
			Object... values) throws SQLException
	{
		projectDoc.clear();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(view);
		String statementString = formatter.getStatement() + where;
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (!rs.next())
					return false;
				// The pd_* views lack the push-through status: the row is read again from the table.
				if (viewColumns)
					return loadViewData(rs, projectDoc) && load(ctx, projectDoc.getObjectID(), projectDoc);
				boolean retval = loadData(rs, projectDoc);
				if (retval)
					projectDoc.successfulUpdate();
				return retval;
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}

	public boolean loadByProjectIdAndVersionId(AppContext ctx, String projectId, String versionId, ProjectDoc projectDoc)
			throws SQLException
	{
		return loadByProjectIdAndVersionId(ctx, projectId, versionId, projectDoc, false);
	}

	/**
	 * Loads the row of version versionId in project projectId; with undeletedOnly a deleted row is
	 * not found.
	 */
	public boolean loadByProjectIdAndVersionId(AppContext ctx, String projectId, String versionId, ProjectDoc projectDoc,
			boolean undeletedOnly) throws SQLException
	{
		String where = " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.VERSION_ID + " = ?";
		return undeletedOnly
				? loadFirst(ctx, TABLENAME, false, where + " AND " + DELETED + " = ?", projectDoc, projectId, versionId, false)
				: loadFirst(ctx, TABLENAME, false, where, projectDoc, projectId, versionId);
	}

	/**
	 * Loads the document of project projectId whose name is docName (ignoring case), not deleted.
	 */
	public boolean loadByProjectIdAndName(AppContext ctx, String projectId, String docName, ProjectDoc projectDoc)
			throws SQLException
	{
		return findProjectIdAndDocName(ctx, projectId, docName, projectDoc, true);
	}

	/**
	 * Finds the document of project projectId whose name is docName, ignoring case. With
	 * undeletedOnly, deleted project documents and documents are not found.
	 */
	public boolean findProjectIdAndDocName(AppContext ctx, String projectId, String docName, ProjectDoc projectDoc,
			boolean undeletedOnly) throws SQLException
	{
		String where = " WHERE pd_Project_Id = ? AND UPPER(D_DocName) = ?";
		return undeletedOnly
				? loadFirst(ctx, DOCUMENTVIEWNAME, true, where + " AND pd_Deleted = ? AND D_Deleted = ?", projectDoc,
						projectId, docName.toUpperCase(), false, false)
				: loadFirst(ctx, DOCUMENTVIEWNAME, true, where, projectDoc, projectId, docName.toUpperCase());
	}

	/**
	 * Finds the placement of document documentId in project projectId; with undeletedOnly a
	 * deleted one is not found.
	 */
	public boolean findProjectIdAndDocId(AppContext ctx, String projectId, String documentId, ProjectDoc projectDoc,
			boolean undeletedOnly) throws SQLException
	{
		String where = " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.DOC_ID + " = ?";
		return undeletedOnly
				? loadFirst(ctx, TABLENAME, false, where + " AND " + DELETED + " = ?", projectDoc, projectId, documentId, false)
				: loadFirst(ctx, TABLENAME, false, where, projectDoc, projectId, documentId);
	}

	/**
	 * The versions of versionIds that a project document that is not deleted still uses.
	 */
	public List<String> checkIfDocVersionUsed(AppContext ctx, List<String> versionIds) throws SQLException
	{
		List<String> used = new ArrayList<String>();
		if (versionIds.isEmpty())
			return used;
		StringBuilder statement = new StringBuilder("SELECT DISTINCT " + Columns.VERSION_ID + " FROM " + TABLENAME
				+ " WHERE " + DELETED + " = ? AND " + Columns.VERSION_ID + " IN (");
		for (int i = 0; i < versionIds.size(); i++)
			statement.append(i == 0 ? "?" : ", ?");
		String statementString = statement.append(")").toString();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setBoolean(1, false);
			for (int i = 0; i < versionIds.size(); i++)
				pstmt.setString(i + 2, versionIds.get(i));
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					used.add(JdbcUtility.getID(rs, Columns.VERSION_ID));
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return used;
	}

	/**
	 * Runs a query over projdoc_Id IN projDocIds of view and hands each row to reader.
	 */
	private static void readViewPermissions(AppContext ctx, String view, Collection<String> projDocIds, RowReader reader)
			throws SQLException
	{
		if (projDocIds.isEmpty())
			return;
		StringBuilder statement = new StringBuilder("SELECT * FROM " + view + " WHERE projdoc_Id IN (");
		for (int i = 0; i < projDocIds.size(); i++)
			statement.append(i == 0 ? "?" : ", ?");
		String statementString = statement.append(")").toString();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			int index = 1;
			for (String id : projDocIds)
				pstmt.setString(index++, id);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					reader.read(rs);
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}

	private interface RowReader
	{
		void read(ResultSet rs) throws SQLException;
	}

	/**
	 * Fills list with the view permission of each group (or role, unless includeRoles is false)
	 * that is a member of the projects of the project documents projDocIds.
	 */
	public void loadVPermGroupsByProjDocIds(AppContext ctx, Collection<String> projDocIds, List<ProjDocGroupVPermView> list,
			boolean includeRoles) throws SQLException
	{
		readViewPermissions(ctx, "ProjDoc_ByGroupViewPermQ", projDocIds, rs -> {
			boolean isRole = JdbcUtility.getBoolean(rs, "isRole");
			if (isRole && !includeRoles)
				return;
			ProjDocGroupVPermView view = new ProjDocGroupVPermView();
			view.setProjdoc_Id(JdbcUtility.getID(rs, "projdoc_Id"));
			view.setGroup_Id(JdbcUtility.getID(rs, "group_Id"));
			view.setIsRole(isRole);
			view.setView_Permission(JdbcUtility.getBoolean(rs, "view_Permission"));
			list.add(view);
		});
	}

	/**
	 * Fills list with the view permission of each user member (with the role it holds, or only
	 * the members without a role unless includeRoles) of the projects of projDocIds.
	 */
	public void loadVPermUsersByProjDocIds(AppContext ctx, Collection<String> projDocIds, List<ProjDocUserVPermView> list,
			boolean includeRoles) throws SQLException
	{
		readViewPermissions(ctx, "ProjDoc_ByUserViewPermQ", projDocIds, rs -> {
			String roleId = JdbcUtility.getID(rs, "role_Id");
			if (!includeRoles && null != roleId && roleId.length() > 0)
				return;
			ProjDocUserVPermView view = new ProjDocUserVPermView();
			view.setProjdoc_Id(JdbcUtility.getID(rs, "projdoc_Id"));
			view.setUser_Id(JdbcUtility.getID(rs, "user_Id"));
			view.setRole_Id(roleId);
			view.setView_Permission(JdbcUtility.getBoolean(rs, "view_Permission"));
			list.add(view);
		});
	}

	public FetchResult<List<ProjDocGroupVPermView>> loadVPermGroupsByProjDocIds(FetchHandler fh, AppContext ctx,
			Set<String> projDocIds, boolean includeRoles)
	{
		return fh.requestItem(ctx, new Pair<Set<String>, Boolean>(projDocIds, includeRoles),
				new ListFetcher<ProjDocGroupVPermView>("groups", (c, key, list) -> loadVPermGroupsByProjDocIds(c,
						key.getLeft(), list, key.getRight())));
	}

	public FetchResult<List<ProjDocUserVPermView>> loadVPermUsersByProjDocIds(FetchHandler fh, AppContext ctx,
			Set<String> projDocIds, boolean includeRoles)
	{
		return fh.requestItem(ctx, new Pair<Set<String>, Boolean>(projDocIds, includeRoles),
				new ListFetcher<ProjDocUserVPermView>("users", (c, key, list) -> loadVPermUsersByProjDocIds(c,
						key.getLeft(), list, key.getRight())));
	}

	private interface ListLoader<V>
	{
		void load(AppContext ctx, Pair<Set<String>, Boolean> key, List<V> list) throws SQLException;
	}

	/**
	 * Runs one list query for each key that the fetch handler collected.
	 */
	private static class ListFetcher<V> implements Fetcher<AppContext, Pair<Set<String>, Boolean>, List<V>>
	{
		private final String _name;
		private final ListLoader<V> _loader;

		ListFetcher(String name, ListLoader<V> loader)
		{
			_name = name;
			_loader = loader;
		}

		@Override
		public String getBulkIdentifier()
		{
			return ProjectDocDB.class.getName() + ":" + _name;
		}

		@Override
		public Map<Pair<Set<String>, Boolean>, List<V>> load(AppContext ctx, List<Pair<Set<String>, Boolean>> keys)
				throws Exception
		{
			Map<Pair<Set<String>, Boolean>, List<V>> result = new HashMap<>();
			for (Pair<Set<String>, Boolean> key : keys) {
				List<V> list = new Vector<V>();
				_loader.load(ctx, key, list);
				result.put(key, list);
			}
			return result;
		}
	}

	/**
	 * Loads the placement of document documentId in project projectId; with undeletedOnly a
	 * deleted one is not found.
	 */
	public boolean load(AppContext ctx, String projectId, String documentId, ProjectDoc projectDoc, boolean undeletedOnly)
			throws SQLException
	{
		return findProjectIdAndDocId(ctx, projectId, documentId, projectDoc, undeletedOnly);
	}

	/**
	 * Fills list with the project documents, not deleted, of projects and documents not deleted,
	 * whose version has the document type docTypeID, each with its project and document.
	 */
	public void loadProjectDocsByType(AppContext ctx, String docTypeID, Vector<ProjectDocView> list) throws SQLException
	{
		list.clear();
		String statementString = "SELECT * FROM Project_Doc_VersionQ WHERE V_doc_type_id = ? AND PFDV_Deleted = ?"
				+ " AND P_Deleted = ? AND D_Deleted = ? AND V_Deleted = ?";
		ProjectDB projectDB = new ProjectDB();
		DocumentDB documentDB = new DocumentDB();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, docTypeID);
			for (int i = 2; i <= 5; i++)
				pstmt.setBoolean(i, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					ProjectDocView view = new ProjectDocView();
					Project project = new Project();
					projectDB.loadDataFromView(rs, project);
					project.successfulUpdate();
					Document document = new Document();
					documentDB.loadDataFromView(rs, document);
					document.successfulUpdate();
					view.setProject(project);
					view.setDoc(document);
					list.add(view);
				}
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}

	/**
	 * Of docNames, the names (ignoring case) of the documents, not deleted, that project
	 * projectId holds, as the documents spell them.
	 */
	public ArrayList<String> getExistingProjectDocumentsByName(AppContext ctx, List<String> docNames, String projectId)
			throws SQLException
	{
		ArrayList<String> existing = new ArrayList<String>();
		if (null == docNames || docNames.isEmpty())
			return existing;
		StringBuilder statement = new StringBuilder("SELECT D_DocName FROM " + DOCUMENTVIEWNAME
				+ " WHERE pd_Project_Id = ? AND pd_Deleted = ? AND D_Deleted = ? AND UPPER(D_DocName) IN (");
		for (int i = 0; i < docNames.size(); i++)
			statement.append(i == 0 ? "?" : ", ?");
		String statementString = statement.append(")").toString();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, projectId);
			pstmt.setBoolean(2, false);
			pstmt.setBoolean(3, false);
			for (int i = 0; i < docNames.size(); i++)
				pstmt.setString(i + 4, docNames.get(i).toUpperCase());
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					existing.add(JdbcUtility.getString(rs, "D_DocName"));
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return existing;
	}

	/**
	 * Flags deleted the placements, not deleted, of document documentId in folder folderId (the
	 * project's root when empty) of project projectId.
	 */
	public void markAsDeleted(AppContext ctx, String projectId, String folderId, String documentId) throws SQLException
	{
		boolean inRoot = null == folderId || folderId.isEmpty();
		String statementString = "UPDATE " + TABLENAME + " SET " + DELETED + " = ?, " + LAST_MODIFIED + " = ? WHERE "
				+ Columns.PROJECT_ID + " = ? AND " + Columns.DOC_ID + " = ? AND " + DELETED + " = ? AND "
				+ (inRoot ? "(" + Columns.FOLDER_ID + " IS NULL OR " + Columns.FOLDER_ID + " = '')" : Columns.FOLDER_ID + " = ?");
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setBoolean(1, true);
			pstmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
			pstmt.setString(3, projectId);
			pstmt.setString(4, documentId);
			pstmt.setBoolean(5, false);
			if (!inRoot)
				pstmt.setString(6, folderId);
			pstmt.executeUpdate();
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}

	/** Clears the deleted flag of the row Id and of projectDoc, its loaded copy. */
	public void unmarkAsDeleted(AppContext ctx, String Id, ProjectDoc projectDoc) throws SQLException
	{
		unmarkAsDeleted(ctx, Id, TABLENAME);
		projectDoc.setDeleted(false);
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		markAsDeleted(ctx, Id, TABLENAME);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws Exception
	{
		destroy(ctx, Id, TABLENAME);
	}
}
