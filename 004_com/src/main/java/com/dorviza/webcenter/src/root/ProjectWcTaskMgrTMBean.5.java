package com.dorviza.webcenter.src.root;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.exceptions.UserNotWcTaskTypeOwnerException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadMessageView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Business Methods for WCTAsk EJB 
 */
@Stateless(
mappedName = "webcenter/ejb/ProjectWcTaskMgrTM")
@LocalBean
@Remote(ProjectWcTaskMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectWcTaskMgrTMBean implements ProjectWcTaskMgrTM, Cleanable {
	
	/**
	 * Transactions are bean-managed and run through SubTransaction on the context connection. The
	 * setup helper keeps per-call context, so every public method ends by releasing connections in
	 * a finally block.
	 */
	private static final Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);
	protected EjbSetup _setupUtil = new EjbSetup();
	ProjectWcTaskMgrDB projectWCTaskMgrDB = new ProjectWcTaskMgrDB();
	ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
	WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();

	@EJB
	ProjectWcTaskMgr projectWcTaskMgr = null;
	
	@EJB 
	private IndexModifierBean indexModifier;

	// Actions ------------------------------------------------------------------------------------

	/**
	 * Purpose : To get the list of Messages for specific ProjectID, WcTaskID, ProjectWcTaskThreadID.
	 */
	@Override
	public Vector<ProjectWcTaskThreadMessageView> loadMessages(String userIdentity, String projectId, String taskId, String threadId)
			throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		Vector<ProjectWcTaskThreadMessageView> list = new Vector<ProjectWcTaskThreadMessageView>();
		try {
			// DB
			try {
				_setupUtil.setupWebCenterContext();
				// The project is validated with the same user identity and level used by the other
				// read methods here.
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				// A WebCenterRemoteException is rethrown unchanged so its tag is not replaced by
				// UNKNOWN_EXCEPTION in the generic catch below. The later blocks do the same.
				throw ex;
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			// check license
			try {
				_setupUtil.validateTaskManagementLicense();

			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				ProjectWcTaskThreadMessageMgrDB msgDB = new ProjectWcTaskThreadMessageMgrDB();
				msgDB.loadProjectThreadMessagesView(_setupUtil.getWebCenterContext(), projectId, taskId, threadId, list);
			} catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			// An empty result returns null, not an empty vector, so callers must handle null.
			if (list == null || list.size() <= 0) {
				return null;
			}
		} finally {
			// Connections are released on every exit, including the early null return and thrown
			// exceptions.
			_setupUtil.releaseConnections();
		}
		return list;
	}
	
	@Override
	public long getMessagesTotal(String userIdentity, String projectId, String taskId, String threadId)
			throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		long totalThreads = 0;
		try {
			// DB
			try {
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage());
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage());
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			// check license
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				ProjectWcTaskThreadMessageMgrDB dbMgr = new ProjectWcTaskThreadMessageMgrDB();
				totalThreads =  dbMgr.loadTotalThreadMessages(_setupUtil.getWebCenterContext(), projectId, taskId, threadId);
			} catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
		// The value is whatever the database layer counted. A failure throws instead of returning
		// zero.
		return totalThreads;
	}
	
	@Override
	public ProjectWcTaskThreadView findProjWcTaskThreadView(String userIdentity, String projectId, String taskId) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		if (null == projectId || 0 == projectId.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project ID parameter");
		if (null == taskId || 0 == taskId.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task ID parameter");
		ProjectWcTaskThreadView object = new ProjectWcTaskThreadView();

		try {
			// DB
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			// check license
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				ProjectWcTaskThreadDB db = new ProjectWcTaskThreadDB();
				object = db.findProjWcTaskThreadView(_setupUtil.getWebCenterContext(), projectId, taskId, false);
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			// Returns null when the lookup gives nothing or the thread in the view is not loaded.
			if (object == null || !object.getThread().isLoaded()) {
				return null;
			}
		} finally {
			_setupUtil.releaseConnections();
		}
		return object;
	}

	@Override
	public ProjectWcTaskThreadMessage saveThreadMessage(String userIdentity, ProjectWcTaskThreadMessage object) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {
			// DB
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			// check license
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			try {
				// This validation uses the project ID from the submitted message. The task itself
				// is loaded by its own ID just below.
				_setupUtil.validateProject(userIdentity, object.getProjectID(), (short) 1);
				ProjectWcTask task = new ProjectWcTask();
				if(!taskDB.load(_setupUtil.getWebCenterContext(), object.getWcTaskID(), task)) {
					throw new WebCenterRemoteException("DBERR_TASK_NOT_FOUND", "Specified project task cannot be deleted");
				}
				// users who are not assignees of the task need the modify right
				String userID = null;
				AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
				if (aco != null) {
					userID = aco.getUserId();
				}
				// If authentication returns null, userID stays null and the assignee check is
				// skipped, so only the first project validation applies.
				if(null != userID && !projectWCTaskMgrDB.isUserTaskAssignee(_setupUtil.getWebCenterContext(), object.getWcTaskID(), userID )) {
					// This second check uses the project of the task loaded from the database, not
					// the project ID carried by the submitted message.
					_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 7);				
				}
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean doRollback = false;
			ProjectWcTaskThreadMessageDB db;
			db = new ProjectWcTaskThreadMessageDB();
			try {
				SubTransaction transaction = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
				try {
					String id = "";
					try {
						// A new ID is generated only for an unsaved message; a loaded message is
						// updated under its existing ID.
						if (!object.isLoaded()) {
							id = _setupUtil.getWebCenterContext().getIdGenerator().getProjWcTaskThreadMessageID(_setupUtil.getWebCenterContext().getSiteID());
						}

						if (object.isLoaded()) {
							db.update(_setupUtil.getWebCenterContext(), object);
						} else {
							db.insert(_setupUtil.getWebCenterContext(), id, object);
						}
						ProjectDB _projectDB = new ProjectDB();
						// The project's modified date is written in the same sub-transaction as
						// the message, so a rollback undoes both.
						_projectDB.updateModifiedDate(_setupUtil.getWebCenterContext(), object.getProjectID());
						transaction.commit();
						// This runs only after the commit succeeded, so a failed commit leaves the
						// object as the caller passed it.
						object.successfulUpdate();
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						// Every catch above sets doRollback before rethrowing, so any failure
						// rolls back. A rollback error is only logged, so the mapped exception
						// still reaches the caller.
						if (doRollback) {
							try {
								transaction.rollback();
							} catch (Exception ex2) {
								log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}
				} finally {
					// The sub-transaction is closed on every path, after any rollback in the inner
					// finally has run.
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
		return object;
	}
	
	@Override
	public void markAsDeleted(String userIdentity, String taskID) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		// Authentication happens before any database setup, so an unknown identity is rejected
		// without opening a connection.
		if (aco == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
					"You do not have permission to perform this action.");
		}
		Operator operator = new Operator(aco);

		try {
			// DB
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			// check license
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}


			try {
				ProjectWcTask task = new ProjectWcTask();
				if(!taskDB.load(_setupUtil.getWebCenterContext(), taskID, task)) {
					throw new WebCenterRemoteException("DBERR_TASK_NOT_FOUND", "Specified project task cannot be deleted");
				}
				// Both checks use the task's stored project, so the caller cannot choose which
				// project is checked.
				_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 1);
				_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 7);

			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean doRollback = false;
			try {
				AppContext ctx = _setupUtil.getWebCenterContext();
				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {
					try {
						// The operator built from the authenticated user is passed through to the
						// delete.
						projectWcTaskMgr.doDeleteProjectWcTask(ctx, operator, taskID);
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						if (doRollback) {
							try {
								transaction.rollback();
							} catch (Exception ex2) {
								log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}
				} finally {
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

			// delete from index
			try{
				// The index update runs after the sub-transaction is closed. Its failure is only
				// logged, so the caller still sees success.
				indexModifier.deleteTask(_setupUtil.getWebCenterContext(), taskID);
			} catch(Exception e){
				log.log(Level.SEVERE, e.getMessage(), e);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
		return;
	}

	@Override
	public void markAsDeletedTaskType(String userIdentity, String taskTypeId) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			// DB
			try {
				_setupUtil.setupWebCenterContext();
				// Only a project manager passes this check, and it runs before the license check.
				_setupUtil.validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
				// check license
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			boolean doRollback = false;
			WcTaskType type = new WcTaskType();
			try {
				SubTransaction transaction = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
				try {
					try {
						//check for ownership
						AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
						String deletorID = aco.getUserId();
						// The task type is loaded inside the transaction, so the ownership check
						// and the mark see the same connection.
						taskTypeDB.load(_setupUtil.getWebCenterContext(), taskTypeId, type);
						String creatorID = type.getCreatorID();
						//admin can also delete
						if (!deletorID.equalsIgnoreCase(creatorID) && !aco.isAdmin()) {
							throw new UserNotWcTaskTypeOwnerException("USERISNOTTASKTYPECREATOR_TAG");
						}
						taskTypeDB.markAsDeleted(_setupUtil.getWebCenterContext(), taskTypeId);
						transaction.commit();
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLForeignKeyException ex) {
						doRollback = true;
						throw new InUseException("TASKTYPEINUSE_TAG", ex.getExtendedMsg());
					} catch (SQLException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (UserNotWcTaskTypeOwnerException ex) {
						doRollback = true;
						throw new WebCenterRemoteException("USERISNOTTASKTYPECREATOR_TAG", ex);
					} catch (Exception ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						if (doRollback) {
							try {
								transaction.rollback();
							} catch (Exception ex2) {
								log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}
				} finally {
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
		return;
	}

}
