package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * The values of document reference attributes (table DocRef_Attributes): each row points from an
 * attribute value of a document version, project, task or sub version to a referenced document
 * version.
 */
public class DocumentReferenceAttributeDB extends BaseObjectDB<DocumentReferenceAttribute> implements IDestroy
{
	public static final String TABLENAME = "DocRef_Attributes";

	public static class Columns
	{
		public static final String ORDER = "Doc_Ref_Order";
		public static final String DOCREF_VERSION_ID = "DocRef_Version_Id";
		public static final String DOC_ATTR_ID = "Doc_Attr_Id";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected DocumentReferenceAttribute makeItem()
	{
		return new DocumentReferenceAttribute();
	}

	/**
	 * Deferred load of the reference row Id through the fetch handler.
	 */
	public FetchResult<DocumentReferenceAttribute> load(FetchHandler fh, AppContext ctx, String Id)
	{
		return loadByColumnId(fh, ctx, Id, ID);
	}

	/**
	 * Of versionIDs, the document versions that a reference attribute value, not deleted, of
	 * another document than documentID points to.
	 */
	public List<String> checkIfDocVersionUsed(AppContext ctx, String documentID, List<String> versionIDs)
			throws SQLException
	{
		List<String> used = new ArrayList<String>();
		if (null == versionIDs || versionIDs.isEmpty())
			return used;
		StringBuilder statement = new StringBuilder("SELECT DISTINCT r." + Columns.DOCREF_VERSION_ID + " FROM "
				+ TABLENAME + " r WHERE r." + DELETED + " = ? AND r." + Columns.DOCREF_VERSION_ID + " IN (");
		for (int i = 0; i < versionIDs.size(); i++)
			statement.append(i == 0 ? "?" : ", ?");
		statement.append(") AND NOT EXISTS (SELECT 1 FROM " + DocVerAttrValueDB.TABLENAME + " a WHERE a.Id = r."
				+ Columns.DOC_ATTR_ID + " AND a." + DocVerAttrValueDB.Columns.DOC_ID + " = ?)");
		String statementString = statement.toString();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setBoolean(1, false);
			for (int i = 0; i < versionIDs.size(); i++)
				pstmt.setString(i + 2, versionIDs.get(i));
			pstmt.setString(versionIDs.size() + 2, documentID);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					used.add(JdbcUtility.getID(rs, Columns.DOCREF_VERSION_ID));
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocumentReferenceAttributeDB", "checkIfDocVersionUsed",
					statementString, ex);
			throw ex;
		}
		return used;
	}

	/**
	 * Flags deleted the reference values of the document attribute values docAttrIDs.
	 */
	public static void markAsDeletedByDocAttrIds(AppContext ctx, List<String> docAttrIDs) throws SQLException
	{
		if (null == docAttrIDs || docAttrIDs.isEmpty())
			return;
		StringBuilder statement = new StringBuilder("UPDATE " + TABLENAME + " SET " + DELETED + " = ?, "
				+ LAST_MODIFIED + " = ? WHERE " + Columns.DOC_ATTR_ID + " IN (");
		for (int i = 0; i < docAttrIDs.size(); i++)
			statement.append(i == 0 ? "?" : ", ?");
		String statementString = statement.append(")").toString();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setBoolean(1, true);
			pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			for (int i = 0; i < docAttrIDs.size(); i++)
				pstmt.setString(i + 3, docAttrIDs.get(i));
			pstmt.executeUpdate();
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocumentReferenceAttributeDB", "markAsDeletedByDocAttrIds",
					statementString, ex);
			throw ex;
		}
	}

	/** As updateDocRefAttributes with the ids of the two versions. */
	public static void updateDocRefAttributes(AppContext ctx, DocVersion oldVersion, DocVersion newVersion,
			Set<String> changedDocVersionIDs, Set<String> changedProjectIDs, Set<String> changedTaskIDs) throws SQLException
	{
		updateDocRefAttributes(ctx, oldVersion.getObjectID(), newVersion.getObjectID(), changedDocVersionIDs,
				changedProjectIDs, changedTaskIDs);
	}

	/**
	 * Points the reference values, not deleted, to oldVersionID at newVersionID, and adds the doc
	 * versions (also of sub version values), projects and tasks holding them to the given sets.
	 */
	public static void updateDocRefAttributes(AppContext ctx, String oldVersionID, String newVersionID,
			Set<String> changedDocVersionIDs, Set<String> changedProjectIDs, Set<String> changedTaskIDs) throws SQLException
	{
		moveReferences(ctx, oldVersionID, newVersionID, false, changedDocVersionIDs, changedProjectIDs, changedTaskIDs);
	}

	/**
	 * When the copied or moved version kept the revision of the original, the reference values of
	 * document versions to the original point at the new version; the doc versions holding them
	 * are added to changedDocVersionIDs unless it is null.
	 */
	public static void updateDocRefDocVersionAttributes(AppContext ctx, DocVersion orgDocVersion, DocVersion newDocVersion,
			boolean sameRevision, Set<String> changedDocVersionIDs) throws SQLException
	{
		if (sameRevision)
			moveReferences(ctx, orgDocVersion.getObjectID(), newDocVersion.getObjectID(), true, changedDocVersionIDs, null, null);
	}

	private static void moveReferences(AppContext ctx, String oldVersionID, String newVersionID, boolean docVersionsOnly,
			Set<String> changedDocVersionIDs, Set<String> changedProjectIDs, Set<String> changedTaskIDs) throws SQLException
	{
		String holders = "SELECT da.Version_Id, pa.Project_Id, ts.Task_ID, sa.Version_Id FROM " + TABLENAME + " r"
				+ " LEFT JOIN " + DocVerAttrValueDB.TABLENAME + " da ON da.Id = r." + Columns.DOC_ATTR_ID
				+ " LEFT JOIN Project_Attributes pa ON pa.Id = r.Proj_Attr_Id"
				+ " LEFT JOIN Project_WCTask_Specifications ts ON ts.Id = r.Task_Attr_Id"
				+ " LEFT JOIN Doc_subversion_Attributes sa ON sa.Id = r.Sub_Version_Attr_Id"
				+ " WHERE r." + DELETED + " = ? AND r." + Columns.DOCREF_VERSION_ID + " = ?";
		String update = "UPDATE " + TABLENAME + " SET " + Columns.DOCREF_VERSION_ID + " = ?, " + LAST_MODIFIED
				+ " = ? WHERE " + DELETED + " = ? AND " + Columns.DOCREF_VERSION_ID + " = ?";
		if (docVersionsOnly) {
			holders += " AND r." + Columns.DOC_ATTR_ID + " IS NOT NULL";
			update += " AND " + Columns.DOC_ATTR_ID + " IS NOT NULL";
		}
		String statementString = holders;
		try {
			try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(holders)) {
				pstmt.setBoolean(1, false);
				pstmt.setString(2, oldVersionID);
				try (ResultSet rs = pstmt.executeQuery()) {
					while (rs.next()) {
						addHolder(changedDocVersionIDs, rs.getString(1));
						addHolder(changedProjectIDs, rs.getString(2));
						addHolder(changedTaskIDs, rs.getString(3));
						addHolder(changedDocVersionIDs, rs.getString(4));
					}
				}
			}
			statementString = update;
			try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(update)) {
				pstmt.setString(1, newVersionID);
				pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				pstmt.setBoolean(3, false);
				pstmt.setString(4, oldVersionID);
				pstmt.executeUpdate();
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocumentReferenceAttributeDB", "moveReferences", statementString, ex);
			throw ex;
		}
	}

	private static void addHolder(Set<String> ids, String id)
	{
		if (ids != null && id != null)
			ids.add(id.trim());
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		destroy(ctx, Id, TABLENAME);
	}
}
