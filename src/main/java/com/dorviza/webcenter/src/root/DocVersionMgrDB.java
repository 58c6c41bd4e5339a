package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.romd.LucenePerspectiveData;
import com.dorviza.webcenter.search.romd.NameValuePair;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Loads lists of document versions, and of document versions with their document (view
 * Document_VersionQ: documents and versions that are not deleted), and the permissions users and
 * groups have on a document through the projects and folders that hold it.
 */
public class DocVersionMgrDB extends DocVersionDB
{
	/** Version and document columns of Document_VersionQ that tell the latest version. */
	private static final String IS_LATEST = "V_Version_counter = D_Last_Version_Index";

	/**
	 * The version with id docVersionID, deleted or not, or null.
	 */
	public static DocVersion getDocVersionByID(AppContext ctx, String docVersionID) throws SQLException
	{
		DocVersion docVersion = new DocVersion();
		return new DocVersionDB().load(ctx, docVersionID, docVersion) ? docVersion : null;
	}

	/**
	 * The versions with the given ids, deleted ones included.
	 */
	public Collection<DocVersion> getByIds(AppContext ctx, Collection<String> ids) throws SQLException
	{
		List<DocVersion> list = new ArrayList<DocVersion>();
		loadListByIdsInOrder(ctx, ids, list, null);
		return list;
	}

	/**
	 * Appends to list the versions with the given ids, deleted ones included. True when any was
	 * found.
	 */
	public boolean loadListByIds(AppContext ctx, Collection<String> ids, List<DocVersion> list) throws SQLException
	{
		int before = list.size();
		loadListByIdsInOrder(ctx, ids, list, null);
		return list.size() > before;
	}

	/**
	 * Appends to list the versions with the given ids, deleted ones included, ordered by the
	 * table columns orderBy (none for any order).
	 */
	public void loadListByIdsInOrder(AppContext ctx, Collection<String> ids, List<DocVersion> list,
			List<String> orderBy) throws SQLException
	{
		if (null == ids || ids.isEmpty())
			return;
		StringBuilder statement = new StringBuilder("SELECT * FROM " + TABLENAME + " WHERE " + ID + " IN ("
				+ placeholders(ids.size()) + ")");
		if (null != orderBy && !orderBy.isEmpty())
			statement.append(" ORDER BY ").append(String.join(", ", orderBy));
		List<Object> values = new ArrayList<Object>(ids);
		loadVersions(ctx, statement.toString(), values, list, "loadListByIdsInOrder");
	}

	/**
	 * The versions, deleted ones included, whose id starts with prefix.
	 */
	public Vector<DocVersion> loadVersionWithIdLikeSubString(AppContext ctx, String prefix) throws SQLException
	{
		Vector<DocVersion> list = new Vector<DocVersion>();
		List<Object> values = new ArrayList<Object>();
		values.add(prefix + "%");
		loadVersions(ctx, "SELECT * FROM " + TABLENAME + " WHERE " + ID + " LIKE ?", values, list,
				"loadVersionWithIdLikeSubString");
		return list;
	}

	/**
	 * The versions, deleted ones included, whose encoded name ends with mask; a '*' in mask
	 * stands for any characters.
	 */
	public Vector<DocVersion> loadVersionWithEncNameEndWithSubString(AppContext ctx, String mask) throws SQLException
	{
		Vector<DocVersion> list = new Vector<DocVersion>();
		List<Object> values = new ArrayList<Object>();
		values.add("%" + mask.replace('*', '%'));
		loadVersions(ctx, "SELECT * FROM " + TABLENAME + " WHERE " + Columns.ENCODED_NAME + " LIKE ?", values, list,
				"loadVersionWithEncNameEndWithSubString");
		return list;
	}

