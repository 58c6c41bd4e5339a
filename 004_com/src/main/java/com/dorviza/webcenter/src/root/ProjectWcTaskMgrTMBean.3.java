package com.dorviza.webcenter.src.root;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskChecklistView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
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
 * Bean-managed transactions: container transactions do not apply here, so saveTaskType commits and
 * rolls back itself through SubTransaction.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectWcTaskMgrTM")
@LocalBean
@Remote(value = { ProjectWcTaskMgrTM.class })
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectWcTaskMgrTMBean implements ProjectWcTaskMgrTM, Cleanable {
	private final static Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);
	
	// Holds the per-call context and connections; every public method sets it up first and
	// releases it before returning.
	protected EjbSetup _setupUtil = new EjbSetup();
	WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();

	@EJB private IndexModifierBean indexModifier;

    /**
	 * This method is used to fetch Task CheckList
	 *
	 */
	public Vector<ProjectWcTaskChecklistView> loadProjectWcTaskChecklist (String userIdentity, String projectId, String taskId, Vector<Criteria> filterList) throws WebCenterRemoteException {
		//check parameters
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException (GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {
			//security
			try {
				_setupUtil.setupWebCenterContext();
				// The project check runs in the same block as context setup, so its own
				// WebCenterRemoteException reaches the caller unchanged.
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			} catch (WebCenterRemoteException ex) {
				// Tagged errors are passed on as they are; any other failure is wrapped as
				// UNKNOWN_EXCEPTION.
				throw ex;
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex);
			}
	
			//licensing
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex);
			}
	
			Vector<ProjectWcTaskChecklistView> list = new Vector<ProjectWcTaskChecklistView>();
			try {
				ProjectWcTaskChecklistItemMgrDB db = new ProjectWcTaskChecklistItemMgrDB();
				db.loadProjectWcTaskChecklist(_setupUtil.getWebCenterContext(), list, projectId, taskId, filterList);
	        }catch (IllegalArgumentException ex) {
	            log.log(Level.SEVERE, ex.getMessage(), ex);
	            throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,  ex);
	        }catch (SQLException ex) {
	            log.log(Level.SEVERE, ex.getMessage(), ex);
	            throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,  ex);
	    	}catch (Exception ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex );
	        }
			// An empty result is returned as null, not as an empty vector; callers must check for
			// null.
			if (null != list && list.size() > 0) {
				return list;
			}
		}
		finally {
			// Runs on every exit, including the validation failures above.
			_setupUtil.releaseConnections();
		}
		return null;
	}
	

	
	/**
	 * This method is used to fetch Task Type list for the Management
	 * 
	 */
	public Vector<WcTaskTypeView> loadWcTaskTypeList(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);

		try {
	        try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) { // from setupWebCenterContext() (a DB exception has happened)
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
			}
		
			//licensing
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex);
			}
	
			Vector<WcTaskTypeView> list = new Vector<WcTaskTypeView>();
			try {
				WcTaskTypeMgrDB db = new WcTaskTypeMgrDB();
				db.loadTaskTypeViewList(_setupUtil.getWebCenterContext(), list, filterList);
	        }catch (IllegalArgumentException ex) {
	            log.log(Level.SEVERE, ex.getMessage(), ex);
	            throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,  ex);
	        }catch (SQLException ex) {
	            log.log(Level.SEVERE, ex.getMessage(), ex);
	            throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,  ex);
	    	}catch (Exception ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex );
	        }
			if (null != list && list.size() > 0) {
				return list;
			}
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return null;
	}
	
	/**
	 * This method is used to fetch Task Type list for the Management
	 * 
	 */
	public Vector<WcTaskTypeView> loadWcTaskTypeListByIDs(String userIdentity, Vector<String> taskTypeIDs) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);

		// Assigned inside the licensing try; the catches there always throw, so the loop below
		// only runs with all four flags set.
		boolean loadCreatorInfo, loadSpecList, loadCheckList, loadStatusList;
		try {
	        try {
				_setupUtil.setupWebCenterContext();
				// Only SQLException is caught here, so a rejection from this check reaches the
				// caller unchanged.
				_setupUtil.validateTaskTypeCreator(userIdentity);
			} catch (SQLException ex) { // from setupWebCenterContext() (a DB exception has happened)
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
			}
		
			//licensing
			try {
				_setupUtil.validateTaskManagementLicense();

				loadCreatorInfo = false;
				loadSpecList = true;
				loadCheckList = true;
				loadStatusList = true;

			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex);
			}
			try {
				Vector<WcTaskTypeView> taskTypeViewList = new Vector<WcTaskTypeView>();
				WcTaskTypeMgrDB wcTaskTypeMgrDB = new WcTaskTypeMgrDB();
				// A null ID vector fails here and is reported as UNKNOWN_EXCEPTION. Each ID adds
				// one entry, in input order.
				for (String taskTypeID : taskTypeIDs) {
					WcTaskTypeView wcTaskTypeView = wcTaskTypeMgrDB.loadTaskTypeView(_setupUtil.getWebCenterContext(), taskTypeID, loadCreatorInfo, loadSpecList, loadCheckList, loadStatusList);
					taskTypeViewList.add(wcTaskTypeView);
				}
				// Unlike the other loaders, this returns the vector even when it is empty.
				return taskTypeViewList;
	        }catch (IllegalArgumentException ex) {
	            log.log(Level.SEVERE, ex.getMessage(), ex);
	            throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,  ex);
	        }catch (SQLException ex) {
	            log.log(Level.SEVERE, ex.getMessage(), ex);
	            throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,  ex);
	    	}catch (Exception ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex );
	        }
		}
		finally {
			_setupUtil.releaseConnections();
		}
	}
	
	/**
	 * This method is used to search all Task Types involved with input Spec ID
	 *
	 */
	public Vector<WcTaskType> findBySpecificationId(String userIdentity, String specId) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		// The ID format is checked before any connection is opened, so a bad ID needs no cleanup.
		if (!IdGenerator.isIDFormat(specId)) {
			throw new InvalidRemoteParameterException("Invalid specification ID parameter");
		}
		Vector<WcTaskType> taskTypes = null;
		try {
			_setupUtil.setupWebCenterContext();
		}catch (SQLException ex) {
			// Context setup is outside the try that releases connections, so they have to be
			// released here before throwing.
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		}
		try{
			taskTypes = taskTypeDB.loadTaskTypes(_setupUtil.getWebCenterContext(), specId);
		}catch (SQLException ex) {
			throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		}finally{
			_setupUtil.releaseConnections();
		}
		return taskTypes;
	}
	
	/**
	 * This method is used to fetch Task Type as Map for the Project Task Types and Project Task Groups
	 * 
	 */
	public Map<String, WcTaskTypeView> loadWcTaskTypeMap(String userIdentity) throws WebCenterRemoteException {
		//check parameters
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException (GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {
	        try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) { // from setupWebCenterContext() (a DB exception has happened)
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
			}
		
			//licensing
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex);
			}
	
			// Filled by the DB layer; an empty map is turned into null below.
			Map<String, WcTaskTypeView> result = new HashMap<String, WcTaskTypeView>();
			try {
				WcTaskTypeMgrDB db = new WcTaskTypeMgrDB();
				db.loadTaskTypeViewMap(_setupUtil.getWebCenterContext(), result);
	        }catch (IllegalArgumentException ex) {
	            log.log(Level.SEVERE, ex.getMessage(), ex);
	            throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,  ex);
	        }catch (SQLException ex) {
	            log.log(Level.SEVERE, ex.getMessage(), ex);
	            throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,  ex);
	    	}catch (Exception ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex );
	        }
			if (null != result && result.size() > 0) {
				return result;
			}
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return null;
	}
	

	/**
	 * This method is used to fetch Task Type checklist
	 *
	 */
	public Vector<WcTaskTypeChecklistItem> loadWcTaskTypeChecklist (String userIdentity, String tasktypeID) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		
		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) { // from setupWebCenterContext() (a DB exception has happened)
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
			}

			//licensing
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex);
			}

			Vector<WcTaskTypeChecklistItem> list = new Vector<WcTaskTypeChecklistItem>();
			try {
				WcTaskTypeDB db = new WcTaskTypeDB();
				db.loadChecklist(_setupUtil.getWebCenterContext(), tasktypeID, list);
			}catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,  ex);
			}catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,  ex);
			}catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex );
			}

			if (null != list && list.size() > 0) {
				return list;
			}

		}
		finally {
			_setupUtil.releaseConnections();
		}
		return null;

	}
	

	/**
	 * This method is used to fetch Task Type specifications
	 *
	 */
	public Vector<WcTaskTypeSpecificationView> loadWcTaskTypeSpecifications(String userIdentity, String tasktypeID, Vector<Criteria> filterList) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		// A null or empty task type ID is rejected before any connection is opened.
		if (null == tasktypeID || 0 == tasktypeID.length()) {
			throw new WebCenterRemoteException (GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID parameter");
		}
		
		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) { // from setupWebCenterContext() (a DB exception has happened)
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
			}
		
			//licensing
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
			}

			Vector<WcTaskTypeSpecificationView> list = new Vector<WcTaskTypeSpecificationView>();
			try {
				taskTypeDB.loadSpecifications(_setupUtil.getWebCenterContext(), tasktypeID, list, filterList);
			} catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,  ex);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,  ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex );
			}
			
			if (null != list && list.size() > 0) {
				return list;
			}
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return null;
	}
	
	/**
	 * Saves (inserts or updates) a task type within a transaction.
	 * Minor exceptions are detected explicitly, otherwise grave ones are rethrown as UNKNOWN_EXCEPTION.
	 */
	public WcTaskType saveTaskType(String userIdentity, WcTaskType object) throws  WebCenterRemoteException {
		//check parameters
		if (null == userIdentity || 0 == userIdentity.length()) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException (GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {
			//security
			try {
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateTaskTypeCreator(userIdentity);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex);
			}

			//licensing
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex);
			}

			// Declared outside the try so the finally block can see whether a catch asked for a
			// rollback.
			boolean doRollback = false;
			WcTaskTypeDB db = new WcTaskTypeDB();
			try {
				SubTransaction transaction = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
				try {
					try {
						// Stays empty for updates; a generated ID is only needed for an insert.
						String id = "";
						// Only an existing task type is checked for a name clash here, and it is a
						// clash only when the found record has a real ID that differs, ignoring
						// case, from this object's ID.
						if (object.isLoaded()) {
							String taskTypeName = object.getTaskTypeName();
							// check if name is in use
							WcTaskType existingTaskType = db.findByName(_setupUtil.getWebCenterContext(), taskTypeName);
							if(existingTaskType != null && IdGenerator.isIDFormat(existingTaskType.getObjectID())
									&& !existingTaskType.getObjectID().equalsIgnoreCase(object.getObjectID())) {
								throw new NameConflictException("Name is in use.");
							}
						}					
						// A task type with no checklist items cannot finish on completed steps, so
						// the option is switched off before saving instead of failing the save.
						if (object.isFinishIfCompleted() && object.isLoaded()) {
							String taskTypeID = object.getObjectID();
							WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();
							Vector<WcTaskTypeChecklistItem> list = new Vector<WcTaskTypeChecklistItem>();
							wcTaskTypeDB.loadChecklist(_setupUtil.getWebCenterContext(), taskTypeID, list);
							if (list.size() == 0) {
								log.log(Level.WARNING, "The tasktype option 'Finish task if all steps from checklist are completed' of the tasktype " + object.getTaskTypeName()+" will be tunred OFF since there are no checklist items.");
								object.setFinishIfCompleted(false);
							}
						}
						if (!object.isLoaded()) {
							id = _setupUtil.getWebCenterContext().getIdGenerator().getWcTaskTypeID(_setupUtil.getWebCenterContext().getSiteID());
						}
						if(object.isLoaded()) {
							db.update(_setupUtil.getWebCenterContext(), object);
						} else {
							db.insert(_setupUtil.getWebCenterContext(), id, object);
						}

						// Marked as saved before the commit; if the commit throws, the catch below
						// still requests a rollback.
						object.successfulUpdate();
			    		transaction.commit();
					}catch (IllegalArgumentException ex) {
						// Every catch sets this flag so the finally block rolls back on any
						// failure between the start of the sub-transaction and the commit.
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException (GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,  ex );
					}catch (SQLException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,  ex);
				    }catch (Exception ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex );
					}finally{
						// A failed rollback is only logged, so the exception from the catch above
						// is the one the caller receives.
						try {
							//rollback the transaction if there was a problem
							if (doRollback){
								transaction.rollback();
							}
						} catch (Exception ex) {
							log.log(Level.SEVERE, ex.getMessage(), ex);
						}
					}
				}
				finally {
					// Runs after commit or rollback, on success and on failure alike.
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

			// The search index is refreshed only after the commit. A failure here is logged and
			// swallowed, so the saved task type is still returned.
			try {
				indexModifier.modifyTasksByTasktypeId(_setupUtil.getWebCenterContext(), object.getObjectID());
			}
			catch (Exception e) {
				log.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return object;
	}

	/**
	 * Finds the task type by its unique ID
	 */
	public WcTaskType findTaskTypeById(String userIdentity, String tasktypeID) throws WebCenterRemoteException {
		// Uses the overload with false and returns only the task type, or null if no view is
		// found.
		WcTaskTypeView taskTypeView = findTaskTypeById(userIdentity, tasktypeID, false);
		if (taskTypeView != null) {
			return taskTypeView.getTaskType();
		} else {
			return null;
		}
	}	
}
