/*
 * Maps DocumentCharacteristic objects to rows of doc_characteristics through the inherited row
 * helpers: loadData reads the two ID columns, setupData writes them with the deleted flag, and the
 * delete methods flag or remove rows either by row ID or by the document and characteristic pair.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads and saves the links of characteristics to documents (table doc_characteristics).
 */
public class DocumentCharacteristicDB extends BaseObjectDB<DocumentCharacteristic> implements IDestroy
{
	public static final String TABLENAME = "doc_characteristics";

	public class Columns
	{
		public static final String DOC_ID = "Doc_Id";
		public static final String CHAR_ID = "Char_Id";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected DocumentCharacteristic makeItem()
	{
		return new DocumentCharacteristic();
	}

	@Override
	protected boolean loadData(ResultSet rs, DocumentCharacteristic docChar) throws SQLException
	{
		boolean retval = super.loadData(rs, docChar);
		// The ID columns are read only for rows the inherited loader accepted; the setters leave
		// the item marked modified, and the loaders in DocumentCharacteristicMgrDB call
		// successfulUpdate afterwards.
		if (retval) {
			docChar.setDocumentID(JdbcUtility.getID(rs, Columns.DOC_ID));
			docChar.setCharacteristicID(JdbcUtility.getID(rs, Columns.CHAR_ID));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DocumentCharacteristic docChar)
	{
		formatter.addIdField(Columns.DOC_ID, docChar._DocumentID);
		formatter.addIdField(Columns.CHAR_ID, docChar.getCharacteristicID());
		formatter.addBooleanField(DELETED, docChar.isDeleted());
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		super.markAsDeleted(ctx, Id, TABLENAME);
	}

	/**
	 * Flags deleted the link of the characteristic charID to the document docID.
	 */
	public void markAsDeleted(AppContext ctx, String docID, String charID) throws SQLException, Exception
	{
		Map<String, String> key = new HashMap<String, String>();
		key.put(Columns.DOC_ID, docID);
		key.put(Columns.CHAR_ID, charID);
		// Both columns form the match key, so only the link of this characteristic to this
		// document is flagged, not other links of either one.
		markAsDeletedByForeignKey(ctx, key, TABLENAME, null, false);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		destroy(ctx, Id, TABLENAME);
	}
}
