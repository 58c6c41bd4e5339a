/*
 * Loads the document types that are not marked deleted into a caller-supplied vector, sorted by
 * display order, and picks a handler plugin for a given document type ID. loadList builds the
 * query on the context's shared SQL formatter and hands it to getDocTypeList, which runs it and
 * turns each row into a DocType. The static helpers need no instance: getDocTypePlugin maps an ID
 * to a plugin, and cleanup passes the document type table to the inherited cleanup routine.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.doctypes.A3DPlugin;
import com.dorviza.webcenter.doctypes.ARDPlugin;
import com.dorviza.webcenter.doctypes.CapePlugin;
import com.dorviza.webcenter.doctypes.ChiliPackagePlugin;
import com.dorviza.webcenter.doctypes.ColladaPlugin;
import com.dorviza.webcenter.doctypes.ContentPlugin;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.GraphicsPlugin;
import com.dorviza.webcenter.doctypes.MFGPlugin;
import com.dorviza.webcenter.doctypes.TransformPlugin;
import com.dorviza.webcenter.doctypes.ZippedColladaPlugin;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

public class DocTypeListDB extends BaseMgr
{

	/**
	 * Filters are optional; with null or empty filters only the deleted-row condition applies. Any
	 * failure is logged and rethrown to the caller.
	 */
	public void loadList(AppContext ctx, Vector<DocType> docTypeList, Vector filters) throws SQLException, Exception
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

		// The formatter comes from the context, so it is cleared first to drop clauses left over
		// from an earlier query.
		formatter.clear();
		formatter.setView(DocTypeDB.TABLENAME);

		if (null != filters && filters.size() > 0)
		{
			Filter filter = new Filter();
			filter.buildWhereClause(formatter, filters);
		}
        
        // This is added after the filter clauses, so deleted types are left out whatever filters
        // are passed.
        formatter.addBooleanWhereField(false, "Deleted");

		formatter.addOrderByField(DocTypeDB.Columns.DISPLAY_ORDER);

		try
		{
			getDocTypeList(ctx, formatter, docTypeList);

		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocTypeListDB", "getLoadList", ex.getMessage());
			throw ex;
		}
	}

	/**
	 * Rows for which loadData returns false are skipped rather than failing the load. On an
	 * SQLException the statement text is logged before the exception is rethrown.
	 */
	private boolean getDocTypeList(AppContext ctx, SqlSelectFormatter formatter, Vector<DocType> _docTypeList) throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try
		{
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

			DocTypeDB _docTypeDB = new DocTypeDB();
			DocType _docType = null;

			// The list is emptied only after the query succeeds, so a failed query leaves the
			// caller's list as it was.
			_docTypeList.removeAllElements();

			while (rs.next())
			{
				_docType = new DocType();
				retval = _docTypeDB.loadData(rs, _docType);

				if (retval)
				{
					_docType.successfulUpdate(); // to set flag to false, since
													// it has just been loaded.
					_docTypeList.addElement(_docType);
				}
			}
			
			// This is reset to true so that a false from the last row's loadData does not become
			// the method's result.
			retval = true;

		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().severe(statementString);
			throw ex;
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			// Errors while closing are ignored so they cannot hide an exception already thrown
			// from the try block.
			try
			{
				if (null != rs)
					rs.close();
				if (null != s)
					s.close();
			}
			catch (SQLException ex1)
			{
			}
		}

		return retval;
	}
	
	/**
	 * IDs match ignoring case, and the first match wins: Design and Canvas both give ARDPlugin,
	 * and any ID matching nothing gets TransformPlugin. A null ID throws NullPointerException.
	 */
	public static DocTypePlugin getDocTypePlugin(String docTypeId)
	{
		DocTypePlugin plugin = null;
		if (docTypeId.equalsIgnoreCase(DocTypeDB.DocTypeIDValues.Design) || docTypeId.equalsIgnoreCase(DocTypeDB.DocTypeIDValues.Canvas))
		{
			plugin = new ARDPlugin();
		}
		else if (docTypeId.equalsIgnoreCase(DocTypeDB.DocTypeIDValues.Manufacturing))
		{
			plugin = new MFGPlugin();
		}
		else if (docTypeId.equalsIgnoreCase(DocTypeDB.DocTypeIDValues.TreeD))
		{
			plugin = new A3DPlugin();
		}
		else if (docTypeId.equalsIgnoreCase(DocTypeDB.DocTypeIDValues.ZippedCollada))
		{
			plugin = new ZippedColladaPlugin();
		}
		else if (docTypeId.equalsIgnoreCase(DocTypeDB.DocTypeIDValues.Collada))
		{
			plugin = new ColladaPlugin();
		}
		else if (docTypeId.equalsIgnoreCase(DocTypeDB.DocTypeIDValues.Chili))
		{
			plugin = new ChiliPackagePlugin();
		}
		else if (docTypeId.equalsIgnoreCase(DocTypeDB.DocTypeIDValues.Cape))
		{
			plugin = new CapePlugin();
		}
		else if (DocTypeIdUtils.isViewableGraphics(docTypeId))
		{
			plugin = new GraphicsPlugin();
		}
		else if (docTypeId.equalsIgnoreCase(DocTypeDB.DocTypeIDValues.TextContent))
		{
			plugin = new ContentPlugin();
		}
		else
		{
			plugin = new TransformPlugin();
		}
		return plugin;
	}
	
	public static void cleanup(AppContext ctx,int cleanup_age, AtomicBoolean running) throws SQLException, Exception
	{
		cleanup(ctx, cleanup_age, running, DocTypeDB.TABLENAME, new DocTypeDB());
	}	
}
