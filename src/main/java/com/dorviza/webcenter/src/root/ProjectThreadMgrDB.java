package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.ProjectThreadView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.PagingUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * Reads project threads, either as entities from Project_Threads or as views from
 * Project_ThreadsQ, with optional paging.
 */
public class ProjectThreadMgrDB extends BaseMgr
{
	protected JdbcUtility _jdbcUtil = new JdbcUtility();
	
	ProjectThreadDB projThreadDB = new ProjectThreadDB();
	
/**
 * Load a list of project threads based on the project id.
 * 
 * @param ctx a application context object
 * @param projectId project id
 * @param list a vector to store the project threads
 * @return a boolean indicates the data is loaded successfully
 * @throws SQLException
 */
	public boolean loadProjectThreads(AppContext ctx, String projectId, Vector list) throws Exception, SQLException
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView("Project_Threads");
			// Unlike the view builder, the project id is always added here, even when null or
			// empty.
			formatter.addIdWhereField(projectId, "Project_ID", (short) 1);
			
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addOrderByField("Last_Updated_Date", (short) -1, (short) 1);
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// The list is cleared only after the query succeeds, so on failure the caller keeps
			// its previous contents.
			list.removeAllElements();
			
			while (rs.next())
			{
				ProjectThread projThread =new ProjectThread();
				if (projThreadDB.loadData(rs, projThread))
				{
					// A row whose load fails is still added, only not marked as successfully
					// updated; true means at least one row was read.
					projThread.successfulUpdate();
				}
				list.addElement(projThread);
				retval = true;
			}
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMgrDB", "loadProjectThreads", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMgrDB", "loadProjectThreads", statementString, ex);
			throw ex;
		}
		finally
		{	
			// Close errors are swallowed so they cannot hide the rethrown exception or the
			// computed result.
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ex)
			{
			}			
		}
		
		return retval;
	}
	
	
	/**
	 * Load all the Threads in this Instance
	 * @param ctx appcontext
	 * @return List containing all the Threads
	 * @throws SQLException
	 */
	public List<ProjectThread> loadAllProjectThreads(AppContext ctx) throws SQLException
	{
		
		// A fresh list is returned on every call. It is empty when there are no non-deleted
		// threads, and its order is not set by the query.
		List<ProjectThread> list = new ArrayList<ProjectThread>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView("Project_Threads");
			formatter.addBooleanWhereField(false, "Deleted");
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			while (rs.next())
			{
				ProjectThread  projThread= new ProjectThread();
				if (projThreadDB.loadData(rs,projThread))
				{
					projThread.successfulUpdate();
				}
				list.add(projThread);
			}
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMgrDB", "loadAllProjectThreads", statementString, ex);
			throw ex;
		}
		finally
		{	
			try
			{
				if (rs != null)
					rs.close();
				if (s!=null)
					s.close();
			}
			catch (SQLException ex)
			{
			}			
		}
		
		return list;
	}

	/**
	 * Load Project Threads view based on the Project ID
	 * 
	 * @param ctx application context
	 * @param projectId ID
	 * @param list Project Thread view
	 * @return a boolean indicates the data is loaded successfully
	 * @throws SQLException
	 */
	public boolean loadProjectThreadsView(AppContext ctx, String projectId, Vector list) throws Exception, SQLException
	{
		return buildProjectThreadsView(ctx, projectId, null, list);
	}
	
	/**
	 * Load Project Threads view based on the Project ID or List of ThreadID
	 * 
	 * @param ctx application context
	 * @param projectId ID
	 * @param IDList list of Thread ID
	 * @param list Project Thread view
	 * @return a boolean indicates the data is loaded successfully
	 * @throws SQLException
	 */
	private boolean buildProjectThreadsView(AppContext ctx, String projectId, Vector IDList, Vector list) throws Exception, SQLException
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView("Project_ThreadsQ");

			// A non-empty project id takes precedence over the ID list. With neither, only the
			// Deleted condition remains, so every non-deleted thread is returned.
			if (projectId != null && projectId.length() > 0)
				formatter.addIdWhereField(projectId, "PT_Project_Id", (short) 1);
			else
			{
				if (IDList != null && IDList.size() > 0)
					formatter.addIdSetWhereField(IDList, "PT_Id");
			}
			
			formatter.addBooleanWhereField(false, "PT_Deleted");
			formatter.addOrderByField("PT_Last_Updated_Date", (short) -1, (short) 1);
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			list.removeAllElements();
			
			while (rs.next())
			{
				ProjectThreadView projThreadView =new ProjectThreadView();
				if (projThreadDB.loadDataFromView(rs, _jdbcUtil, projThreadView))
				{
					// Rows that fail to load from the view are skipped but still make the result
					// true.
					list.addElement(projThreadView);
				}
				
				retval = true;
			}
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMgrDB", "loadProjectThreadsView", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMgrDB", "loadProjectThreadsView", statementString, ex);
			throw ex;
		}
		finally
		{	
			try
			{
				if (rs != null)
					rs.close();
				if (s!=null)
					s.close();
			}
			catch (SQLException ex)
			{
			}			
		}
		
		return retval;
	}
	

	public long loadTotalProjectThreads(AppContext ctx, String projectId ) throws Exception, SQLException
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		long totalThreads = 0;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView("Project_Threads");
			
			formatter.addResultField("ID", (short) 9);

			formatter.addIdWhereField(projectId, "Project_ID", (short) 1);
			
			formatter.addBooleanWhereField(false, "Deleted");
			
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			// The first column of the first row is taken as the total; with no row it stays 0.
			if ( rs.next())
				totalThreads = JdbcUtility.getInt( rs, 1);
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMgrDB", "loadProjectThreads", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMgrDB", "loadProjectThreads", statementString, ex);
			throw ex;
		}
		finally
		{	
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ex)
			{
			}			
		}
		
		return totalThreads;
	}
	
