/*
 * A stateless EJB with bean-managed transactions that lets a scheduler read and advance project
 * workflow tasks. It can fetch the start queue, hand not-started tasks to a caller's add helper
 * from a background context, load a task or its successors, and move a task to an in-progress or
 * completed status. Each public method first sets up a web center context through the shared
 * EjbSetup helper, then checks the task management license, does its database work and releases
 * connections. startTask and completeTask wrap the status change in a SubTransaction, roll it back
 * on failure and close it in every case. On success they then update the search index and the
 * project's modified date, logging any error there without failing the call.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.service.WcTaskScheduler;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName="webcenter/ejb/WcTaskSchedulerTM")
@LocalBean
@Remote(WcTaskSchedulerTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class WcTaskSchedulerTMBean implements WcTaskSchedulerTM
{
    private static final Logger logger = LogMgr.getLogger(WcTaskSchedulerTMBean.class);
    /**
     * Per-instance helper shared by every method: setupWebCenterContext must run before
     * getWebCenterContext is used, and each call ends with releaseConnections, whether it succeeds
     * or fails.
     */
    private EjbSetup _setupUtil = new EjbSetup();
    /**
     * Performs the actual status transitions for startTask and completeTask.
     */
    @EJB ProjectWcTaskMgr projectWcTaskMgr = null;
    private final static String TASKSCHEDULEROBJECTNAME = "webcenter:service=WcTaskScheduler";
    /**
     * Supplies the ready-made start queue for getStartQueue.
     */
    @EJB private WcTaskScheduler taskSched;
    /**
     * Re-indexes a task after its status changes successfully.
     */
    @EJB private IndexModifierBean indexModifier;
    /**
     * Runs the not-started task scan with its own AppContext instead of this bean's context.
     */
    @EJB private ContextPoviderBean contextProvider;

    /**
     * Prepares the environment once per bean instance. Any failure is wrapped in an EJBException
     * so that creating the bean fails instead of leaving a half-initialised instance.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException
    {
        try
        {
            _setupUtil.setupEnvironment();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "While creating Bean: " + ex.getMessage());
            throw new EJBException(ex);
        }
    }


    /**
     * Gets the task start queue. NOTE: the started task details received in this operation may be NOT UPTODATE - use loadTaskByID() method to update it to the current server state.
     * @param userIdentity - user identity
     * @return vector of ProjectWcTaskStub objects
     * @throws EJBException if any error occurs
     */
    public Vector<ProjectWcTaskStub> getStartQueue(String userIdentity) throws EJBException
    {
        // A null or empty identity is rejected before any authentication attempt.
        if (null == userIdentity || 0 == userIdentity.length())
        {
            logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "getStartQueue", "Invalid User Identity parameter");
            throw new EJBException("INVALIDPARAMETER_TAG"); //$NON-NLS-1$
        }

        // If authentication fails and returns null, the caller gets the same permission error as a
        // non-admin user.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (!(null != aco && aco.isAdmin()))
        {
            logger.logp(Level.WARNING, "WcTaskSchedulerTMBean", "getStartQueue", "Access denied");
            throw new EJBException("PERMISSION_DENIED_TAG"); //$NON-NLS-1$
        }
        try
        {
            // Order matters: the context must exist before the license check and the queue read,
            // and the finally below releases it on both the success and the error paths.
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateTaskManagementLicense();
            return taskSched.getStartQueue();

        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, "SQLException", e);
            // SQL failures reach the caller as a WebCenterRemoteException carrying the general SQL
            // error tag.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        finally 
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Gets the unstarted task list asynchronously.
     * @param addHelper Add helper object to add the items in the list returned by this method
     * @throws EJBException if any error occurs.
     */
    public void getTaskListSortedByStartDate(WcTaskScheduler.AddHelper addHelper) throws EJBException
    {
        try
        {
            // If setup fails, connections are released here, because no finally block encloses
            // this step.
            _setupUtil.setupWebCenterContext();
        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "getTaskListSortedByStartDate", ex.getMessage(), ex);
            throw new EJBException("UNKNOWNSQLEXCEPTION_TAG", ex);
        }
        
        try
        {
            // The finally releases this bean's connections whether or not the license check
            // passes. The asynchronous work below therefore cannot rely on them and uses the ctx
            // it is given instead.
            _setupUtil.validateTaskManagementLicense();
        }
        catch (Exception ex)
        {
            logger.logp(Level.WARNING, "WcTaskSchedulerTMBean", "getTaskListSortedByStartDate", ex.getMessage(), ex);
            throw new EJBException("UNKNOWNSQLEXCEPTION_TAG", ex);
        }
        finally 
	    {
            _setupUtil.releaseConnections();
	    }
        
        // The scan runs inside a callback given to contextProvider. Tasks reach the caller only
        // through addHelper, not through a return value.
        contextProvider.asyncExecInContextDaemon(new ContextPoviderBean.InContextExec<Object>()
        {
            @Override
            public Object exec(AppContext ctx) throws Exception
            {
                
                ProjectWcTaskMgrDB wcTaskMgrDB = new ProjectWcTaskMgrDB();
                try
                {
                    Vector<String> projectIDs = new Vector<String>();
                    // Two passes: first collect the IDs of projects that have not-started tasks,
                    // then load each project's tasks separately.
                    wcTaskMgrDB.loadProjectIDsNotStartedWcTasks(ctx, projectIDs);                 
                    for (String projectID : projectIDs)
                    {
                        Vector<ProjectWcTaskView> taskViewList = new Vector<ProjectWcTaskView>();
                        // Only tasks in the same pending status ID that startTask requires are
                        // loaded.
                        wcTaskMgrDB.loadProjectWcTasks(ctx, projectID, taskViewList,
                                null, "00001_0000000001"); //$NON-NLS-1$
                        for (ProjectWcTaskView taskView : taskViewList)
                        {                 
                            ProjectWcTask task = taskView.getProjTask();
                            // Example: a task with option 3 is queued, while tasks with option 0
                            // or 2 are skipped. Predecessor-only starts (option 2) are therefore
                            // never fed to the queue from here.
                            if (task.getStartTaskOption() != 0
                                && task.getStartTaskOption() != 2) // start options 0 and 2 are not queued
                            {
                                ProjectWcTaskStub taskStub = new ProjectWcTaskStub(task);
                                addHelper.add(taskStub);    // put to the queue
                            }
                        }
                    }
                    // The callback returns no value; its only output is the items given to
                    // addHelper.
                    return null;
                }
                catch (IllegalArgumentException ex)
                {
                    logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "getTaskListSortedByStartDate", ex.getMessage(), ex);
                    throw new EJBException("ILLEGALARGUMENTEXCEPTION_TAG", ex);
                }
                catch (SQLException ex)
                {
                    logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "getTaskListSortedByStartDate", ex.getMessage(), ex);
                    throw new EJBException("UNKNOWNSQLEXCEPTION_TAG", ex);
                }
                catch (Exception ex)
                {
                    logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "getTaskListSortedByStartDate", ex.getMessage(), ex);
                    throw new EJBException("UNKNOWNEXCEPTION_TAG", ex);
                }
            }
        });
    }

    /**
     * Loads the task
     * @param taskID - task id
     * @return null if no task found or the task object, all fields are initialized
     * @throws EJBException if any error occurs.
     */
    public ProjectWcTask loadTaskByID(String taskID) throws EJBException
    {
        // setup and license failures release connections themselves, since the finally further
        // down covers only the load.
        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "getTaskStartQueue", ex.getMessage());
            throw new EJBException("UNKNOWNSQLEXCEPTION_TAG", ex);
        }
        try
        {
            _setupUtil.validateTaskManagementLicense();
        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "loadTaskByID", ex.getMessage());
            throw new EJBException("UNKNOWNSQLEXCEPTION_TAG", ex);
		}
		
		// load fills this empty task and reports whether a row was found.
		ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
		ProjectWcTask task = new ProjectWcTask();
		boolean res = false;
		try
		{
			// taskID is not checked here; an IllegalArgumentException from the load is mapped to
			// its own tag.
			res = taskDB.load(_setupUtil.getWebCenterContext(), taskID, task);
		}
        catch (IllegalArgumentException ex)
        {
            logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "loadTaskByID", ex.getMessage());
            throw new EJBException("ILLEGALARGUMENTEXCEPTION_TAG", ex);
        }
        catch (SQLException ex)
		{
			logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "loadTaskByID", ex.getMessage());
			throw new EJBException("UNKNOWNSQLEXCEPTION_TAG", ex);
		}
		catch (Exception ex)
		{
			logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "loadTaskByID", ex.getMessage());
			throw new EJBException("UNKNOWNEXCEPTION_TAG", ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
		
		// A missing task gives null rather than an exception, so callers must check for null.
		if (!res)
		{
			return null;
		}
		return task;
	}

	/**
	 * Starts the task if it's in the task pending state
	 * @param task - task to be started
	 * @return - true if successful
	 * @throws EJBException if any error occurs.
	 */
	public boolean startTask(ProjectWcTask task) throws EJBException
	{
		boolean success = false;
		
		// Cheap guards run before any context is set up: null, unloaded, not in the pending
		// status, or option 0 (never automatic) all return false without touching the database.
		if (task == null
			|| !task.isLoaded()
			|| !task.getStatusID().equalsIgnoreCase("00001_0000000001")
			|| task.getStartTaskOption() == 0) // start option 0 is never started automatically
			return success; // invalid parameters passed
    	
		try
		{
			_setupUtil.setupWebCenterContext();
		}
		catch (Exception ex)
		{
		    _setupUtil.releaseConnections();
			logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "startTask", ex.getMessage());
			throw new EJBException("UNKNOWNSQLEXCEPTION_TAG", ex);
		}
		
		try
		{
			_setupUtil.validateTaskManagementLicense();
		}
		catch (Exception ex)
		{
		    _setupUtil.releaseConnections();
			logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "startTask", ex.getMessage());
			throw new EJBException("UNKNOWNSQLEXCEPTION_TAG", ex);
		}
		
		// Set in every catch below, so the finally knows whether the status change must be undone.
		boolean doRollback = false;
		
		TemplateDB templateDB = new TemplateDB();
		ProjectDB projectDB = new ProjectDB();
		ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
		
		try
		{
			SubTransaction transaction;
			
			try
			{
				// All work below runs on this sub-transaction over the context's connection; a
				// failure to create it aborts before any change.
				transaction = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
			} catch (SQLException e1)
			{
				logger.logp(Level.SEVERE, null, "startTask", "initing transaction threw exception", e1);
				throw new EJBException("UNKNOWNEXCEPTION_TAG", e1);
			}
			
			try
			{
				AppContext ctx = _setupUtil.getWebCenterContext();
				// Returning here still runs the finally, which closes the transaction without a
				// rollback, since doRollback is still false.
				if (templateDB.isProjectTemplate(ctx, task.getProjectID()))
				    return success; // Dont start TM tasks on projects templates

				boolean canStartTask = false;
				short startOption = task.getStartTaskOption();
				// Start options other than 1, 2 and 3 leave canStartTask false, so the task is not
				// started.
				switch (startOption)
				{
				case 2: // start when all predecessors are completed
					canStartTask = taskMgrDB.allTaskPredecessorsCompleted(ctx, task);
					break;
				case 1: // start at due date minus lead time
				case 3: // start at due date minus lead time, once predecessors are completed
		            // A due date linked to an attribute that still equals zeroTime has not been
		            // evaluated yet, so timed starts wait.
		            if (task.hasDueDateAttributeLink() &&
		                !TimestampUtility.areTimestampsDifferent(task.getDueDate(), BaseAttrValue.zeroTime))
		            {
		                // don't start timed tasks when the Due date hasn't been evaluated to some real date...
		                canStartTask = false;   
		            }
		            else
		            {
			            // Check due date minus lead time against the current time
			            int hoursNum = (int)(task.getLeadTime() / 3600000L);
			            long startTime = TimestampUtility.generateNDaysMHoursFromTimestamp(task.getDueDate(), "0",
			                0, -hoursNum, true);
						long currentTime = TimestampUtility.getTodayTimestamp().getTime();
						// Option 1 starts as soon as the current time reaches the start time.
						// Option 3 also requires every predecessor to be completed, and checks
						// this only after the time has passed.
						if (startOption == 1 && currentTime >= startTime)
							canStartTask = true;
						else if (startOption == 3
							&& currentTime >= startTime)
							canStartTask = taskMgrDB.allTaskPredecessorsCompleted(ctx, task);
		            }
					break;
				}
				if (canStartTask)
				{
					// Advancing task to InProgress status...
					String inProgressID = ProjectWcTaskMgrDB.getFirstInProgressStatusID(ctx, task.getTaskTypeID()); // get first (raw) In Progress State
					// The task moves to the first in-progress status of its type, with the system
					// operator recorded as the actor. The result becomes the method's return
					// value.
					success = projectWcTaskMgr.advanceWcTaskToNewStatus(ctx, new Operator("SYSTEM_000000001"), task, inProgressID); //$NON-NLS-1$
				}
			}
			catch (ProjectWcTaskException taskEx)
            {
                // The task is not suitable for being started - roll back without rethrowing.
                doRollback = true;
                // A task that the manager refuses to advance is rolled back and reported as false,
                // not thrown.
                success = false;
                LogMgr.getLogger().logp(Level.WARNING, "WcTaskSchedulerTMBean", "startTask", taskEx.getMessage());
            }
			catch (IllegalArgumentException ex)
			{
			    // Every other failure rolls back and is rethrown as an EJBException with a tag
			    // that matches its kind.
			    doRollback = true;
				logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "startTask", ex.getMessage());
				throw new EJBException("ILLEGALARGUMENTEXCEPTION_TAG", ex);
			}
			catch (SQLException ex)
			{
			    doRollback = true;
				logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "startTask", ex.getMessage());
				throw new EJBException("UNKNOWNSQLEXCEPTION_TAG", ex);
			}
			catch (Exception ex)
			{
			    doRollback = true;
				logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "startTask", ex.getMessage(), ex);
				throw new EJBException("UNKNOWNEXCEPTION_TAG", ex);
			}
			finally
			{
				// A failed rollback is only logged, so that close still runs.
				if (doRollback)
				{
					try
					{
						transaction.rollback();
					}
					catch (Exception ex2)
					{
						LogMgr.getLogger().logp(Level.SEVERE, "WcTaskSchedulerTMBean", "startTask", ex2.getMessage());
					}
				}
				
				try
				{
					transaction.close();
				} catch (SQLException e)
				{
					logger.logp(Level.SEVERE, null, "startTask",
						"closing transaction threw exception", e);
				}
			}
			
			// Index and modified-date updates run after the transaction is closed. Their errors
			// are logged and do not change the true result.
			if (success)
			{
				try
				{
					indexModifier.modifyTask(_setupUtil.getWebCenterContext(), task.getObjectID());
				    projectDB.updateModifiedDate(_setupUtil.getWebCenterContext(), task.getProjectID());
				}catch (Exception e) {
					logger.logp(Level.SEVERE, "ProjectWcTaskMgrTMBean", "startTask", e.getMessage(), e);
				}
				
			}
        }
        finally 
	    {
            // Connections are released on every exit, including the early return for templates and
            // rethrown errors.
            _setupUtil.releaseConnections();
	    }
		
		return success;
    }

    /**
     * Sets the task to the completed state if possible
     * @param task - WC task object
     * @return true if success
     * @throws ProjectWcTaskException
     * @throws EJBException if any error occured
     */
    public boolean completeTask(ProjectWcTask task) throws ProjectWcTaskException, EJBException
    {
        boolean success = false;
        
        // Returns false without any database work for a null or unloaded task, or one already in
        // the completed status ID.
        if (task == null
            || !task.isLoaded()
            || task.getStatusID().equalsIgnoreCase("00001_0000000003"))
            return success; // invalid parameters passed, or already completed
        
        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch (Exception ex)
        {
            // Connections are released by hand here, because the finally that covers the
            // transaction is not yet in effect.
            _setupUtil.releaseConnections();
            logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "completeTask", ex.getMessage());
            throw new EJBException("UNKNOWNSQLEXCEPTION_TAG", ex);
        }
        
        try
        {
            _setupUtil.validateTaskManagementLicense();
        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "completeTask", ex.getMessage());
            throw new EJBException("UNKNOWNSQLEXCEPTION_TAG", ex);
        }
        
        // Set in the catches below so that the finally can undo the status change.
        boolean doRollback = false;
        ProjectDB projectDB = new ProjectDB();
        
        try
        {
            SubTransaction transaction;
            
            try
            {
                transaction = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
            } catch (SQLException e1)
            {
                logger.logp(Level.SEVERE, null, "completeTask", "initing transaction threw exception", e1);
                throw new EJBException("UNKNOWNEXCEPTION_TAG", e1);
            }
            
            try
            {
                AppContext ctx = _setupUtil.getWebCenterContext();
                WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
                WcTaskType type = new WcTaskType();
                taskTypeDB.load(ctx, task.getTaskTypeID(), type);
                
                // Completion happens only for task types flagged to finish when complete, and only
                // when the task's checklist is fully done. Otherwise success stays false and
                // nothing is rolled back.
                if (type.isFinishIfCompleted())
                {
                    ProjectWcTaskChecklistItemMgrDB dbMgr = new ProjectWcTaskChecklistItemMgrDB();
                    if (dbMgr.isTaskChecklistComplete(ctx, task.getProjectID(), task.getObjectID()))
                    {
                        // advance to the completed state of task status
                        String completedID = ProjectWcTaskMgrDB.getCompletedStatusID(ctx, task.getTaskTypeID());
                        // The task moves to its type's completed status, with the system operator
                        // recorded as the actor.
                        success = projectWcTaskMgr.advanceWcTaskToNewStatus(ctx, new Operator("SYSTEM_000000001"), task, completedID); //$NON-NLS-1$
                    }
                }
            }
            catch (ProjectWcTaskException taskEx)
            {
                // The task is not suitable to be completed - roll back without rethrowing.
                doRollback = true;
                // A refusal from the task manager is rolled back and turned into a false result
                // instead of an exception.
                success = false;
                LogMgr.getLogger().logp(Level.WARNING, "WcTaskSchedulerTMBean", "completeTask", taskEx.getMessage());
            }
            catch (IllegalArgumentException ex)
            {
                // Any other failure rolls back and is rethrown with a tag that matches its kind.
                doRollback = true;
                logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "completeTask", ex.getMessage());
                throw new EJBException("ILLEGALARGUMENTEXCEPTION_TAG", ex);
            }
            catch (SQLException ex)
            {
                doRollback = true;
                logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "completeTask", ex.getMessage());
                throw new EJBException("UNKNOWNSQLEXCEPTION_TAG", ex);
            }
            catch (Exception ex)
            {
                doRollback = true;
                logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "completeTask", ex.getMessage());
                throw new EJBException("UNKNOWNEXCEPTION_TAG", ex);
            }
            finally
            {
                // A rollback failure is only logged, so the transaction is still closed.
                if (doRollback)
                {
                    try
                    {
                        transaction.rollback();
                    }
                    catch (Exception ex2)
                    {
                        LogMgr.getLogger().logp(Level.SEVERE, "WcTaskSchedulerTMBean", "completeTask", ex2.getMessage());
                    }
                }
                
                try
                {
                    transaction.close();
                } catch (SQLException e)
                {
                    logger.logp(Level.SEVERE, null, "completeTask",
                        "closing transaction threw exception", e);
                }
            }
            
            // Post-commit bookkeeping: errors here are logged and do not change the true result.
            if (success)
            {
                try
                {
                    TemplateDB templateDB = new TemplateDB();
                    boolean isProjectTemplate = templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), task.getProjectID());
                    
                    // Unlike startTask, template projects are handled here; they skip only the
                    // re-index, while their modified date is still updated.
                    if (!isProjectTemplate) indexModifier.modifyTask(_setupUtil.getWebCenterContext(), task.getObjectID());
                    projectDB.updateModifiedDate(_setupUtil.getWebCenterContext(), task.getProjectID());
                } 
                catch (Exception e)
                {
                    LogMgr.getLogger().logp(Level.SEVERE, "WcTaskSchedulerTMBean", "completeTask", e.getMessage());
                }
                
            }
        }
        finally 
        {
            // Releases connections on every exit from the transactional part.
            _setupUtil.releaseConnections();
        }
        
        return success;
    }

    /**
     * Gets the list of the task successors
     * @param taskID WC task id
     *
     * @return null if task is not found, otherwise the vector of successors
     * @throws EJBException if any error occurs.
     */
    public Vector<ProjectWcTask> loadTaskSuccessors(String taskID) throws EJBException
    {
        boolean res = false;
        try
        {
            // If setup fails, connections are released here, because the finally below covers only
            // the successor load.
            _setupUtil.setupWebCenterContext();
        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "loadTaskSuccessors", ex.getMessage());
            throw new EJBException("UNKNOWNSQLEXCEPTION_TAG", ex);
        }
        try
        {
            _setupUtil.validateTaskManagementLicense();
        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "loadTaskSuccessors", ex.getMessage());
            throw new EJBException("UNKNOWNSQLEXCEPTION_TAG", ex);
        }
        Vector<ProjectWcTask> list = new Vector<ProjectWcTask>(); 
        try
        {
            ProjectWcTaskMgrDB db = new ProjectWcTaskMgrDB();
            // The manager fills list and reports whether the task was found.
            res = db.loadTaskSuccessors(_setupUtil.getWebCenterContext(), taskID, list);
        }
        catch (IllegalArgumentException ex)
        {
            logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "loadTaskSuccessors", ex.getMessage());
            throw new EJBException("ILLEGALARGUMENTEXCEPTION_TAG", ex);
        }
        catch (SQLException ex)
        {
            logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "loadTaskSuccessors", ex.getMessage());
            throw new EJBException("UNKNOWNSQLEXCEPTION_TAG", ex);
        }
        catch (Exception ex)
        {
            logger.logp(Level.SEVERE, "WcTaskSchedulerTMBean", "loadTaskSuccessors", ex.getMessage());
            throw new EJBException("UNKNOWNEXCEPTION_TAG", ex);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
        
        // null means the task was not found, while an empty list means a task with no successors.
        if (!res) return null;
        return list;
    }
    
}
