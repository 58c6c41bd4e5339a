/*
 * Query helpers over project-characteristic links. One method searches the joined view by
 * characteristic path and template flag and collects distinct project IDs. Another reads table
 * rows for one characteristic into objects. A third only builds the SQL text that selects project
 * IDs, and cleanup hands the table to BaseMgr. Each query built here clears the context's shared
 * select formatter before use and excludes rows whose Deleted flag is set.
 */
package com.dorviza.webcenter.src.root;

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

public class ProjectCharacteristicMgrDB extends ProjectCharacteristicDB
{
	/**
	 * Fills list with project ID strings, not objects, and orders the rows by project name. The
	 * result is true when list is non-empty afterwards, so entries already in list count toward it
	 * and also block duplicates.
	 */
	public boolean loadCharacteristicsByCharIdandProjectName(AppContext ctx, String charPathId, Vector filterList, boolean templateFlag, Vector list) throws Exception, SQLException
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();	
			formatter.clear();
			formatter.setView(VIEWNAME);
			formatter.addStringWhereField(charPathId, "CH_FullPathExt", (short) 4, (short) 4);
			formatter.addBooleanWhereField(templateFlag, "P_IsTemplate");
			formatter.addOrderByField("P_ProjectName");
			// Extra filter conditions are added only when filterList has entries; a null or empty
			// list adds none.
			if (filterList != null && filterList.size() > 0)
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}            
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			LogMgr.getLogger().logp (Level.INFO, "ProjectCharacteristicMgrDB", "loadCharacteristicsByCharId", statementString);			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next())
			{
				ProjectCharacteristic object = new ProjectCharacteristic();
				retval = loadDataFromView(rs, object);
				if (retval)
				{
					object.setLoaded(true);
					object.setModified(false);
				}				
				// Two matching characteristics in the same project yield one entry, because
				// contains is checked before adding.
				if (!list.contains(object.getProjectID()))
					list.addElement(object.getProjectID());
			}
			retval = (list.size() > 0);
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp (Level.SEVERE, "ProjectCharacteristicMgrDB", "loadCharacteristicsByCharId", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp (Level.SEVERE, "ProjectCharacteristicMgrDB", "loadCharacteristicsByCharId", statementString, ex);
			throw ex;
		}		
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException ex) {}
		};
		return retval;
	}
	
	/**
	 * Appends one ProjectCharacteristic per matching row without removing duplicates. Like the
	 * method above, it returns true whenever list ends up non-empty, including entries that were
	 * there before the call.
	 */
	public boolean loadCharacteristicsByCharId(AppContext ctx, String charId, Vector list) throws Exception, SQLException
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();	
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addIdWhereField(charId, Columns.CHARACTERISTIC_ID, (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			LogMgr.getLogger().logp (Level.INFO, "ProjectCharacteristicMgrDB", "loadCharacteristicsByCharId", statementString);			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next())
			{
				ProjectCharacteristic object = new ProjectCharacteristic();
				retval = loadData(rs, object);
				if (retval)
				{
					object.setLoaded(true);
					object.setModified(false);
				}				
				list.addElement(object);
			}
			retval = (list.size() > 0);
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp (Level.SEVERE, "ProjectCharacteristicMgrDB", "loadCharacteristicsByCharId", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp (Level.SEVERE, "ProjectCharacteristicMgrDB", "loadCharacteristicsByCharId", statementString, ex);
			throw ex;
		}		
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException ex) {}
		};
		return retval;
	}	

	/**
	 * Passes the link table and a new ProjectCharacteristicDB to BaseMgr.cleanup, forwarding age
	 * and running unchanged.
	 */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, ProjectCharacteristicDB.TABLENAME, new ProjectCharacteristicDB());  
	}
	
	/**
	 * Returns the SQL text without running it. A null charId drops the characteristic condition,
	 * so the statement then selects the project IDs of all undeleted links.
	 */
	public static String getProjectIDsByCharIDStatement(AppContext ctx, String charId)
	{
		String statementString = "";
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addResultField(Columns.PROJECT_ID);
		if (charId != null)
		{
			formatter.addIdWhereField(charId, Columns.CHARACTERISTIC_ID, (short) 1);
		}
		formatter.addBooleanWhereField(false, "Deleted");
		statementString = formatter.getStatement();
		LogMgr.getLogger().logp (Level.INFO, "ProjectCharacteristicMgrDB", "getProjectIDsByCharID", statementString);
		return statementString;
	}

}
