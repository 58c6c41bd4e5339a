package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Document references held in attribute values (table DocRef_Attributes): the documents whose
 * attribute refers to a version, and adding references to a value.
 */
public class DocumentReferenceAttributeMgrDB extends BaseMgr
{
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, DocumentReferenceAttributeDB.TABLENAME, new DocumentReferenceAttributeDB());
	}

	/**
	 * Adds to value a reference to each of docVersionIDs it does not refer to yet, after its
	 * other references. The value still has to be saved.
	 */
	public static void addDocumentReferenceValues(AppContext ctx, BaseAttrValue value, Collection<String> docVersionIDs)
			throws SQLException
	{
		int order = 0;
		Vector<String> present = new Vector<String>();
		for (DocumentReferenceAttributeView reference : value.getDocReferences()) {
			if (reference.isDeleted())
				continue;
			present.add(reference.getDocVersionID());
			order = Math.max(order, reference.getOrder() + 1);
		}
		DocumentDB documentDB = new DocumentDB();
		for (String docVersionID : docVersionIDs) {
			if (present.contains(docVersionID))
				continue;
			DocVersion docVersion = DocVersionMgrDB.getDocVersionByID(ctx, docVersionID);
			if (docVersion == null || !docVersion.isLoaded())
				continue;
			Document document = new Document();
			documentDB.load(ctx, docVersion.getDocumentID(), document);
			DocumentReferenceAttributeView reference = new DocumentReferenceAttributeView();
			reference.setDocVersionID(docVersionID);
			reference.setOrder(order++);
			reference.setBasicDocProperties(document.getName(), docVersion.getDocumentID(), docVersion.getVersionCounter());
			value.addDocReference(reference);
			present.add(docVersionID);
		}
	}

	/**
	 * The versions of document parentDocID whose value of attribute refers to docVersionID, named
	 * parentDocName.
	 */
	public static Vector<DocVersionPairView> getParentDocVersionIDs(AppContext ctx, String parentDocID, String parentDocName,
			Attribute attribute, String docVersionID) throws SQLException
	{
		Vector<DocVersionPairView> pairs = new Vector<DocVersionPairView>();
		String statementString = "SELECT DISTINCT a." + DocVerAttrValueDB.Columns.VERSION_ID + " FROM "
				+ DocVerAttrValueDB.TABLENAME + " a JOIN " + DocumentReferenceAttributeDB.TABLENAME + " r ON r."
				+ DocumentReferenceAttributeDB.Columns.DOC_ATTR_ID + " = a." + BaseObjectDB.ID + " WHERE a."
				+ DocVerAttrValueDB.Columns.DOC_ID + " = ? AND a." + BaseAttributeDB.ValueColumns.ATTRIBUTE_ID + " = ? AND r."
				+ DocumentReferenceAttributeDB.Columns.DOCREF_VERSION_ID + " = ? AND a." + BaseObjectDB.DELETED + " = ? AND r."
				+ BaseObjectDB.DELETED + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, parentDocID);
			pstmt.setString(2, attribute.getObjectID());
			pstmt.setString(3, docVersionID);
			pstmt.setBoolean(4, false);
			pstmt.setBoolean(5, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					pairs.add(pair(parentDocID, JdbcUtility.getID(rs, DocVerAttrValueDB.Columns.VERSION_ID), parentDocName));
			}
		}
		return pairs;
	}

	/**
	 * The parent document in project, found by parentDocID or else by parentDocName, with the
	 * version the project holds; null when the project holds no such document.
	 */
	public static DocVersionPairView checkProjectParentDocument(AppContext ctx, Project project, String parentDocName,
			String parentDocID) throws SQLException
	{
		ProjectDocDB projectDocDB = new ProjectDocDB();
		ProjectDoc projectDoc = new ProjectDoc();
		boolean found = StringUtils.checkForValue(parentDocID)
				? projectDocDB.findProjectIdAndDocId(ctx, project.getObjectID(), parentDocID, projectDoc, true)
				: StringUtils.checkForValue(parentDocName)
						&& projectDocDB.loadByProjectIdAndName(ctx, project.getObjectID(), parentDocName, projectDoc);
		return found ? pair(projectDoc.getDocumentID(), projectDoc.getVersionID(), parentDocName) : null;
	}

	private static DocVersionPairView pair(String docID, String versionID, String docName)
	{
		DocVersionPairView pair = new DocVersionPairView();
		pair.setDocID(docID);
		pair.setDocVersionID(versionID);
		pair.setDocName(docName);
		return pair;
	}
}
