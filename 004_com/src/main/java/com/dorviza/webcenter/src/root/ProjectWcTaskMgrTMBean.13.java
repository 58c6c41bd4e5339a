package com.dorviza.webcenter.src.root;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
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
 * Stateless bean with bean-managed transactions. Each public method sets up the context,
 * validates, runs one lookup or change, and releases connections in a finally block.
 */
@Stateless(mappedName="webcenter/ejb/ProjectWcTaskMgrTM")
@LocalBean
@Remote(ProjectWcTaskMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectWcTaskMgrTMBean implements ProjectWcTaskMgrTM, Cleanable {

	private static final Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);
	protected EjbSetup _setupUtil = new EjbSetup();
	ProjectWcTaskMgrDB projectWCTaskMgrDB = new ProjectWcTaskMgrDB();

	@EJB
	ProjectWcTaskMgr projectWcTaskMgr = null;
	

	@EJB
	private IndexModifierBean indexModifier;


	/**
	 * Returns the latest task due date in the project for the tasks selected by filterList. The
	 * steps run in a fixed order: context setup, project check at level 1, license check, query.
	 * The context must exist before validateProject and getWebCenterContext are called.
	 */
	public Timestamp getMaxProjectWcTaskDueDate(String userIdentity, String projectId, Vector<Criteria> filterList) throws WebCenterRemoteException {

		// Rejected before any setup, so no connection is acquired and releaseConnections is not
		// reached.
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		try {
			//setup the WebCenterContext
			try {
				_setupUtil.setupWebCenterContext();

				//validate the request
				//validate at the project level.
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			} catch (SQLException ex) {
				// Setup SQLExceptions are logged and reported as connection failures.
				// SQLExceptions from the query below are reported as SQL errors and are not
				// logged.
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;    // rethrow
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			//validate the licencse
			Timestamp maxDate = null;
			// The license is checked after project validation, so an inaccessible project is
			// reported before a missing license.
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				maxDate = projectWCTaskMgrDB.getMaxProjectWcTaskDueDate(_setupUtil.getWebCenterContext(), projectId, filterList);
				return maxDate;
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			// Runs on every exit after the identity check, including validation and license
			// failures.
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Same steps as getMaxProjectWcTaskDueDate, but the query is the DB layer's live-task variant.
	 */
	public Timestamp getMaxLiveProjectWcTaskDueDate(String userIdentity, String projectId, Vector<Criteria> filterList) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		try {
			//setup the WebCenterContext
			try {
				_setupUtil.setupWebCenterContext();

				//validate the request
				//validate at the project level.
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;    // rethrow
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			//validate the licencse
			Timestamp maxDate = null;
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				maxDate = projectWCTaskMgrDB.getMaxLiveProjectWcTaskDueDate(_setupUtil.getWebCenterContext(), projectId, filterList);
				return maxDate;
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Same steps, returning the earliest value of the Due_Date column among the filtered tasks.
	 */
	public Timestamp getMinProjectWcTaskDueDate(String userIdentity, String projectId, Vector<Criteria> filterList) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		try {
			//setup the WebCenterContext
			try {
				_setupUtil.setupWebCenterContext();

				//validate the request
				//validate at the project level.
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;    // rethrow
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			//validate the licencse
			Timestamp minDate = null;
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				minDate = projectWCTaskMgrDB.getMinProjectWcTaskDate(_setupUtil.getWebCenterContext(), projectId, "Due_Date", filterList);
				return minDate;
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Same steps, returning the earliest task start date among the filtered tasks.
	 */
	public Timestamp getMinProjectWcTaskStartDate(String userIdentity, String projectId, Vector<Criteria> filterList) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		try {
			//setup the WebCenterContext
			try {
				_setupUtil.setupWebCenterContext();

				//validate the request
				//validate at the project level.
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;    // rethrow
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			//validate the licencse
			Timestamp minDate = null;
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				minDate = projectWCTaskMgrDB.getMinProjectWcTaskStartDate(_setupUtil.getWebCenterContext(), projectId, filterList);
				return minDate;
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Same steps, returning the number of tasks matched by filterList.
	 */
	public int getTotalProjectWcTasks(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		// Unlike the date queries, this method rejects an empty project ID before any setup.
		if (null == projectID || 0 == projectID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectID parameter");
		}

		try {
			//setup the WebCenterContext
			try {
				_setupUtil.setupWebCenterContext();

				//validate the request
				//validate at the project level.
				_setupUtil.validateProject(userIdentity, projectID, (short) 1);
			} catch (WebCenterRemoteException ex) {
				throw ex;    // rethrow
			} catch (Exception ex) {
				// Setup SQLExceptions are not separated here, so they come back as unknown
				// exceptions rather than connection failures.
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			//validate the licencse
			int totalTasks = 0;
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				totalTasks = projectWCTaskMgrDB.getTotalProjectWcTasks(_setupUtil.getWebCenterContext(), projectID, filterList);
				return totalTasks;
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Clones the task described by fromTaskDef inside one subtransaction, then indexes the new
	 * task outside it. Only the source project is validated here, with level 7 instead of the
	 * level 1 the read methods use.
	 */
	public ProjectWcTask copyTaskFromAnotherTask(String userIdentity, CopyTask fromTaskDef) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {

			//get the 'from' projectID
			String projectID;

			//authenticate
			try {
				_setupUtil.setupWebCenterContext();

				//from task
				projectID = fromTaskDef.getFromProjectID();
				//Need permission to copy a task from the 'from' project.
				_setupUtil.validateProject(userIdentity, projectID, (short) 7); 

			} catch (WebCenterRemoteException ex) {
				throw ex;    // rethrow
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}


			// Set only in the catch blocks. Because commit is the last step of the try, any
			// failure before it rolls back the copy, the project load and the modified-date update
			// together.
			boolean doRollback = false;

			ProjectDB projectDB = new ProjectDB();
			Project origProject = new Project();

			ProjectWcTask task = null;

			try {
				AppContext ctx = _setupUtil.getWebCenterContext();

				// The copy and the project updates all run on the context's connection, so this
				// subtransaction covers all of them.
				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {

					try {

					    AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

						// call project wc task manager to clone the task
						task = projectWcTaskMgr.copyTask(ctx, new Operator(aco), fromTaskDef);

						// load the project and update its modified date
						projectDB.load(_setupUtil.getWebCenterContext(), task.getProjectID(), origProject);

						// Touching the project's modified date in the same transaction means a
						// rollback also undoes the date change.
						ProjectDB _projectDB = new ProjectDB();
						_projectDB.updateModifiedDate(_setupUtil.getWebCenterContext(), task.getProjectID());

						task.successfulUpdate();

						transaction.commit();

					} catch (WebCenterRemoteException ex) {
						doRollback = true;
						throw ex;    // rethrow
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
						// A failing rollback is only logged, so the exception that triggered it
						// still reaches the caller.
						if (doRollback) {
							try {
								transaction.rollback();
							} catch (Exception x2) {
								log.log(Level.SEVERE, x2.getMessage(), x2);
							}
						}
					}
				}
				finally {
					// Runs after any rollback in the inner finally, so the transaction is closed
					// on success and on failure.
					transaction.close();
				}

			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

			// add new task to the index
			if( task.isLoaded() )
			{
				try
				{
					TemplateDB templateDB = new TemplateDB();
					boolean isTemplate = templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), 
						task.getProjectID());
					
					// Tasks in project templates are never added to the index.
					if( ! isTemplate )
					{
						indexModifier.addTask( _setupUtil.getWebCenterContext(), task.getObjectID());
					}
				}
				catch( Exception ex )
				{
					log.log(Level.SEVERE, ex.getMessage(), ex);
				}
			}

			return task;
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Checks project access only. No license check is made before querying the specifications.
	 */
	public boolean isTaskHasRequiredSpecifications(String userIdentity, String projectID, String taskID) throws WebCenterRemoteException {
		
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			
			//setup the WebCenterContext
			try {
				
				_setupUtil.setupWebCenterContext();
				
				//validate the request
				//validate at the project level.
				_setupUtil.validateProject(userIdentity, projectID, (short) 1);
			}
			catch (WebCenterRemoteException ex) {
				throw ex;    // rethrow
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean hasRequired = false;

			try {
				ProjectWcTaskSpecificationMgrDB specMgr = new ProjectWcTaskSpecificationMgrDB();
				hasRequired = specMgr.isTaskHasRequiredSpecifications(_setupUtil.getWebCenterContext(), projectID, taskID);
				return hasRequired;
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Generates a task name for the given task type in the project. Both the identity and the task
	 * type ID must be non-empty.
	 */
	public String generateProjectWcTaskName(String userIdentity, String projectID, String taskTypeID) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		if (null == taskTypeID || 0 == taskTypeID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID parameter");
		}

		try {
			//setup the WebCenterContext
			try {
				_setupUtil.setupWebCenterContext();

				//validate the request
				//validate at the project level.
				_setupUtil.validateProject(userIdentity, projectID, (short) 1);
			} catch (WebCenterRemoteException ex) {
				// we have to allow user to generate task name for project template.
				// For a project template, user need permission to modify templates.
				try {
					TemplateDB templateDB = new TemplateDB();
					boolean isTemplate = templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID);
					if (isTemplate) {
						_setupUtil.validateProjectMgr(userIdentity);
					} else {
						throw ex;    // rethrow
					}
				} catch (WebCenterRemoteException re) {
					throw re;    // rethrow
				} catch (SQLException re) {
					throw ex;
				} catch (Exception re) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, re);
				}
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			//validate the licencse
			String newName = "";
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				newName = projectWCTaskMgrDB.generateProjectWcTaskName(_setupUtil.getWebCenterContext(), projectID, taskTypeID);
				return newName;
			} catch (IllegalArgumentException ex) {
				// These wrap only the exception message, while the other methods pass the
				// exception itself.
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
			}
		} finally {
			_setupUtil.releaseConnections();
		}

	}
}
