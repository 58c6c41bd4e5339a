package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/ProjectWcTaskMgrTM")
@LocalBean
@Remote(ProjectWcTaskMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectWcTaskMgrTMBean implements ProjectWcTaskMgrTM, Cleanable
{
	private final static Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);
	
	protected EjbSetup _setupUtil = new EjbSetup();
	
	// Each task manager should have a db access object
	ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
	
	/**
	 * This is the method that find a task given it's project and task name
	 * @param userIdentity 		- The user Identity performing the operation
	 * @param projectID			- The project ID where the task name resides
	 * @param taskName 			- The task name itself
	 * 
	 * @throws WebCenterRemoteException if a problem occurs. check for specific error tag that can help identify the problem.
	 */
	public ProjectWcTask findTaskByProjectAndName(String userIdentity , String projectID, String taskName ) throws WebCenterRemoteException
	{
		// Do a user ID check
		if (null == userIdentity || 0 == userIdentity.length()){throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");}
		
		// Do a task name check
		if (null == taskName || 0 == taskName.length()){throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task name parameter");}

		// Do a projectID check
		if (null == projectID|| 0 == projectID.length()){throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project ID parameter");}
		
		ProjectWcTask object = new ProjectWcTask();
	 
		try
		{
			// Setup the web center context and checks database connection
			try
			{
				_setupUtil.setupWebCenterContext();
				// Validate the user's access to the project where the object is
				_setupUtil.validateProject(userIdentity, projectID, (short) 1);
			}
			catch (SQLException ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// the license check
			try
			{
				_setupUtil.validateTaskManagementLicense(); 
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
		    // the actual action
			try
			{	
				object = taskDB.findTaskByProjectAndName(_setupUtil.getWebCenterContext(), projectID, taskName);
			}
			catch (IllegalArgumentException ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// create the return value
			if (object == null || !object.isLoaded() )
			{
				return null;
			}
			return object;
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	public Vector<ProjectWcTaskView> loadTasksByGroupOwner(String userIdentity, String assigneeGroupID, boolean onlyInProgress) throws WebCenterRemoteException
	{
		// Do checks
		UserIdUtils.userIdCheck(userIdentity);
		
		if (!StringUtils.checkForValue(assigneeGroupID) )
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Assignee Group ID parameter");
		}
		
		// do the normal stuff 
		Vector<ProjectWcTaskView> list = new Vector<ProjectWcTaskView>();
		
		try
		{
			// Setup the web center context and checks database connection
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// the license 
			try
			{
				_setupUtil.validateTaskManagementLicense(); 
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// the action
			try
			{
				ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
				taskMgrDB.loadTasksByGroupOwner(_setupUtil.getWebCenterContext(), assigneeGroupID, list, true);
			}
			catch (IllegalArgumentException ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// Do the return list
			if (VectorUtils.isEmptyOrNull(list) )
			{
				return null;
			}
			return list;
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	public Vector<ProjectWcTask> loadTaskSuccessors(String userIdentity, String taskID) throws WebCenterRemoteException
	{
		// do checks
		UserIdUtils.userIdCheck(userIdentity);
		// do the normal stuff 
		boolean res = false;
		try
		{
			// Setup the web center context and checks database connection
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// the license 
			try
			{
				_setupUtil.validateTaskManagementLicense(); 
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			// the action
			Vector<ProjectWcTask> list = new Vector<ProjectWcTask>();
			try
			{
				ProjectWcTaskMgrDB db = new ProjectWcTaskMgrDB();
				res = db.loadTaskSuccessors(_setupUtil.getWebCenterContext(), taskID, list);
			}
			catch (IllegalArgumentException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex); 
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			if (!res)
			{
				return null;
			}
			return list;
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	public Vector<ProjectWcTask> loadTaskPredecessors(String userIdentity, String taskID) throws WebCenterRemoteException
	{
		// do checks
		UserIdUtils.userIdCheck(userIdentity);
		// do the normal stuff 
		boolean res = false;
		try
		{
			// Setup the web center context and checks database connection
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// the license 
			try
			{
				_setupUtil.validateTaskManagementLicense(); 
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// checks OK.
			Vector<ProjectWcTask> list = new Vector<ProjectWcTask>();
			try
			{
				ProjectWcTaskMgrDB db = new ProjectWcTaskMgrDB();
				res = db.loadTaskPredecessors(_setupUtil.getWebCenterContext(), taskID, list);
			}
			catch (IllegalArgumentException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex); 
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			if (!res)
			{
				return null;
			}
			return list;
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	public boolean saveWcTaskPredecessors( String userIdentity, String taskID, Vector<String> predecessorIDs ) throws WebCenterRemoteException
	{
		// do checks
		if (null == userIdentity || 0 == userIdentity.length() )
		{
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		try
		{
			// Setup the web center context and checks database connection
			try
			{
				_setupUtil.setupWebCenterContext();
				// Authorization checks : Project Manager only should be able to update tasks
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// validate license 
			try
			{
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		
			// check OK. Do the save of the predecessors
			boolean retVal = false;
			boolean doRollback = false; 
			WcTasksRelationsDB taskRelDB = new WcTasksRelationsDB();
			
			// The whole save runs within a sub transaction.
			try {
		        AppContext ctx = _setupUtil.getWebCenterContext();
		        SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
		        try
		        {
			        try
					{
			        	
						for ( int i = 0; i < predecessorIDs.size(); i++ )
						{
							WcTaskRelation taskRel = new WcTaskRelation(taskID, predecessorIDs.elementAt(i));
							taskRelDB.save(_setupUtil.getWebCenterContext(), taskRel );
							taskRel.successfulUpdate();
						}
						
						transaction.commit();
						retVal = true;
					}
					catch (IllegalArgumentException ex)
					{
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					}
					catch (SQLException ex)
					{
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex); 
					}
					catch (Exception ex)
					{
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}
					finally
					{
						if (doRollback)
						{
							try
							{
								transaction.rollback();
							}
							catch (Exception ex)
							{
								log.log(Level.SEVERE, ex.getMessage(), ex);
							}
						}
					}
		        }
		        finally {
		        	transaction.rollback();
		        }
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e); 
			}
			return retVal;
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	public Vector<WcTaskRelation> loadTaskRelationsWithPredecessors(String userIdentity, String taskID) throws WebCenterRemoteException
	{
		// do checks
		UserIdUtils.userIdCheck(userIdentity);
		// do the normal stuff
		try
		{
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			// the license 
			try
			{
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		
			// do the normal stuff
			Vector<WcTaskRelation> list = null;
			
			try
			{
				WcTasksRelationsDB relDB = new WcTasksRelationsDB();
				list = relDB.findTaskRelationsBySuccessorID(_setupUtil.getWebCenterContext(), taskID);
			}
			catch (IllegalArgumentException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex); 
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			return list; 
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	public boolean deleteWcTaskRelations( String userIdentity, Vector<WcTaskRelation> relList) throws WebCenterRemoteException
	{
		if (relList == null)
		{
			return false;
		}
		else
		{
			// Retrieve the rel IDs to delete
			Vector <String> relIDList = new Vector<String>(relList.size());
			for ( int i = 0; i < relList.size();i++)
			{	
				relIDList.add(relList.get(i).getObjectID());
			}
			return markAsDeletedWcTaskRelations(userIdentity, relIDList);
		}
	}
	
	public boolean deleteWcTaskRelationsByID( String userIdentity, Vector<String> relIDList) throws WebCenterRemoteException
	{
		return markAsDeletedWcTaskRelations(userIdentity, relIDList);
	}
	
	private boolean markAsDeletedWcTaskRelations( String userIdentity, Vector<String> relIDList) throws WebCenterRemoteException
	{
		// do checks
		if (null == userIdentity || 0 == userIdentity.length() )
		{
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		// Nothing to do
		if (relIDList == null || relIDList.size() == 0)
		{
			return false;
		}
		
		try
		{
			// Setup the web center context and checks database connection
			try
			{
				_setupUtil.setupWebCenterContext();
				// Authorization checks : Project Manager only should be able to update tasks
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// validate license 
			try
			{
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		
			// check OK. Mark the relations as deleted
			boolean retVal = false;
			boolean doRollback = false; 
			WcTasksRelationsDB relDB = new WcTasksRelationsDB();
			
			// The whole delete runs within a sub transaction.
			try {
		        AppContext ctx = _setupUtil.getWebCenterContext();
		        SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
		
		        try
		        {
					try
					{
			        	
						for ( int i = 0; i < relIDList.size(); i++ )
						{
							relDB.markAsDeleted(_setupUtil.getWebCenterContext(), relIDList.elementAt(i));
						}
						
						transaction.commit();
						retVal = true;
					}
					catch (SQLException ex)
					{
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex); 
					}
					catch (Exception ex)
					{
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}
					finally
					{
						if (doRollback)
						{
							try
							{
								transaction.rollback();
							}
							catch (Exception ex)
							{
								log.log(Level.SEVERE, ex.getMessage(), ex);
							}
						}
					}
		        }
		        finally {
		        	transaction.close();
		        }
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e); 
			}
			return retVal;
		} finally {
			_setupUtil.releaseConnections();
		}
		
	}
	
	public HashMap<String, Vector<String>> loadPredecessorsForTaskList(String userIdentity, Vector<ProjectWcTaskView> taskViewList) throws WebCenterRemoteException
	{
		// do checks
		UserIdUtils.userIdCheck(userIdentity);
		// do the normal stuff
		try
		{
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			// the license 
			try
			{
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		
			// do the normal stuff
			if( VectorUtils.isEmptyOrNull(taskViewList) )
			{
				return new HashMap<String, Vector<String>>();
			}
			
			HashMap<String, Vector<String>> result = new HashMap<String, Vector<String>>(taskViewList.size());
			Vector<WcTaskRelation> allRelations;
			
			try
			{
				AppContext ctx = _setupUtil.getWebCenterContext();
				WcTasksRelationsDB relDB = new WcTasksRelationsDB();
				Vector<String> taskIDList = ProjectWcTaskView.getTaskIDsFromViewsVector(taskViewList);
				boolean bySuccessorID = true;
				allRelations = relDB.findTaskRelationsForTaskList(ctx, taskIDList, bySuccessorID);
				for (WcTaskRelation taskRel : allRelations)
				{
					String taskID = taskRel.getTaskID(); 
					if (result.get(taskID)==null)
					{
						result.put(taskID, new Vector<String>());
					}
					result.get(taskID).add(taskRel.getPredecessorID());
				}
			}
			catch (IllegalArgumentException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex); 
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			return result; 
		} finally {
			_setupUtil.releaseConnections();
		}
	}
}
