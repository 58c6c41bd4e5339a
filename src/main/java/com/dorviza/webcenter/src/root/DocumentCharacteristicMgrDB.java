/*
 * Reads characteristic data for one document or for a batch of IDs, building one IN list with a
 * placeholder per ID. Characteristics come from the view doc_characteristicQ ordered by
 * CH_FullPath; link rows come from doc_characteristics with the deleted flag bound to false. The
 * single-document link loader goes through the batch loader with a one-ID list. SQL errors are
 * logged with the statement text and rethrown.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Loads the characteristics of documents: the links (table doc_characteristics) and the
 * characteristics themselves (view doc_characteristicQ).
 */
public class DocumentCharacteristicMgrDB extends DocumentCharacteristicDB
{
	public static final String VIEWNAME = "doc_characteristicQ";
	private static final String VIEW_DOC_ID = "DCHR_Doc_Id";

	/**
	 * Fills list with the characteristics, not deleted, linked to the document docID, by path.
	 */
	public boolean loadCharacteristicsByDocumentId(AppContext ctx, String docID, Vector<Characteristic> list)
			throws SQLException
	{
		// Clearing first means the list holds only this document's characteristics even if the
		// caller reuses it; rows that loadDataFromView rejects are skipped.
		list.removeAllElements();
		CharacteristicDB charDB = new CharacteristicDB();
		String statementString = "SELECT * FROM " + VIEWNAME + " WHERE " + VIEW_DOC_ID + " = ? ORDER BY CH_FullPath";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, docID);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					Characteristic characteristic = new Characteristic();
					if (charDB.loadDataFromView(rs, characteristic)) {
						characteristic.successfulUpdate();
						list.addElement(characteristic);
					}
				}
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocumentCharacteristicMgrDB", "loadCharacteristicsByDocumentId",
					statementString, ex);
			throw ex;
		}
		// True only when at least one row was loaded.
		return !list.isEmpty();
	}

	/**
	 * Puts into result, for each of documentIds that has any, its characteristics, by path.
	 */
	public void loadCharacteristicsByDocumentIds(AppContext ctx, Collection<String> documentIds,
			Map<String, List<Characteristic>> result) throws SQLException
	{
		// A null or empty collection returns before any query, which also keeps the IN list from
		// being empty.
		if (null == documentIds || documentIds.isEmpty())
			return;
		CharacteristicDB charDB = new CharacteristicDB();
		String statementString = "SELECT * FROM " + VIEWNAME + " WHERE " + VIEW_DOC_ID + " IN ("
				+ placeholders(documentIds.size()) + ") ORDER BY CH_FullPath";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			bind(pstmt, documentIds);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					Characteristic characteristic = new Characteristic();
					if (charDB.loadDataFromView(rs, characteristic)) {
						characteristic.successfulUpdate();
						// The key is the document ID read back from the view row; result is not
						// cleared, so existing lists are appended to, and IDs with no rows get no
						// key. Rows arrive in path order, so each list keeps that order.
						result.computeIfAbsent(JdbcUtility.getID(rs, VIEW_DOC_ID), k -> new ArrayList<Characteristic>())
								.add(characteristic);
					}
				}
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocumentCharacteristicMgrDB", "loadCharacteristicsByDocumentIds",
					statementString, ex);
			throw ex;
		}
	}

	/**
	 * Fills list with the links, not deleted, of characteristics to the document docID.
	 */
	public boolean loadDocCharacteristicsByDocumentId(AppContext ctx, String docID, List<DocumentCharacteristic> list)
			throws SQLException
	{
		list.clear();
		Hashtable<String, Vector<DocumentCharacteristic>> byDoc = new Hashtable<String, Vector<DocumentCharacteristic>>();
		List<String> ids = new ArrayList<String>();
		ids.add(docID);
		// Reuses the batch loader; a document with no links leaves byDoc without its key, so the
		// list stays empty.
		loadDocCharacteristicsByDocIds(ctx, ids, byDoc);
		if (byDoc.containsKey(docID))
			list.addAll(byDoc.get(docID));
		return !list.isEmpty();
	}

	/**
	 * Puts into table, for each of docIds that has any, its links, not deleted, to
	 * characteristics.
	 */
	public boolean loadDocCharacteristicsByDocIds(AppContext ctx, List<String> docIds,
			Hashtable<String, Vector<DocumentCharacteristic>> table) throws SQLException
	{
		if (null == docIds || docIds.isEmpty())
			return false;
		String statementString = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.DOC_ID + " IN ("
				+ placeholders(docIds.size()) + ") AND " + DELETED + " = ? ORDER BY " + Columns.DOC_ID;
		boolean found = false;
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			bind(pstmt, docIds);
			// The deleted flag is the parameter after all the IDs: with three IDs, parameters 1 to
			// 3 take the IDs and 4 takes false.
			pstmt.setBoolean(docIds.size() + 1, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					DocumentCharacteristic docChar = new DocumentCharacteristic();
					if (loadData(rs, docChar)) {
						docChar.successfulUpdate();
						// Keyed by the Doc_Id value loaded for the row; vectors already in table
						// are extended, not replaced.
						table.computeIfAbsent(docChar._DocumentID, k -> new Vector<DocumentCharacteristic>())
								.addElement(docChar);
						found = true;
					}
				}
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocumentCharacteristicMgrDB", "loadDocCharacteristicsByDocIds",
					statementString, ex);
			throw ex;
		}
		// True when at least one link row was loaded, whatever table held before.
		return found;
	}

	private static String placeholders(int count)
	{
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < count; i++)
			marks.append(i == 0 ? "?" : ", ?");
		return marks.toString();
	}

	private static void bind(PreparedStatement pstmt, Collection<String> ids) throws SQLException
	{
		// JDBC parameters start at 1; IDs are bound in the collection's iteration order, one per
		// placeholder.
		int i = 1;
		for (String id : ids)
			pstmt.setString(i++, id);
	}
}
