package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean with bean-managed transactions, so the container opens no transaction here. Only
 * saveTaskTypeSpecification opens one, through SubTransaction, and commits or rolls it back
 * itself.
 */
@Stateless(mappedName="webcenter/ejb/ProjectWcTaskMgrTM")
@LocalBean
@Remote (ProjectWcTaskMgrTM.class)
@TransactionManagement(value=TransactionManagementType.BEAN)
public class ProjectWcTaskMgrTMBean
implements ProjectWcTaskMgrTM, Cleanable 
{

	private static final Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);


	// One helper per bean instance. Every method opens the context through it and calls
	// releaseConnections in a finally block, so no connection should stay open between calls.
	protected EjbSetup _setupUtil = new EjbSetup ();

	
	/** 
	 * Load the workflow XML definition of a task.
	* @param userIdentity
	* @param task
	* @throws WebCenterRemoteException
	 */
	public  byte[] loadProjectWcTaskWorkflowXML (String userIdentity, ProjectWcTask task) throws WebCenterRemoteException
	{
		byte []  ret = null;

		if (!StringUtils.checkForValue(userIdentity))
		{
			log.log(Level.SEVERE,"Invalid User Identity parameter");			
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
		}
		
		if (task == null || !task.isLoaded())
		{
			log.log(Level.SEVERE,"Invalid task type parameter");			
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid task ID  parameter");
		}
		

		try
		{
			// Open webcenter context
			try
			{
				// The context must be open before the license and access checks and the database
				// call, since they all work through it. A failure here is reported as
				// CONNECTIONFAILURE rather than as an SQL error.
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
			}
			
			// Make sure the task management is present
			_setupUtil.validateTaskManagementLicense();
			
			//Make sure user has access to the project.
			_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 1);

			// Load database row
			ProjectWcTaskDB wctaskDB = new ProjectWcTaskDB();
			ret = wctaskDB.loadWorkflowXML(_setupUtil.getWebCenterContext(), task);
		}	
		catch (SQLException ex)
		{
			log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		}
		catch (WebCenterRemoteException ex)
		{
			// Rethrown as is so the catch-all below does not rewrap it as UNKNOWN_EXCEPTION and
			// lose its original tag.
			throw ex;
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}

		finally
		{
			// Runs on success and on every failure path, including failed parameter checks inside
			// the try.
			_setupUtil.releaseConnections();
		}
				
		return ret;
	}

	
	/** 
	 * Load the workflow info of a task.
	* @param userIdentity
	* @param task
	* @throws WebCenterRemoteException
	 */
	public  Pair<byte[], String> loadProjectWcTaskWorkflowInfo (String userIdentity, ProjectWcTask task) throws WebCenterRemoteException
	{
		// Overwritten by the database result. The empty pair is returned only if that call itself
		// returns it.
		Pair<byte[], String> ret = new Pair<>(null, null);
		if (!StringUtils.checkForValue(userIdentity))
		{
			log.log(Level.SEVERE,"Invalid User Identity parameter");			
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
		}
		
		if (task == null || !task.isLoaded())
		{
			log.log(Level.SEVERE,"Invalid task type parameter");			
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid task ID  parameter");
		}
		

		try
		{
			// Open webcenter context
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
			}

			// Make sure the task management is present
			_setupUtil.validateTaskManagementLicense();
			
			//Make sure user has access to the project.
			_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 1);

			ProjectWcTaskDB wctaskDB = new ProjectWcTaskDB();
			// Checks run in this order: license first, then project access, and only then the
			// read.
			ret = wctaskDB.loadWorkflowInfo(_setupUtil.getWebCenterContext(), task);
		}
		catch (SQLException ex)
		{
			log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		}

		catch (WebCenterRemoteException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}

		finally
		{
			_setupUtil.releaseConnections();
		}

		return ret;
	}
	
	/** 
	 * Load the layout XML definition of a Task Type.
	* @param userIdentity
	* @param taskTypeID
	* @throws WebCenterRemoteException
	 */
	public  byte[] loadWcTaskTypeLayoutXML (String userIdentity, String taskTypeID) throws WebCenterRemoteException
	{
		// Stays null if nothing is loaded. It is returned as is, not turned into an exception.
		byte []  ret = null;


		// User ID check
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
		
		if (!StringUtils.checkForValue(taskTypeID))
		{
			log.log(Level.SEVERE,"Invalid task type ID  parameter");			
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid task type ID  parameter");
		}

		try
		{

			// Open webcenter context
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
			}

			// Validate the license
			_setupUtil.validateTaskManagementLicense();

			// Load the layout XML from the database.
			WcTaskTypeDB db = new WcTaskTypeDB ();
			ret = db.loadLayoutXML(_setupUtil.getWebCenterContext(), taskTypeID);
		}
		catch (SQLException ex)
		{
			log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		}
		catch (WebCenterRemoteException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			log.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}

		finally
		{
			_setupUtil.releaseConnections();
		}

		return ret;
	}
	
	/** 
	 * Load the workflow report XML definition of a task.
	* @param userIdentity
	* @param task
	* @throws WebCenterRemoteException
	 */
	public  byte[] loadProjectWcTaskWfReportXML (String userIdentity, ProjectWcTask task) throws WebCenterRemoteException
	{
		byte []  ret = null;

		if (!StringUtils.checkForValue(userIdentity))
		{
			log.log(Level.SEVERE,"Invalid User Identity parameter");			
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
		}
		
		if (task == null || !task.isLoaded())
		{
			log.log(Level.SEVERE,"Invalid task type parameter");			
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid task parameter");
		}
		

		try
		{

			// Open webcenter context
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
			}

			// Make sure the task management is present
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
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}
			
			//Make sure user has access to the project.
			try
			{
				// The project ID comes from the caller's task object, which must already be loaded
				// (checked above).
				_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 1);
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}

		
			ProjectWcTaskDB db = new ProjectWcTaskDB();
			try
			{
				// This overload keys the report by the task's object ID. The String overload keys
				// it by the task ID given.
				ret = db.loadWfReportXML(_setupUtil.getWebCenterContext(), task.getObjectID());
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}

		}
		finally 
		{
			_setupUtil.releaseConnections();
		}
				
		return ret;
	}

	
	/** 
	 * Load the workflow report XML definition of a task. Does not require the
	 * caller to have called loadProjectWcTask on the task.
	 *  @param userIdentity - the user making the call.
	 * @param taskID - the ID of the task.
	 *  @throws WebCenterRemoteException
	 */
	public  byte[] loadProjectWcTaskWfReportXML (String userIdentity, String taskID) throws WebCenterRemoteException
	{

		byte []  ret = null;

		if (!StringUtils.checkForValue(userIdentity))
		{
			log.log(Level.SEVERE,"Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
		}
		
		if (!StringUtils.checkForValue(taskID))
		{
			log.log(Level.SEVERE,"Invalid task type ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid task ID parameter");
		}
		

		try
		{

			// Open webcenter context
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
			}

			// Make sure the task management is present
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
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}


			ProjectWcTaskDB db = new ProjectWcTaskDB();

			// Load the task data
			ProjectWcTask task = new ProjectWcTask();
			try
			{
				// The task must be read before validateProject, because the project ID used for
				// the access check comes from this row.
				db.load(_setupUtil.getWebCenterContext(), taskID, task);
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}

			//Make sure user has access to the project.
			try
			{
				_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 1);
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}
			
			try
			{
				// Read only after the access check has passed, so a user without project access
				// never gets the report bytes.
				ret = db.loadWfReportXML(_setupUtil.getWebCenterContext(), taskID);
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}
		}
		finally
		{
			_setupUtil.releaseConnections();
		}

		return ret;
		
	}
	
	/*
	 * Task Type Specification Handling---------------------------------------------------------------------------------
	 */
	
	/**
	 * Save a task type specification.<br/>
	 * 
	 * @param userIdentity user who is making the change
	 * @param object the task type specification to save
	 * @return updated, saved object
	 * @throws WebCenterRemoteException
	 */
	public WcTaskTypeSpecification saveTaskTypeSpecification (String userIdentity, WcTaskTypeSpecification object) throws WebCenterRemoteException

	{
		// Checks only null and empty, unlike the StringUtils check used in the load methods. A
		// null object is not checked here. It fails inside the transaction and comes back as
		// UNKNOWN_EXCEPTION after a rollback.
		if (null == userIdentity || 0 == userIdentity.length())
		{
			log.log(Level.SEVERE,"Invalid User Identity parameter");			
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
		}



		try
		{

			// Open webcenter context
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
			}

			// Make sure the task management is present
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
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}

			//Make sure user has project mgr permission.
			try
			{
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}

			// From now all SQL statements must be with-in a transaction
			boolean doRollback = false;
	
			// Save database row
			WcTaskTypeSpecificationDB db = new WcTaskTypeSpecificationDB();
			AppContext ctx = _setupUtil.getWebCenterContext();
			// From here on every write must go through this sub-transaction. It is committed only
			// after the insert or update and successfulUpdate have finished.
			SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
			try
			{
				try
				{
					// Stays empty on update. A new ID is drawn from the site's generator only for
					// objects that are not yet loaded, so updates keep their stored ID.
					String id = "";
					if (! object.isLoaded())
					{
						id = _setupUtil.getWebCenterContext().getIdGenerator().getWcTaskTypeSpecificationID(_setupUtil.getWebCenterContext().getSiteID());
					}
		
					
					if (object.isLoaded())
					{
						db.update(_setupUtil.getWebCenterContext(), object);
					}
					else 
					{
						// New specifications get their display order from the latest order stored
						// for the same task type before the insert. Updates keep whatever order
						// the object carries.
						int maxDisplayOrder = db.getLatestDisplayOrder(_setupUtil.getWebCenterContext(), object.getTaskTypeID());
						object.setDisplayOrder(maxDisplayOrder);
						db.insert(_setupUtil.getWebCenterContext(), id, object);
					}
					// Marks the object as saved before the commit, so the caller gets back the
					// same instance in its new state.
					object.successfulUpdate();
					
					transaction.commit();
				}
				catch (java.lang.IllegalArgumentException ex)
				{
					// Every failure path sets this flag, so the finally block below rolls back
					// before the exception leaves the method.
					doRollback = true;
					log.log(Level.SEVERE, ex.getMessage(), ex);
					throw new WebCenterRemoteException (GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
				}
				catch (SQLException ex)
				{
					doRollback = true;
					log.log(Level.SEVERE, ex.getMessage(), ex);
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
				}
				catch (Exception ex)
				{
					doRollback = true;
					log.log(Level.SEVERE, ex.getMessage(), ex);
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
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
							// A rollback failure is only logged, so the exception that caused the
							// rollback is still the one thrown to the caller.
							log.log(Level.SEVERE, ex.getMessage(), ex);
						}
					}
				}
			}
			finally
			{
				// Closed after any rollback, on both the success and the failure path.
				transaction.close();
			}
		}
		catch (SQLException ex){
			// Catches SQL failures raised outside the inner handlers, such as when obtaining the
			// sub-transaction.
			log.log(Level.SEVERE, "Problem with transaction",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		}

		finally
		{
			_setupUtil.releaseConnections();
		}
		
		
		return object;
	}

	
	/**
	 * Save a checklist item.<br/>
	 * 
	 * @param userIdentity user who is making the change
	 * @param checklistItem the checklist item to save
	 * @return updated, newly saved object
	 * @throws WebCenterRemoteException
	 */
	public ProjectWcTaskChecklistItem saveChecklistItem(String userIdentity, ProjectWcTaskChecklistItem checklistItem) throws ProjectWcTaskException, WebCenterRemoteException {
		// Delegates to the three-argument overload with the flag set to true.
		return saveChecklistItem(userIdentity, checklistItem, true);
	}

}