/**
 * 	Load a list of ProjectThread View by page, based on the number of records listed on one page.
 * 
 * @param ctx a application context object
 * @param projectId Project ID project id
 * @param list a vector to store the project thread view
 * @param pageNumber the current page number the user is viewing
 * @param pageSize the number of project threads shown on each page
 * @return a boolean indicates the data is loaded successfully
 * @throws SQLException, Exception
 */
	public boolean loadProjectThreadsViewByPage(AppContext ctx, String projectId, Vector list,int pageNumber, int pageSize ) throws Exception, SQLException
	{
		
		boolean retval = false;
		String statementString = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// Get the total number of Threads for given projectId
			long totalMessages = loadTotalProjectThreads(ctx,  projectId );
			// The total is used only by the type 0 and 2 branch to size its TOP clauses.
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			if ((formatter.getDBType() == 0) || (formatter.getDBType() == 2)) // MSSQL
			{				
				int maxRecord = PagingUtility.calculateMaxRecord( totalMessages,pageNumber, pageSize );
				int calculatedPageSize = PagingUtility.calculatePageSize( totalMessages,pageNumber, pageSize );

				// Load a list view of ProjectThreadView for given projectId
				statementString =  "SELECT     ID, Last_Updated_Date " +
			                    	"FROM  (SELECT   TOP " + new Integer( calculatedPageSize).toString() + " ID, Last_Updated_Date " +
		                    		"       FROM  (SELECT   TOP " + new Integer( maxRecord).toString() + " Id , Last_Updated_Date"  +
		                    		"                FROM    Project_Threads" +
		                    		"                WHERE   Project_Id = ? AND Deleted = 0" +
		                    		"                ORDER BY Last_Updated_Date DESC) so1" +
		                    		"        ORDER BY last_updated_date) so2 ORDER BY last_updated_date DESC ";

	            stmt = ctx.getConnection().prepareStatement(statementString);
	            stmt.setString(1, projectId);			
			}
			else if(formatter.getDBType() == 1)  //Oracle
			{
				// Rows before the page: page 2 of size 10 gives 10, so rownum <= 20 and rnum > 10
				// select the 11th to 20th newest. Placeholders run project, offset, page size,
				// offset.
				int maxRecord = (pageNumber-1)*pageSize;
				statementString =  "select ID from ("+ 
				                        "select a.ID, rownum rnum       "+
				                        "from ("+
								 "           select ID " + 
				                 "           from PROJECT_THREADS " +
				                 "           where project_id = ? " +
				                 "           and Deleted = 0 " +
								 "           order by LAST_UPDATED_DATE DESC )a" +
				                 "       where rownum <= ? + ?) " + 
				                 "where rnum > ?";
				stmt = ctx.getConnection().prepareStatement(statementString);
				stmt.setString(1, projectId);
				stmt.setInt(2, maxRecord);
				stmt.setInt(3, pageSize);
				stmt.setInt(4, maxRecord);

			}
			
			rs = stmt.executeQuery();
			
			list.removeAllElements(); 
			
			Vector IDList = new Vector();			
			String ID = "";
			while (rs.next())
			{
				ID = rs.getString( 1);
				IDList.addElement(ID);
				retval = true;
			}
			
			// Only IDs come from the paging query. The builder then fetches the view rows for that
			// set and sorts them by last updated date. An empty page returns false with the list
			// cleared.
			if (retval && IDList.size()>0)
			{
				// A null project id makes the builder filter by the ID set.
				retval = buildProjectThreadsView(ctx, null, IDList, list);	
			}
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMgrDB", "loadProjectThreadsViewByPage", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMgrDB", "loadProjectThreadsViewByPage", statementString, ex);
			throw ex;
		}
		finally
		{	
			try
			{
				if (rs != null)
					rs.close();
				if (stmt!=null)
					stmt.close();
			}
			catch (SQLException ex)
			{
			}			
		}
		
		return retval;
	}
	
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		// Age and the running flag pass unchanged to the inherited cleanup for this table.
		cleanup(ctx, age, running, "Project_Threads", new ProjectThreadDB());
	}		
}
