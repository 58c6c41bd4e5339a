/*
 * Maps the characteristic links of document sub versions to and from rows of doc_subversion_char,
 * using the shared load, save and destroy logic of BaseObjectDB. Each row ties a version ID, an
 * owner ID and a characteristic ID.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads and saves the links of characteristics to document sub versions (table
 * doc_subversion_char).
 */
public class DocSubVersionCharacteristicDB extends BaseObjectDB<DocSubVersionCharacteristic> implements IDestroy
{
	public static final String TABLENAME = "doc_subversion_char";

	/**
	 * Column names used when reading and writing rows.
	 */
	public class Columns
	{
		public static final String VERSION_ID = "Version_Id";
		public static final String OWNER_ID = "Owner_id";
		public static final String CHAR_ID = "Char_id";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected DocSubVersionCharacteristic makeItem()
	{
		return new DocSubVersionCharacteristic();
	}

	@Override
	protected boolean loadData(ResultSet rs, DocSubVersionCharacteristic subChar) throws SQLException
	{
		// The three link IDs are read only when the base class accepted the row; a false result
		// leaves them untouched.
		boolean retval = super.loadData(rs, subChar);
		if (retval) {
			subChar._VersionID = JdbcUtility.getID(rs, Columns.VERSION_ID);
			subChar._OwnerID = JdbcUtility.getID(rs, Columns.OWNER_ID);
			subChar._CharacteristicID = JdbcUtility.getID(rs, Columns.CHAR_ID);
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DocSubVersionCharacteristic subChar)
	{
		// Writes the three link IDs and the deleted flag; any other columns a save touches are
		// left to the base class.
		formatter.addIdField(Columns.VERSION_ID, subChar._VersionID);
		formatter.addIdField(Columns.OWNER_ID, subChar._OwnerID);
		formatter.addIdField(Columns.CHAR_ID, subChar._CharacteristicID);
		formatter.addBooleanField(DELETED, subChar.isDeleted());
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		// Removes the row with Id from this table through the shared destroy.
		destroy(ctx, Id, TABLENAME);
	}
}
