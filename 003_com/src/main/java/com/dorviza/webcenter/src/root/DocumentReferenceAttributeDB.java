package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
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

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		destroy(ctx, Id, TABLENAME);
	}
}
