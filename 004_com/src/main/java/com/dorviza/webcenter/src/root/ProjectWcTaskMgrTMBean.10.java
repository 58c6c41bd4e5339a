package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeStatusView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.ProjectWcTaskUtility;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean with bean-managed transactions. Every business method validates its arguments
 * first, then sets up the WebCenter context, then checks the task management license, and releases
 * connections in a finally block. The removal and add methods also require a project manager.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectWcTaskMgrTM")
@LocalBean
@Remote(ProjectWcTaskMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectWcTaskMgrTMBean implements ProjectWcTaskMgrTM, Cleanable {

    private static final Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);
    
    /**
     * Per-instance helper that holds the context and connections for one call at a time. Each
     * method sets it up at the start and releases it in its finally block, so no state carries
     * over between calls.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    
    ProjectWcTaskMgrDB projectWCTaskMgrDB = new ProjectWcTaskMgrDB();
    ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
    WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
    WcTaskTypeMgrDB taskTypeMgrDB = new WcTaskTypeMgrDB();

    /**
     * {@inheritDoc}
     */
    @Override
    public Vector<WcTaskTypeStatusView> loadTaskTypeStatusViewList(String userIdentity, String taskTypeID, Vector<Criteria> filterList)  throws WebCenterRemoteException {
    	UserIdUtils.userIdCheck(userIdentity);
    	if (null == taskTypeID || 0 == taskTypeID.length())
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID parameter");
		}
    	
    	try {
			try {
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			try {
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
	        
	        Vector<WcTaskTypeStatusView> list = new Vector<WcTaskTypeStatusView>();
	        try {
	        	WcTaskTypeStatusMgrDB db = new WcTaskTypeStatusMgrDB();
	            db.loadTaskTypeStatusViewList(_setupUtil.getWebCenterContext(), taskTypeID, list, filterList);
	        }
	        catch (IllegalArgumentException ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
	        }
	        catch (SQLException ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
	        }
	        catch (Exception ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	        }

	        // An empty result is returned as null, not as an empty vector, so callers must
	        // null-check.
	        if (null == list || list.size() <= 0)
	            return null;

	        return list;
		}
		finally {
			// Runs on every path, including a failed context setup. The parameter checks above
			// throw before this try block, so they never open anything.
			_setupUtil.releaseConnections();
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeStatusesFromTaskType(String userIdentity, Vector<String> statusListID, String taskTypeID)
            throws WebCenterRemoteException {
    	
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		
		try {
			try {
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			try {
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
	        
	        // Set in every catch below so the inner finally rolls back only when the removal
	        // failed. A successful commit leaves it false.
	        boolean doRollback = false;
	        
			/*
			 * If list is empty or null, return.
			 * 
			 * Note: This is not an error and should not trigger an exception. This enables us to call
			 *       without knowing whether the list contains any objects.
			 */
			if (null == statusListID || statusListID.size() == 0)
			    return;
	
			// This catch also receives SQLExceptions from getConnection, getSubTransaction and
			// close, which sit outside the inner handlers.
			try {
				AppContext ctx = _setupUtil.getWebCenterContext();
				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {
					try {
						taskTypeMgrDB.removeTaskTypeStatuses(_setupUtil.getWebCenterContext(), statusListID, taskTypeID);
						transaction.commit();
					}
					catch (SQLForeignKeyException ex) {
			        	doRollback = true;
						// A foreign-key violation means the statuses are still referenced, so it
						// is reported as in use with the database's extended message instead of a
						// generic SQL error.
						throw new InUseException("TASKSTATUSINUSE_TAG", ex.getExtendedMsg());
					}
					catch (IllegalArgumentException ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			        }
			        catch (SQLException ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			        }
			        catch (Exception ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			        }
					finally {
						// Rollback errors are only logged, so the exception thrown from the catch
						// block is the one that reaches the caller.
						if (doRollback) {
			         		try {
								transaction.rollback();
							}
							catch (Exception ex2) {
					        	log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}
				}
				finally {
					// Always closes the transaction, after any rollback attempt.
					transaction.close();
				}
			}
			catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

		}
		finally {
			_setupUtil.releaseConnections();
		}
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void removeChecklistItemsFromTaskType(String userIdentity, Vector<String> checkListID, String taskTypeID)
            throws WebCenterRemoteException {
    	
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == taskTypeID || 0 == taskTypeID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID parameter");
		
		
		try {
			try {
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			try {
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
	        
	        boolean doRollback = false;
	
			try {
				AppContext ctx = _setupUtil.getWebCenterContext();
				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {
					try {
						taskTypeMgrDB.removeTaskTypeChecklistItems(_setupUtil.getWebCenterContext(), checkListID, taskTypeID);
						// The removal is committed before the finish-if-completed check. If the
						// reload or update below fails, the rollback undoes only that uncommitted
						// work, and the removed items stay removed.
						transaction.commit();

						//Reset the 'finish if complete' when the nr of checklist items ==0.
						WcTaskType wcTaskType = new WcTaskType();
						taskTypeDB.load(_setupUtil.getWebCenterContext(), taskTypeID, wcTaskType);

						// The type is reloaded after the commit, so the count reflects the
						// removal. For example, if a type has 2 items and both are removed, the
						// count is 0 and the flag is cleared. If 1 item remains, the flag stays
						// set. Types without the flag are not counted at all.
						if (wcTaskType.isLoaded() && wcTaskType.isFinishIfCompleted()){
							int nrCheckListItems = taskTypeDB.loadTotalChecklistItems(_setupUtil.getWebCenterContext(), wcTaskType.getObjectID());

							if (nrCheckListItems == 0){
								wcTaskType.setFinishIfCompleted(false);
								taskTypeDB.update(_setupUtil.getWebCenterContext(), wcTaskType);
								// A second commit is needed because the first one covered only the
								// removal.
								transaction.commit();
							}

						}
					}
					catch (IllegalArgumentException ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			        }
					catch (SQLForeignKeyException ex) {
		        		doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new InUseException("TASKTYPEINUSE_TAG", ex.getExtendedMsg());
					}
			        catch (SQLException ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			        }
			        catch (Exception ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			        }
					finally {
						// Same rule as the removal of statuses: a failed rollback is logged, and
						// the original error still propagates.
						if (doRollback) {
			         		try {
								transaction.rollback();
							}
							catch (Exception ex2) {
					        	log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}
				}
				finally {
					transaction.close();
				}
			}
			catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		}
		finally {
			_setupUtil.releaseConnections();
		}
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addChecklistItemsToTaskType(String userIdentity, Vector<WcTaskTypeChecklistItem> checkList, String taskTypeID)
            throws WebCenterRemoteException {
    	
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		if (null == taskTypeID || 0 == taskTypeID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID parameter");
		}
		
		
		try {
			try {
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			try {
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
	        
	        boolean doRollback = false;
	
			try {
				AppContext ctx = _setupUtil.getWebCenterContext();
				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {
					try {
						// Only the insert is committed here. The finish-if-completed flag is never
						// changed when items are added.
						taskTypeMgrDB.addTaskTypeChecklistItems(_setupUtil.getWebCenterContext(), checkList, taskTypeID);
						transaction.commit();
					}
					catch (IllegalArgumentException ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			        }
			        catch (SQLException ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			        }
			        catch (Exception ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			        }
					finally {
						if (doRollback) {
			         		try {
								transaction.rollback();
							}
							catch (Exception ex2) {
					        	log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}
				}
				finally {
					transaction.close();
				}
			}
			catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		}
		finally {
			_setupUtil.releaseConnections();
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCompleteTask(String userIdentity, String taskID) throws WebCenterRemoteException {
    	UserIdUtils.userIdCheck(userIdentity);
    	if (null == taskID || 0 == taskID.length()) {
    		throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task ID parameter");
    	}
    	

    	
    	try {
	    	try {
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
    		
			ProjectWcTaskView task = new ProjectWcTaskView();
			// The project task from the loaded view is what the completion check takes, so a task
			// ID that loads nothing still reaches isTaskCompleted.
			taskDB.loadView(_setupUtil.getWebCenterContext(), taskID, false, task);
			return projectWCTaskMgrDB.isTaskCompleted(_setupUtil.getWebCenterContext(), task.getProjTask());
    	}
        catch (IllegalArgumentException ex) {
        	throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        catch (SQLException ex) {
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch (Exception ex) {
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    	finally {
			_setupUtil.releaseConnections();
		}
    }

    public int loadTotalChecklistItems(String userIdentity, String taskTypeID) throws WebCenterRemoteException{
    	UserIdUtils.userIdCheck(userIdentity);
    	if (null == taskTypeID || 0 == taskTypeID.length()) {
    		throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task ID parameter");
    	}

    	try {
    		try {
				_setupUtil.setupWebCenterContext();
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}


			int count = 0;
			try {
				count = taskTypeDB.loadTotalChecklistItems(_setupUtil.getWebCenterContext(), taskTypeID);
			}
	        catch (IllegalArgumentException ex) {
	        	throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
	        }
	        catch (SQLException ex) {
	        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
	        }
	        catch (Exception ex) {
	        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	        }

			return count;
		}
		finally {
			_setupUtil.releaseConnections();
		}
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
	public Pair<Boolean, Vector<ProjectWcTaskView>> loadGroupWcTasksWithDocuments(String userIdentity, String groupId, Vector<Criteria> filterList, short sortingCode, boolean only_active_projects, int maxTasks) throws WebCenterRemoteException {
		
		if (!StringUtils.checkForValue(userIdentity))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (!StringUtils.checkForValue(groupId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID parameter");
		
		try {
        
			try {
				_setupUtil.setupWebCenterContext();
				
				// The group manager check runs before the license check, so a non-manager is
				// rejected without the license being consulted.
				_setupUtil.validateUserIsGroupManager(userIdentity, groupId);
			}
			catch (WebCenterRemoteException wrex) {
				throw wrex;
			}
			catch (Exception ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			try {
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
	        
			
			Vector<ProjectWcTaskView> list = new Vector<ProjectWcTaskView>();
			// The DB call fills the list in place and returns the flag that becomes the first
			// element of the result pair.
			Boolean truncated = false;
			
	        try {
				truncated = projectWCTaskMgrDB.loadGroupWcTasksWithDocuments(_setupUtil.getWebCenterContext(), groupId, list, filterList, sortingCode, only_active_projects, maxTasks);

				// Sorting codes 8 and 7 order by assignee, ascending and descending
				if (! VectorUtils.isEmptyOrNull(list) && sortingCode == 8) {
					ProjectWcTaskUtility.sortTaskViewListByAssignee(list);
				}
				
				// Descending order is produced by reversing the ascending assignee sort. For
				// example, assignees A, B, C become C, B, A. Both sorts run in memory after the DB
				// call has applied maxTasks, so they reorder only the rows that were returned.
				if (! VectorUtils.isEmptyOrNull(list) && sortingCode == 7) {
					ProjectWcTaskUtility.sortTaskViewListByAssignee(list);
					Collections.reverse(list);
				}
	        }
	        catch (IllegalArgumentException ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
	        }
	        catch (SQLException ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
	        }
	        catch (Exception ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	        }
	        
	        // The pair is always returned with a non-null list, even when it is empty, unlike
	        // loadTaskTypeStatusViewList.
	        Pair<Boolean,Vector<ProjectWcTaskView>> returnPair = new Pair<Boolean, Vector<ProjectWcTaskView>> (truncated, list);
	        return returnPair;
		}
		finally {
			_setupUtil.releaseConnections();
		}

	}
	
	/**
	 * {@inheritDoc}
	 */
    @Override
	public boolean canUserChangeAssignee(String userIdentity, String groupId) throws WebCenterRemoteException {

		if (!StringUtils.checkForValue(userIdentity))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (!StringUtils.checkForValue(groupId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID parameter");
		
		try {
        
			try {
				_setupUtil.setupWebCenterContext();
				
				// No license check is made here. Only setup and the group manager check decide the
				// answer.
				_setupUtil.validateUserIsGroupManager(userIdentity, groupId);
			}
			catch (WebCenterRemoteException wrex) {
				// Any WebCenterRemoteException counts as "not allowed", whether it comes from
				// setup or from the group manager check. Other exceptions are logged and rethrown.
				return false;
			}
			catch (Exception ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			return true;
		}
		finally {
			_setupUtil.releaseConnections();
		}
	}
	

}
