package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.ProjectThreadMessageView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.PagingUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * Reads project thread messages, either as entities from Project_Thread_Messages or as view
 * objects from Project_Thread_MessagesQ, with optional paging.
 */
public class ProjectThreadMessageMgrDB extends BaseMgr
{
	protected JdbcUtility _jdbcUtil = new JdbcUtility();
	
	ProjectThreadDB projThreadDB = new ProjectThreadDB();
	ProjectThreadMessageDB projThreadMsgDB = new ProjectThreadMessageDB();
	
	public ProjectThreadMessageMgrDB()
	{
	}

/**
 * Load a list of project thread messages based on the project id and thread id.
 * 
 * @param ctx a application context object
 * @param projectId project id
 * @param threadId thread id
 * @param list a vector to store the thread messages
 * @return a boolean indicates the data is loaded successfully
 * @throws SQLException
 */
	public boolean loadProjectThreadMessages(AppContext ctx, String projectId, String threadId, Vector list) throws SQLException
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView("Project_Thread_Messages");
			// A null or empty project id drops the project condition, so only the thread id limits
			// the rows.
			if (projectId != null && projectId.length() > 0)
			{
				formatter.addIdWhereField(projectId, "Project_ID", (short) 1);
			}
			formatter.addIdWhereField(threadId, "Thread_Id", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addOrderByField("Posted_Date");
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// The caller's list is cleared only after the query has run, so a failing query leaves
			// its earlier contents in place.
			list.removeAllElements();
			
			while (rs.next())
			{
				ProjectThreadMessage projThreadMsg =new ProjectThreadMessage();
				if (projThreadMsgDB.loadData(rs, projThreadMsg))
				{
					// A row whose load fails is still added, just not marked as successfully
					// updated; true means at least one row was read.
					projThreadMsg.successfulUpdate();
				}
				list.addElement(projThreadMsg);
				retval = true;
			}
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageMgrDB", "loadProjectThreadMessages", statementString, ex);
			throw ex;
		}
		finally
		{	
			// Close errors are ignored so they cannot replace the exception being rethrown or the
			// result already computed.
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
/**
 * 	Load a list of ProjectThreadMessage View by page, based on the number of records listed on one page.
 * 
 * @param ctx a application context object
 * @param projectId Project ID project id
 * @param threadId Thread ID thread id
 * @param list a vector to store the thread message view
 * @param pageNumber the current page number the user is viewing
 * @param pageSize the number of project thread messages shown on each page
 * @return a boolean indicates the data is loaded successfully
 * @throws SQLException, Exception
 */
	public boolean loadProjectThreadMessagesViewByPage(AppContext ctx, String projectId, String threadId, Vector list, int pageNumber, int pageSize ) throws Exception, SQLException
	{
		
		boolean retval = false;
		String statementString = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// Get the total number of Messages for given threadID
			long totalMessages = loadTotalProjectThreadMessages(ctx,  projectId,  threadId );
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// Types 0 and 2 page with nested TOP queries, type 1 with rownum.
			if ((formatter.getDBType() == 0) || (formatter.getDBType() == 2)) // MSSQL
			{
				// The inner TOP takes the first maxRecord rows by ascending ID, the middle TOP the
				// last calculatedPageSize of those, and the outer select restores ascending order.
				// With maxRecord 30 and calculatedPageSize 10 this yields rows 21 to 30. If the
				// middle size exceeded the rows actually on the page, it would reach back into the
				// previous page; the total loaded above is used only for these two values.
				int maxRecord = PagingUtility.calculateMaxRecord( totalMessages,pageNumber, pageSize );
				int calculatedPageSize = PagingUtility.calculatePageSize( totalMessages,pageNumber, pageSize );

				// Load a list view of ProjectThreadMessage for given threadID
				statementString =  "SELECT     ID " +
			                    "FROM  (SELECT   TOP " + new Integer( calculatedPageSize).toString() + " ID " +
		                    	"       FROM  (SELECT   TOP " + new Integer( maxRecord).toString() + " ID"  +
		                    	"                 FROM    project_thread_messages" +
		                    	"                WHERE   Project_Id = ? AND Thread_Id = ? AND Deleted = 0" +
		                    	"                ORDER BY ID ASC) so1" +
		                    	"        ORDER BY ID DESC) so2 ORDER BY ID  ";
				stmt = ctx.getConnection().prepareStatement(statementString);
				stmt.setString(1, projectId);
				stmt.setString(2, threadId);
			}
			else if(formatter.getDBType() == 1) // Oracle
			{
				// Here maxRecord is the number of rows before the page. Page 3 of size 10 gives
				// 20, so rownum <= 30 and rnum > 20 select rows 21 to 30; page 1 gives 0.
				int maxRecord = (pageNumber-1)*pageSize;
				// rownum is taken outside the ordered subquery so the numbering follows ID order.
				statementString =  "select ID from ("+ 
				                        "select a.ID, rownum rnum       "+
				                        "from ("+
										 "           select ID " + 
				                         "           from project_thread_messages " +
				                         "           where project_id = ? " +
				                         "           and thread_id = ? " + 
				                         "           and Deleted = 0 " +
										 "           order by ID )a" +
				                         "       where rownum <= ? + ?) " + 
				                         "where rnum > ?";
				stmt = ctx.getConnection().prepareStatement(statementString);
				stmt.setString(1, projectId);
				stmt.setString(2, threadId);
				// Placeholders run project, thread, offset, page size, offset, so parameters 3 and
				// 5 both carry maxRecord.
				stmt.setInt(3, maxRecord);
				stmt.setInt(4, pageSize);
				stmt.setInt(5, maxRecord);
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
			
			// The paging query returns only IDs; the view rows are then fetched for that ID set
			// and ordered by posted date. So the page is chosen by ID but listed by posted date.
			// An empty page returns false with the list cleared.
			if (retval && IDList.size()>0)
			{
				// Null project and thread ids make the builder filter by the ID set.
				retval = buildProjectThreadMessagesView(ctx, null, null, IDList, list);	
			}
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageMgrDB", "loadProjectThreadMessagesViewByPage", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageMgrDB", "loadProjectThreadMessagesViewByPage", statementString, ex);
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
	
	/** 
	 * 	Load a list of ProjectThreadMessage View based on the the threadID.
	 * Or use master list IDlist to filter
	 * 
	 * @param ctx a application context object
	 * @param projectId Project ID project id
	 * @param threadId Thread ID thread id
	 * @param IDlist a list of ProjectThreadMessage IDs
	 * @param list a vector to store the thread message view
	 * @return a boolean indicates the data is loaded successfully
	 * @throws SQLException, Exception
	 */	
	private boolean buildProjectThreadMessagesView(AppContext ctx, String projectId, String threadId, Vector IDlist, Vector list) throws Exception, SQLException
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView("Project_Thread_MessagesQ");
			// A non-empty thread id takes precedence: the project id is applied only together with
			// it, and the ID list is then ignored. With neither, no condition is added.
			if (threadId != null && threadId.length() > 0){
				formatter.addIdWhereField(threadId, "PTM_Thread_Id", (short) 1); // Get the list of messages for given threadID
				if (projectId != null && projectId.length() > 0){
					formatter.addIdWhereField(projectId, "PTM_Project_Id", (short) 1);
				}
			}
			else if ( IDlist != null && IDlist.size() > 0)
				formatter.addIdSetWhereField(IDlist, "PTM_Id");
			
			formatter.addOrderByField("PTM_Posted_Date");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			list.removeAllElements();
			
			while (rs.next())
			{
				ProjectThreadMessageView projThreadMsgView =new ProjectThreadMessageView();
				if (projThreadMsgDB.loadDataFromView(rs, _jdbcUtil, projThreadMsgView))
				{
					// Rows that fail to load from the view are left out, yet still make the result
					// true.
					list.addElement(projThreadMsgView);
				}
				retval = true;
			}
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageMgrDB", "loadProjectThreadMessagesView", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageMgrDB", "loadProjectThreadMessagesView", statementString, ex);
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
		
		return retval;
	}
	/** 
	 * 	Load a list of ProjectThreadMessage View based on the the threadID.
	 * 
	 * @param ctx a application context object
	 * @param projectId Project ID project id
	 * @param threadId Thread ID thread id
	 * @param list a vector to store the thread message view
	 * @return a boolean indicates the data is loaded successfully
	 * @throws SQLException, Exception
	 */
	public boolean loadProjectThreadMessagesView(AppContext ctx, String projectId, String threadId, Vector list) throws Exception, SQLException
    {
		// No ID list is passed, so the thread id decides the filter.
		return buildProjectThreadMessagesView( ctx, projectId, threadId, null, list);	
	}
	
	/**
	 * Get the total number of messages of given threadID
	 * 
	 * @param ctx a application context object
	 * @param projectId project id
	 * @param threadId thread id
	 * @return a total number of messages for given threadID
	 * @throws SQLException, Exception
	 */
	public long loadTotalProjectThreadMessages(AppContext ctx, String projectId, String threadId) throws Exception, SQLException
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
			formatter.setView("Project_Thread_Messages");
			
			// Unlike loadProjectThreadMessages, the project id is always added as a condition
			// here.
			formatter.addResultField("ID", (short) 9);

			formatter.addIdWhereField(projectId, "Project_ID", (short) 1);
			formatter.addIdWhereField(threadId, "Thread_Id", (short) 1);

			formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			if ( rs.next())
				totalThreads = JdbcUtility.getInt( rs, 1);
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMgrDB", "loadTotalProjectThreadMessages", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMgrDB", "loadTotalProjectThreadMessages", statementString, ex);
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
	
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		// Age and the running flag pass unchanged to the inherited cleanup for this table.
		cleanup(ctx, age, running, "Project_Thread_Messages", new ProjectThreadMessageDB());
	}		
}
