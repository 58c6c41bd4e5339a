package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Templates are the rows of Projects with IsTemplate set; they load and save as projects do.
 */
public class TemplateDB extends ProjectDB
{
	private static final Logger _logger = LogMgr.getLogger(TemplateDB.class);

	/** True for the document types whose documents are graphics. */
	public static final Predicate<String> isGraphicDocType = DocTypeIdUtils::isGraphics;

	/**
	 * True when the project projectId is a template, deleted or not.
	 */
	public boolean isTemplate(AppContext ctx, String projectId) throws SQLException
	{
		String statementString = "SELECT " + Columns.IS_TEMPLATE + " FROM " + TABLENAME + " WHERE " + ID + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, projectId);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() && JdbcUtility.getBoolean(rs, Columns.IS_TEMPLATE);
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}

	/**
	 * Same as isTemplate.
	 */
	public boolean isProjectTemplate(AppContext ctx, String projectId) throws SQLException
	{
		return isTemplate(ctx, projectId);
	}
}
