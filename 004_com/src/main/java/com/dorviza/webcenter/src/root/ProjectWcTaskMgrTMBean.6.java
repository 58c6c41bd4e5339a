package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentLinkedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentUnlinkedEvent;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
 * Stateless bean with bean-managed transactions. Each write method opens its own SubTransaction on
 * the context connection and decides itself whether to commit or roll back. The container does not
 * wrap calls in a transaction.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectWcTaskMgrTM")
@LocalBean
@Remote(ProjectWcTaskMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectWcTaskMgrTMBean implements ProjectWcTaskMgrTM, Cleanable {

	private static final Logger log = LogMgr
			.getLogger(ProjectWcTaskMgrTMBean.class);

	protected EjbSetup _setupUtil = new EjbSetup();

	ProjectWcTaskMgrDB projectWCTaskMgrDB = new ProjectWcTaskMgrDB();
	ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
	@EJB
	ProjectWcTaskMgr projectWcTaskMgr = null;

	@EJB
	private IndexModifierBean indexModifier;
	
	@EJB
	private EventBusBean eventBusBean;


    /**
     * Marks one thread message as deleted in its own transaction. The user check and the license
     * check come before any database work.
     */
    public void markAsDeletedThreadMessage(String userIdentity, String messageId) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        try {

            try {
                _setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            boolean doRollback = false;

            try {
                _setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException ex) {
                // This is rethrown unchanged so the caller keeps the license error's own tag. Any
                // other failure is wrapped as UNKNOWN_EXCEPTION.
                throw ex;
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            try {
                SubTransaction transaction = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
                try {
                    try {
                        ProjectWcTaskThreadMessageDB msgDB = new ProjectWcTaskThreadMessageDB();
                        msgDB.markAsDeleted(_setupUtil.getWebCenterContext(), messageId);
                        transaction.commit();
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
                        // Rollback runs only on the error paths that set the flag. A failing
                        // rollback is logged and swallowed so it does not replace the exception
                        // already being thrown.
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
            // This runs even when context setup failed, so every exit path releases the
            // connections taken by setupWebCenterContext.
            _setupUtil.releaseConnections();
        }
    }

	/**
	 * Returns null rather than an empty vector when nothing matches, so callers must check for
	 * null.
	 */
	@SuppressWarnings("unchecked")
	public Vector<ProjectWcTaskSpecification> loadProjectWcTaskSpecifications(
			String userIdentity, String projectId, String taskId,
			Vector<Criteria> filterList) throws WebCenterRemoteException {

		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
		

		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			Vector<ProjectWcTaskSpecification> list = new Vector<ProjectWcTaskSpecification>();

			try {
				ProjectWcTaskSpecificationMgrDB attrMgrDB = new ProjectWcTaskSpecificationMgrDB();
				attrMgrDB.loadTaskSpecifications(_setupUtil
						.getWebCenterContext(), projectId, taskId, list,
						filterList, true);
			} catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			// The list is never null here. A null result therefore always means no rows were
			// loaded.
			return (list == null || list.size() <= 0) ? null : list;
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Same contract as loadProjectWcTaskSpecifications, but it loads view objects. An empty result
	 * is also returned as null.
	 */
	public Vector<ProjectWcTaskSpecificationView> loadProjectWcTaskSpecificationViews(
			String userIdentity, String projectId, String taskId,
			Vector<Criteria> filterList) throws WebCenterRemoteException {

		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
		

		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			Vector<ProjectWcTaskSpecificationView> list = new Vector<ProjectWcTaskSpecificationView>();

			try {
				ProjectWcTaskSpecificationMgrDB attrMgrDB = new ProjectWcTaskSpecificationMgrDB();
				attrMgrDB.loadTaskSpecificationViews(_setupUtil
						.getWebCenterContext(), projectId, taskId, list,
						filterList, true);
			} catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			return (list == null || list.size() <= 0) ? null : list;
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Links document versions to a task, updates the project's modified date and refreshes the
	 * search index. It returns the task's notification tags, or null for an empty version list. In
	 * that case no database work is done and no license check is made.
	 */
	public HashSet<String> addDocumentsToTask(String userIdentity,
			String projectId, String taskId, Vector<String> versionIDList)
			throws ProjectWcTaskException, WebCenterRemoteException {

		// Only null or empty identities are rejected here. Unlike the load methods, this does not
		// go through UserIdUtils.
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");

		if (versionIDList == null || versionIDList.size() == 0) {
			log.log(Level.WARNING,
					"List of document versions to add is empty.");
			return null;
		}

		try {
			try {
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProject(userIdentity, projectId,
						(short) 1);

			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			AccessControlObject aco = EjbSetup
					.getAccessControlObject(userIdentity);
			Operator operator = new Operator(aco);

			AppContext ctx = _setupUtil.getWebCenterContext();

			boolean doRollback = false;
			ProjectWcTask task = new ProjectWcTask();
			try {
				SubTransaction transaction = SubTransaction
						.getSubTransaction(ctx.getConnection());
				try {
					try {
						taskDB.load(ctx, taskId, task);
						// The task object is created before the load, so an ID that matches no row
						// shows up as isLoaded() being false.
						if (task == null || !task.isLoaded()) {
							String errorMsg = "Cannot load ProjectWcTask with ID: "
									+ taskId;
							throw new WebCenterRemoteException(
									GeneralErrorTags.UNKNOWN_EXCEPTION, errorMsg);
						}

						Set<String> addedDocsToTask = projectWcTaskMgr
								.linkDocumentsToWcTask(ctx, operator,
										task, versionIDList);

						ProjectDB _projectDB = new ProjectDB();
						// The modified date is updated inside the same transaction as the links,
						// so both are committed or rolled back together.
						_projectDB.updateModifiedDate(_setupUtil
								.getWebCenterContext(), projectId);

						transaction.commit();

						// The event is sent only after a successful commit, and only when at least
						// one document was actually linked.
						if (CollectionUtils.checkForValue(addedDocsToTask)) {
							eventBusBean.submitEvent(new TaskDocumentLinkedEvent(ctx, operator, projectId, task, addedDocsToTask));
						}
					} catch (ProjectWcTaskException taskEx) {
						log.log(Level.INFO, taskEx.getMessage());
						throw taskEx;
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(
								GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(
								GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						doRollback = true;
						throw new WebCenterRemoteException(
								GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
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
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

			// Index updates run after the transaction is closed. A failure here is only logged and
			// does not fail the call, so the database and index can differ until the next index
			// update.
			try {
				indexModifier.modifyTask(_setupUtil.getWebCenterContext(),
						taskId);
			} catch (Exception e) {
				log.log(Level.SEVERE, e.getMessage(), e);
			}

			return task.getAllNotificationTags();
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Same as the full overload, with task status changes allowed.
	 */
	public void removeDocumentsFromTask(String userIdentity, String projectId,
			String taskId, Vector<String> versionIDList)
			throws ProjectWcTaskException, WebCenterRemoteException {
		removeDocumentsFromTask(userIdentity, projectId, taskId, versionIDList,
				true);
	}

	/**
	 * Unlinks document versions from a task. When allowTaskStatusChange is true and the task type
	 * has the CompleteWhenAllApproved flag, it then moves the task to its Completed status.
	 */
	public void removeDocumentsFromTask(String userIdentity, String projectId,
			String taskId, Vector<String> versionIDList, boolean allowTaskStatusChange)
			throws ProjectWcTaskException, WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");

		try {

			try {
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProject(userIdentity, projectId,
						(short) 1);

			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			AccessControlObject aco = EjbSetup
					.getAccessControlObject(userIdentity);

			boolean doRollback = false;
			try {
				AppContext ctx = _setupUtil.getWebCenterContext();
				SubTransaction transaction = SubTransaction
						.getSubTransaction(ctx.getConnection());
				try {
					try {
						Set<String> removedDocsFromTask = projectWCTaskMgrDB
							.removeDocumentsFromTask(ctx, projectId, taskId,
									versionIDList);
		
						ProjectDB _projectDB = new ProjectDB();
						_projectDB.updateModifiedDate(_setupUtil
								.getWebCenterContext(), projectId);
		
						transaction.commit();
		
						ProjectWcTaskView wcTaskView = new ProjectWcTaskView();
						// The view is loaded after the commit, so it reflects the task without the
						// removed documents. The same view feeds both the event and the status
						// change.
						taskDB.loadView(ctx, taskId, false, wcTaskView);
						
						// The unlink event is sent only when something was actually removed, and
						// it carries full version views rather than just IDs.
						if (CollectionUtils.checkForValue(removedDocsFromTask)) {
							Operator operator = new Operator(aco);
							DocVersionMgrDB docVerMgrDB = new DocVersionMgrDB();
							List<DocVersionView> removedDocViews = new ArrayList<DocVersionView>();
							docVerMgrDB.loadDocVersionViewListByIds(ctx, removedDocsFromTask, removedDocViews);
							eventBusBean.submitEvent(new TaskDocumentUnlinkedEvent(ctx, operator, projectId, wcTaskView, removedDocViews));
						}
						
		
						// If the task type has the CompleteWhenAllApproved flag,
						// try to move the task to its "Completed" status.
						if (allowTaskStatusChange) {
		
							// This check and the status change below run after the commit. The
							// document removal has already been committed by the time either can
							// fail.
							if (wcTaskView == null || !wcTaskView.isLoaded()) {
								String errorMsg = "Cannot load ProjectWcTaskView of wctask with ID: "
										+ taskId;
								log.log(Level.SEVERE, errorMsg);
								throw new Exception(
										"ProjectWcTaskMgrDB:removeDocumentsFromTask() "
												+ errorMsg);
							}
		
							WcTaskType taskType = wcTaskView.getTaskType();
							// ProjectWcTaskView is usable as a ProjectWcTask, so the loaded view
							// is passed straight to the status change.
							ProjectWcTask task = wcTaskView;
		
							if (taskType.isCompleteWhenAllApproved()) {
		
								String completedID = ProjectWcTaskMgrDB
										.getCompletedStatusID(ctx, task
												.getTaskTypeID());
		
								// The status change is made by a fixed system operator, not by the
								// calling user.
								boolean success = projectWcTaskMgr
										.advanceWcTaskToNewStatus(
												ctx,
												new Operator("SYSTEM_000000001"),
												task, completedID);
		
								// A false result only sets the rollback flag. No exception is
								// thrown, so the caller gets a normal return.
								if (!success)
									doRollback = true;
							}
						}					
					} catch (ProjectWcTaskException taskEx) {
						log.log(Level.INFO, taskEx.getMessage());
						throw taskEx;
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(
								GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(
								GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						doRollback = true;
						throw new WebCenterRemoteException(
								GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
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
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

			try {
				indexModifier.modifyTask(_setupUtil.getWebCenterContext(),
						taskId);
			} catch (Exception e) {
				log.log(Level.SEVERE, e.getMessage(), e);
			}

		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Takes no user identity and makes no user check; only the task management license is
	 * validated. As with the other loaders, an empty result is returned as null.
	 */
	@SuppressWarnings("unchecked")
	public Vector<ProjectWcTaskDocVersionView> loadProjectWcTaskDocumentsLocal(
			String projectId, String taskId, Vector<Criteria> filterList)
			throws WebCenterRemoteException {

		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			Vector<ProjectWcTaskDocVersionView> docList = new Vector<ProjectWcTaskDocVersionView>();

			try {
			    projectWCTaskMgrDB.loadTaskDocuments(
						_setupUtil.getWebCenterContext(), projectId, taskId,
						docList, filterList);

			} catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			return (docList == null || docList.size() <= 0) ? null : docList;

		} finally {
			_setupUtil.releaseConnections();
		}
	}

}
