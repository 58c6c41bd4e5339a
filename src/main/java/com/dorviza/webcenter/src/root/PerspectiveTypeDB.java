package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * The perspective types (table Perspective_Types): the kinds of file a document version is
 * stored with besides its data file.
 */
public class PerspectiveTypeDB
{
	public static final String TABLENAME = "Perspective_Types";

	/**
	 * The id of the perspective type, not deleted, named name; null when there is none.
	 */
	public static String getPerspectiveTypeIDByName(AppContext ctx, String name) throws SQLException
	{
		String statementString = "SELECT " + BaseObjectDB.ID + " FROM " + TABLENAME + " WHERE Name = ? AND "
				+ BaseObjectDB.DELETED + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, name);
			pstmt.setBoolean(2, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() ? JdbcUtility.getID(rs, BaseObjectDB.ID) : null;
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "PerspectiveTypeDB", "getPerspectiveTypeIDByName", statementString, ex);
			throw ex;
		}
	}
}
