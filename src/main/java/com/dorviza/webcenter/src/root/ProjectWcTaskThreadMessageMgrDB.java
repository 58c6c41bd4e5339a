/*
 * Reads the messages of a task's discussion thread, either as message objects, as a count, or as
 * display views, one page at a time or all at once. Most queries are built with the context's
 * shared SqlSelectFormatter, which is cleared before each use. The paged method instead writes
 * database-specific SQL: it counts the thread's messages, selects the IDs for one page, and passes
 * those IDs to buildProjectThreadMessagesView, which loads the views. Row mapping is done by the
 * threadMsgDB field. cleanup hands BaseMgr a callback that destroys each expired message row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadMessageView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.PagingUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

public class ProjectWcTaskThreadMessageMgrDB extends BaseMgr {
	ProjectWcTaskThreadDB threadDB = new ProjectWcTaskThreadDB();
	/**
	 * Maps result rows into message objects and views; every loader in this class reads through
	 * this one instance.
	 */
	ProjectWcTaskThreadMessageDB threadMsgDB = new ProjectWcTaskThreadMessageDB();
	
	public static void cleanup(AppContext ctx, int maxAge, AtomicBoolean cancelCheck) throws SQLException, Exception {
		// The callback receives the context and a row ID and destroys that row in the message
		// table.
		BaseMgr.cleanup(ctx, maxAge, cancelCheck, "Project_Wctask_Thread_Messages",
				(c, id) -> BaseObjectDB.destroy(c, id, ProjectWcTaskThreadMessageDB.TABLENAME));
	}

	/************************************************************
	 * public methods
	 ************************************************************/

	public boolean loadProjectTaskThreadMessages(AppContext ctx, ProjectWcTaskThread taskThread, List<ProjectWcTaskThreadMessage> list) throws Exception, SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		
		try {
			SqlSelectFormatter ss = ctx.getSqlSelectFormatter();
			ss.clear();
			ss.setView("Project_Wctask_Thread_Messages");
			ss.addIdWhereField(taskThread.getProjectID(),"Project_ID", (short) 1);
			ss.addIdWhereField(taskThread.getWcTaskID(),"Task_ID", (short) 1);
			ss.addIdWhereField(taskThread.getObjectID(), "Thread_Id", (short) 1);
			ss.addStringWhereField("Created", "Message", (short) 11, (short) -1);
			ss.addBooleanWhereField(false, "Deleted");

			statementString = ss.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			list.clear(); // remove any existing data
			while (rs.next()) {
				ProjectWcTaskThreadMessage obj = new ProjectWcTaskThreadMessage();
				// Rows that loadData rejects are skipped and do not set retval. Accepted rows are
				// marked loaded and unmodified, as freshly read from the database.
				if(threadMsgDB.loadData(rs, obj) == true) {
					obj.setLoaded(true);
					obj.setModified(false);
					list.add(obj);
					retval = true;
				}
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectWcTaskThreadMessageMgrDB", "loadProjectTaskThreadMessages", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectWcTaskThreadMessageMgrDB", "loadProjectTaskThreadMessages", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if(s != null ) {
					s.close();
				}
			} catch (SQLException e) {
				//quiet
			}
		}
		return retval;
	}

	/**
	 * Counts the non-deleted messages of one thread. The count is read as an int and widened to
	 * long, and it stays 0 when no row is returned.
	 */
	public long loadTotalThreadMessages(
		AppContext ctx,
		String projectId,
		String taskId,
		String threadId) throws Exception, SQLException {
			String statementString = "";
			Statement s = null;
			ResultSet rs = null;
			long totalThreads = 0;
			
			try {
				SqlSelectFormatter sf = ctx.getSqlSelectFormatter(); 
					sf.clear();
					sf.setView("Project_Wctask_Thread_Messages");
					sf.addResultField("ID", (short) 9);
					sf.addIdWhereField(projectId, "Project_ID", (short) 1);
					sf.addIdWhereField(taskId, "Task_ID", (short) 1);
					sf.addIdWhereField(threadId, "Thread_Id", (short) 1);
					sf.addBooleanWhereField(false, "Deleted");
					statementString = sf.getStatement();
					s = ctx.getConnection().createStatement();
					rs = s.executeQuery(statementString);
				
					if (rs.next()) {
						totalThreads = JdbcUtility.getInt(rs,1);
					}
			} catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMgrDB", "loadTotalProjectWcTaskThreadMessages", statementString, ex);
				throw ex;
			} catch (Exception ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMgrDB", "loadTotalProjectWcTaskThreadMessages", statementString, ex);
				throw ex;
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (s != null) {
						s.close();
					}
				}
				catch (SQLException e) {
					//quiet
				}
			}
		return totalThreads;
		}
	
	/**
	 * Counts the thread's messages first, then picks a SQL form by database type: 0 and 2 use
	 * nested TOP queries, and 1 uses a rownum window. The resulting IDs go to
	 * buildProjectThreadMessagesView.
	 */
	public boolean loadProjectTaskThreadMessagesViewByPage(AppContext ctx, String projectId,  String taskId, 
																String threadId, Vector<ProjectWcTaskThreadMessageView> list, int pageno, int pagesize) 
	throws Exception, SQLException {
		boolean retval = false;
			
		String statementString = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
        int maxRecord, pageSize;
				
		try {
			long totalMessages = loadTotalThreadMessages(ctx,projectId, taskId, threadId);
		    SqlSelectFormatter ss = ctx.getSqlSelectFormatter();
	        if(ss.getDBType() == 0 || ss.getDBType() == 2) { 
			   	maxRecord = PagingUtility.calculateMaxRecord(totalMessages, pageno, pagesize);
    			pageSize = PagingUtility.calculatePageSize(totalMessages, pageno, pagesize);

				// The inner query takes the first maxRecord IDs in ascending order, the middle one
				// keeps the last pageSize of those by reversing the order, and the outer one
				// restores ascending order. The TOP counts are written into the SQL text, while
				// the three IDs are bound as parameters.
				statementString = "SELECT     ID " +
								  "FROM  (SELECT   TOP " + (new Integer(pageSize)).toString() + " ID " +
								  "       FROM  (SELECT   TOP " + (new Integer(maxRecord)).toString() + " ID " +
							      "                FROM    project_wctask_thread_messages " +
							      "               WHERE   Project_Id = ? AND Task_id = ? AND Thread_Id = ? AND Deleted = 0 " +
							      "               ORDER BY ID ASC) so1 " +
							      "       ORDER BY ID DESC) so2 ORDER BY ID  ";
				stmt = ctx.getConnection().prepareStatement(statementString);
				stmt.setString(1, projectId);
				stmt.setString(2, taskId);
				stmt.setString(3, threadId);
	        }
	        else if(ss.getDBType() == 1) {
		    	// pageno is 1-based here: for pageno 3 and pagesize 10, maxRecord is 20, so the
		    	// window keeps rows with rnum 21 through 30.
		    	maxRecord = (pageno - 1) * pagesize;
		    	
		    	statementString = "select ID from (select a.ID, rownum rnum " +
								"      from (           select ID " +
								"           from project_wctask_thread_messages " +
								"           where project_id = ? \t\t\t  and task_id = ?" +
								"            and thread_id = ?" +
								"            and Deleted = 0" +
								"            order by ID )a" +
								"       where rownum <= ? + ?) where rnum > ?";
		    	stmt = ctx.getConnection().prepareStatement(statementString);	
		    	stmt.setString(1, projectId);
				stmt.setString(2, taskId);
				stmt.setString(3, threadId);
				stmt.setInt(4, maxRecord);
				stmt.setInt(5, pagesize);
				stmt.setInt(6, maxRecord);
			}
		    rs = stmt.executeQuery();
		    // The caller's list is cleared only once the page query has succeeded.
		    list.removeAllElements();
		    Vector<String> IDList = new Vector<String>();
			while(rs.next()) {
				String ID = rs.getString(1);
				IDList.addElement(ID);
				retval = true;		      	
		    }  
				
			// Null project, task and thread arguments make the builder take its ID-list branch;
			// retval then becomes the builder's result.
			if(retval == true && IDList.size() > 0) {
				retval =  buildProjectThreadMessagesView(ctx, null, null, null, IDList, list);
			}
			
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageMgrDB", "loadProjectTaskThreadMessagesViewByPage", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageMgrDB", "loadProjectTaskThreadMessagesViewByPage", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				//quiet
			}
		}
		return retval;
	}	
	
	public boolean loadProjectThreadMessagesView(AppContext ctx, String projectId, String taskId, String threadId, Vector<ProjectWcTaskThreadMessageView> list) throws Exception, SQLException {
		// A null ID list sends the builder down the thread-filter branch.
		return buildProjectThreadMessagesView(ctx,projectId,taskId,threadId,null, list);
	}
	
	/**
	 * A non-empty threadId takes precedence over IDlist, and project and task IDs only narrow the
	 * query when a thread is given. With neither a thread nor a non-empty ID list, no ID filter is
	 * added at all.
	 */
	private boolean buildProjectThreadMessagesView(AppContext ctx, String projectId,  String taskId,  String threadId, Vector IDlist, Vector<ProjectWcTaskThreadMessageView> list) throws Exception, SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		
		try {
			SqlSelectFormatter ss = ctx.getSqlSelectFormatter();
			ss.clear();
			ss.setView("Project_WcTask_MessagesQ");
			if (threadId != null && threadId.length() > 0) {
				
				ss.addIdWhereField(threadId,"PWCTTM_Thread_Id", (short) 1);
				if (projectId != null && projectId.length() > 0) {
					ss.addIdWhereField(projectId,"PWCTTM_Project_Id", (short) 1);
				}
				if (taskId != null && taskId.length() > 0) {
					ss.addIdWhereField(taskId,"PWCTTM_Task_Id", (short) 1);
				}
			} else if (IDlist != null && IDlist.size() > 0) {
				ss.addIdSetWhereField(IDlist, "PWCTTM_Id");
			}
			
			// Ordering by posted date and then by ID keeps messages posted at the same time in a
			// fixed order.
			ss.addOrderByField("PWCTTM_Posted_Date");
			ss.addOrderByField("PWCTTM_Id");
			statementString = ss.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			list.removeAllElements(); // remove any existing data
			while (rs.next()) {
				ProjectWcTaskThreadMessageView msgView = new ProjectWcTaskThreadMessageView();
				if(threadMsgDB.loadDataFromView(rs, msgView) == true) {
					list.addElement(msgView);
				}
				// Set for every row read, even when loadDataFromView rejects the row, so true does
				// not guarantee a non-empty list.
				retval = true;
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageMgrDB", "loadProjectThreadMessagesView", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageMgrDB", "loadProjectThreadMessagesView", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) { //quiet
				}
		}
		return retval;
	}
}