	private void loadVersions(AppContext ctx, String statementString, List<Object> values, List<DocVersion> list,
			String method) throws SQLException
	{
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			bind(pstmt, values);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					DocVersion docVersion = new DocVersion();
					if (loadData(rs, docVersion))
						list.add(docVersion);
				}
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocVersionMgrDB", method, statementString, ex);
			throw ex;
		}
	}

	/**
	 * Appends to list the views (version and document) of the given version ids whose version
	 * and document are not deleted. True when any was found.
	 */
	public boolean loadDocVersionViewListByIds(AppContext ctx, Collection<String> ids, List<DocVersionView> list)
			throws SQLException
	{
		if (null == ids || ids.isEmpty())
			return false;
		int before = list.size();
		loadViews(ctx, "V_Id IN (" + placeholders(ids.size()) + ")", new ArrayList<Object>(ids), null, list,
				"loadDocVersionViewListByIds");
		return list.size() > before;
	}

	/**
	 * The view of the version docVersionID, or null when it or its document is deleted.
	 */
	public DocVersionView loadDocVersionViewById(AppContext ctx, String docVersionID) throws SQLException
	{
		List<DocVersionView> list = new ArrayList<DocVersionView>();
		List<String> ids = new ArrayList<String>();
		ids.add(docVersionID);
		loadDocVersionViewListByIds(ctx, ids, list);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The views of the versions of documentID with revision, newest first.
	 */
	public List<DocVersionView> loadDocVersionViewListByRevision(AppContext ctx, String documentID, int revision)
			throws SQLException
	{
		List<DocVersionView> list = new ArrayList<DocVersionView>();
		List<Object> values = new ArrayList<Object>();
		values.add(documentID);
		values.add(revision);
		loadViews(ctx, "V_Doc_Id = ? AND V_Revision = ?", values, "V_Version_counter DESC", list,
				"loadDocVersionViewListByRevision");
		return list;
	}

	/**
	 * The views of the latest versions of the given documents.
	 */
	public List<DocVersionView> getLatestVersionViewOfDocuments(AppContext ctx, Collection<String> documentIDs)
			throws SQLException
	{
		List<DocVersionView> list = new ArrayList<DocVersionView>();
		if (null == documentIDs || documentIDs.isEmpty())
			return list;
		loadViews(ctx, "D_Id IN (" + placeholders(documentIDs.size()) + ") AND " + IS_LATEST,
				new ArrayList<Object>(documentIDs), null, list, "getLatestVersionViewOfDocuments");
		return list;
	}

	/**
	 * The ids of the latest versions, not deleted, of the documents whose latest version has the
	 * document type docTypeID.
	 */
	public Vector<String> loadLatestDocVersionByDocType(AppContext ctx, String docTypeID) throws SQLException
	{
		Vector<String> ids = new Vector<String>();
		List<DocVersionView> list = new ArrayList<DocVersionView>();
		List<Object> values = new ArrayList<Object>();
		values.add(docTypeID);
		loadViews(ctx, "V_doc_type_id = ? AND " + IS_LATEST, values, null, list, "loadLatestDocVersionByDocType");
		for (DocVersionView view : list)
			ids.addElement(view.getDocVersion().getObjectID());
		return ids;
	}

	/**
	 * The view of the newest version of documentID that the project projectID holds, or null.
	 */
	public DocVersionView loadLatestProjectDocVersionViewByDocID(AppContext ctx, String documentID, String projectID)
			throws SQLException
	{
		List<DocVersionView> list = new ArrayList<DocVersionView>();
		List<Object> values = new ArrayList<Object>();
		values.add(documentID);
		values.add(projectID);
		values.add(false);
		loadViews(ctx, "V_Doc_Id = ? AND V_Id IN (SELECT Version_Id FROM Project_Docs WHERE Project_Id = ? AND Deleted = ?)",
				values, "V_Version_counter DESC", list, "loadLatestProjectDocVersionViewByDocID");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The latest version of the document that version docVersionID belongs to, or null when it or
	 * its document is deleted.
	 */
	public DocVersion loadLatestVersionByVersionID(AppContext ctx, String docVersionID) throws SQLException
	{
		List<DocVersionView> list = new ArrayList<DocVersionView>();
		List<Object> values = new ArrayList<Object>();
		values.add(docVersionID);
		loadViews(ctx, "V_Doc_Id IN (SELECT Doc_Id FROM " + TABLENAME + " WHERE Id = ?) AND " + IS_LATEST, values, null,
				list, "loadLatestVersionByVersionID");
		return list.isEmpty() ? null : list.get(0).getDocVersion();
	}

	/**
	 * Appends to list the views of the given versions with the projects that hold them.
	 */
	public void loadDocVersionViewWithProjectListByIDs(AppContext ctx, Collection<String> ids,
			Vector<DocVersionView> list) throws SQLException
	{
		new ProjectDocMgrDB().loadProjectDocVersionViewListByIds(ctx, new Vector<String>(ids), list);
	}

	/**
	 * Appends to list the views of the versions of the given documents with the projects that
	 * hold them, narrowed by the caller's criteria.
	 */
	public void loadDocVersionViewWithProjectListByDocIDs(AppContext ctx, Collection<String> docIDs,
			Vector<DocVersionView> list, List<Criteria> filterList) throws SQLException
	{
		new ProjectDocMgrDB().loadProjectDocVersionViewListByDocIds(ctx, new Vector<String>(docIDs), list, filterList);
	}

	/**
	 * Replaces the content of list with page pageNumber (the first is 1) of pageSize views that
	 * meet the criteria, in version id order; empty past the last page.
	 */
	public void loadDocVersionViewList(AppContext ctx, List<Criteria> filterList, int pageNumber, int pageSize,
			List<DocVersionView> list) throws SQLException
	{
		list.clear();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(VIEWNAME);
		if (CollectionUtils.checkForValue(filterList))
			new Filter().buildWhereClause(formatter, filterList);
		formatter.addOrderByField("V_Id");
		String statementString = formatter.getStatement();
		int first = Math.max(pageNumber - 1, 0) * pageSize;
		DocumentDB documentDB = new DocumentDB();
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(statementString)) {
				for (int row = 0; list.size() < pageSize && rs.next(); row++) {
					if (row >= first)
						list.add(readView(rs, documentDB));
				}
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocVersionMgrDB", "loadDocVersionViewList", statementString, ex);
			throw ex;
		}
	}

	/**
	 * The id of the version with version number versionNr (the newest when null) of the document
	 * docName in the project projectName, or null; deleted records are not matched.
	 */
	public String loadDocVersionIDByProjectNameDocNameVersionNr(AppContext ctx, String projectName, String docName,
			Integer versionNr) throws SQLException
	{
		String statementString = "SELECT v.Id FROM Projects p JOIN Project_Docs pd ON pd.Project_Id = p.Id"
				+ " JOIN Documents d ON d.Id = pd.Doc_Id JOIN " + TABLENAME + " v ON v.Doc_Id = d.Id"
				+ " WHERE p.ProjectName = ? AND d.DocName = ? AND p.Deleted = ? AND pd.Deleted = ? AND d.Deleted = ?"
				+ " AND v.Deleted = ?" + (null == versionNr ? "" : " AND v.Version_counter = ?")
				+ " ORDER BY v.Version_counter DESC";
		List<Object> values = new ArrayList<Object>();
		values.add(projectName);
		values.add(docName);
		for (int i = 0; i < 4; i++)
			values.add(false);
		if (null != versionNr)
			values.add(versionNr);
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			bind(pstmt, values);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() ? JdbcUtility.getID(rs, "Id") : null;
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocVersionMgrDB", "loadDocVersionIDByProjectNameDocNameVersionNr",
					statementString, ex);
			throw ex;
		}
	}

	/**
	 * The ROMD file of docVersion as text without its XML declaration; null when the version has
	 * no ROMD file.
	 */
	public String getRomdDataStringNoDeclaration(AppContext ctx, DocVersion docVersion) throws IOException
	{
		String romd;
		try (InputStream in = ctx.fileAPI().getDocVersionROMDFile(docVersion).openInputStream()) {
			romd = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (FileDoesNotExistException ex) {
			return null;
		}
		String trimmed = romd.stripLeading();
		if (trimmed.startsWith("<?xml")) {
			int end = trimmed.indexOf("?>");
			if (end >= 0)
				return trimmed.substring(end + 2).stripLeading();
		}
		return romd;
	}

	/**
	 * The search index values of docVersion, read from its Lucene view (one element per value
	 * under the root element), all of them also as display values; null when the version has no
	 * Lucene view. document is the version's document and is not needed for the values.
	 */
	public LucenePerspectiveData loadLuceneData(AppContext ctx, DocVersion docVersion, Document document) throws IOException
	{
		return loadLuceneData(ctx, docVersion, (Set<String>) null);
	}

	/**
	 * As loadLuceneData, with only the values named in displayKeys (all when it is null) as
	 * display values. Loaded at once, the result comes resolved.
	 */
	public FetchResult<LucenePerspectiveData> loadLuceneData(FetchHandler fh, AppContext ctx, DocVersion docVersion,
			Document document, Set<String> displayKeys)
	{
		FetchResult<LucenePerspectiveData> result = new FetchResult<LucenePerspectiveData>();
		try {
			result.resolve(loadLuceneData(ctx, docVersion, displayKeys));
		}
		catch (IOException | RuntimeException ex) {
			result.resolveWithException(ex);
		}
		return result;
	}

	private LucenePerspectiveData loadLuceneData(AppContext ctx, DocVersion docVersion, Set<String> displayKeys)
			throws IOException
	{
		List<NameValuePair> luceneValues = new ArrayList<NameValuePair>();
		List<NameValuePair> displayValues = new ArrayList<NameValuePair>();
		try (InputStream in = ctx.fileAPI().views(docVersion).getViewFile(DocTypePlugin.Perspective.LUCENE).openInputStream()) {
			Element root = SecureXmlProcessingFactoryProvider.parseXMLDocument(in).getDocumentElement();
			for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					NameValuePair pair = new NameValuePair(node.getNodeName(), node.getTextContent());
					luceneValues.add(pair);
					if (null == displayKeys || displayKeys.contains(pair.getName()))
						displayValues.add(pair);
				}
			}
		}
		catch (FileDoesNotExistException ex) {
			return null;
		}
		catch (ParserConfigurationException | SAXException ex) {
			throw new IOException("The Lucene view of document version " + docVersion.getObjectID() + " cannot be read", ex);
		}
		return new LucenePerspectiveData(luceneValues, displayValues);
	}

	private void loadViews(AppContext ctx, String where, List<Object> values, String orderBy,
			List<DocVersionView> list, String method) throws SQLException
	{
		String statementString = "SELECT * FROM " + VIEWNAME + " WHERE " + where
				+ (null == orderBy ? "" : " ORDER BY " + orderBy);
		DocumentDB documentDB = new DocumentDB();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			bind(pstmt, values);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					list.add(readView(rs, documentDB));
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocVersionMgrDB", method, statementString, ex);
			throw ex;
		}
	}

	private DocVersionView readView(ResultSet rs, DocumentDB documentDB) throws SQLException
	{
		DocVersionView view = new DocVersionView();
		DocVersion docVersion = new DocVersion();
		Document document = new Document();
		loadDataFromView(rs, docVersion);
		documentDB.loadDataFromView(rs, document);
		document.successfulUpdate();
		view.setDocVersion(docVersion);
		view.setDoc(document);
		return view;
	}

	// Saving /////////////////////////////////////////////////////////////////

	/**
	 * Saves the attribute values list of docVersion.
	 */
	public boolean saveDocVersionAttributes(AppContext ctx, DocVersion docVersion, List<DocVerAttrValue> list)
			throws SQLException, Exception
	{
		return saveDocVersionAttributes(ctx, docVersion.getObjectID(), docVersion.getDocumentID(), list);
	}

	/**
	 * Gives the version docVersionID the attribute category categoryID.
	 */
	public void changeDocVersionCategory(AppContext ctx, String docVersionID, String categoryID) throws SQLException
	{
		executeUpdate(ctx, "UPDATE " + TABLENAME + " SET " + Columns.CATEGORY_ID + " = ?, " + LAST_MODIFIED
				+ " = ? WHERE " + ID + " = ?", "changeDocVersionCategory", categoryID,
				new Timestamp(System.currentTimeMillis()), docVersionID);
	}

	/**
	 * Sets the View3D flag of the version docVersionID; with updateLastModified its
	 * Last_Modified too.
	 */
	public void saveDocVersionView3D(AppContext ctx, String docVersionID, int view3D, boolean updateLastModified)
			throws SQLException
	{
		if (updateLastModified)
			executeUpdate(ctx, "UPDATE " + TABLENAME + " SET " + Columns.VIEW3D + " = ?, " + LAST_MODIFIED + " = ? WHERE "
					+ ID + " = ?", "saveDocVersionView3D", view3D, new Timestamp(System.currentTimeMillis()),
					docVersionID);
		else
			executeUpdate(ctx, "UPDATE " + TABLENAME + " SET " + Columns.VIEW3D + " = ? WHERE " + ID + " = ?",
					"saveDocVersionView3D", view3D, docVersionID);
	}

	/**
	 * Lowers by shift the version counters of the versions of docVersion's document above shift,
	 * docVersion's own counter included.
	 */
	public void shiftVersionNumbers(AppContext ctx, DocVersion docVersion, int shift) throws SQLException
	{
		executeUpdate(ctx, "UPDATE " + TABLENAME + " SET " + Columns.VERSION + " = " + Columns.VERSION + " - ?, "
				+ LAST_MODIFIED + " = ? WHERE " + Columns.DOCUMENT_ID + " = ? AND " + Columns.VERSION + " > ?",
				"shiftVersionNumbers", shift, new Timestamp(System.currentTimeMillis()), docVersion.getDocumentID(),
				shift);
		docVersion.setVersionCounter((short) (docVersion.getVersionCounter() - shift));
	}

	// Permissions ////////////////////////////////////////////////////////////

	/**
	 * The permission userID has on documentID: over all projects that hold the document, the
	 * user's folder permission where the folder has one for the user, else the user's project
	 * permission, joined. Null when the user has none.
	 */
	public Permission loadDocUserPermission(AppContext ctx, String documentID, String userID) throws SQLException
	{
		return loadPermission(ctx, "User", "PR_User_Id", "PFDV_Doc_Id", documentID, userID);
	}

	/**
	 * The permission groupID has on documentID, worked out as loadDocUserPermission does.
	 */
	public Permission loadDocGroupPermission(AppContext ctx, String documentID, String groupID) throws SQLException
	{
		return loadPermission(ctx, "Group", "PR_group_Id", "PFDV_Doc_Id", documentID, groupID);
	}

	/**
	 * The permission userID has on the version docVersionID, worked out as loadDocUserPermission
	 * does for the projects that hold that version. Only permissions and project links that are
	 * not deleted count (the views hold no others), so applyDeletedFlag changes nothing.
	 */
	public Permission loadUserPermission(AppContext ctx, String docVersionID, String userID, boolean applyDeletedFlag)
			throws SQLException
	{
		return loadPermission(ctx, "User", "PR_User_Id", "PFDV_Version_Id", docVersionID, userID);
	}

	/**
	 * The permission groupID has on the version docVersionID, as loadUserPermission.
	 */
	public Permission loadGroupPermission(AppContext ctx, String docVersionID, String groupID, boolean applyDeletedFlag)
			throws SQLException
	{
		return loadPermission(ctx, "Group", "PR_group_Id", "PFDV_Version_Id", docVersionID, groupID);
	}

	private Permission loadPermission(AppContext ctx, String kind, String memberColumn, String keyColumn, String key,
			String memberID) throws SQLException
	{
		String projectView = "Doc_Project_" + kind + "_PermQ";
		String folderView = "Doc_Folder_" + kind + "_PermQ";
		// A folder permission of the member replaces the member's project permission for the
		// documents in that folder.
		String columns = "PR_V, PR_A, PR_U, PR_D, PR_CH, PR_SA, PR_DL";
		String statementString = "SELECT " + columns + " FROM " + folderView + " WHERE " + keyColumn + " = ? AND "
				+ memberColumn + " = ? UNION ALL SELECT " + columns + " FROM " + projectView + " p WHERE p." + keyColumn
				+ " = ? AND p." + memberColumn + " = ? AND NOT EXISTS (SELECT 1 FROM " + folderView + " f WHERE f."
				+ keyColumn + " = p." + keyColumn + " AND f.PFDV_Project_Id = p.PFDV_Project_Id"
				+ " AND f.PFDV_Folder_Id = p.PFDV_Folder_Id AND f." + memberColumn + " = p." + memberColumn + ")";
		Permission result = null;
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, key);
			pstmt.setString(2, memberID);
			pstmt.setString(3, key);
			pstmt.setString(4, memberID);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					Permission perm = new Permission();
					perm.setView(JdbcUtility.getBoolean(rs, "PR_V"));
					perm.setAdd(JdbcUtility.getBoolean(rs, "PR_A"));
					perm.setUpdate(JdbcUtility.getBoolean(rs, "PR_U"));
					perm.setDownload(JdbcUtility.getBoolean(rs, "PR_D"));
					perm.setCheckin(JdbcUtility.getBoolean(rs, "PR_CH"));
					perm.setStartStopApproval(JdbcUtility.getBoolean(rs, "PR_SA"));
					perm.setDelete(JdbcUtility.getBoolean(rs, "PR_DL"));
					result = null == result ? perm : Permission.ORPermissions(result, perm);
				}
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocVersionMgrDB", "loadPermission", statementString, ex);
			throw ex;
		}
		return result;
	}

	// Helpers ////////////////////////////////////////////////////////////////

	private static void executeUpdate(AppContext ctx, String statementString, String method, Object... values)
			throws SQLException
	{
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			pstmt.executeUpdate();
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocVersionMgrDB", method, statementString, ex);
			throw ex;
		}
	}

	private static String placeholders(int count)
	{
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < count; i++)
			marks.append(i == 0 ? "?" : ", ?");
		return marks.toString();
	}

	private static void bind(PreparedStatement pstmt, List<Object> values) throws SQLException
	{
		for (int i = 0; i < values.size(); i++)
			pstmt.setObject(i + 1, values.get(i));
	}
}
